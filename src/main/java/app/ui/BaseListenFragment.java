/*
 * Serves as the base for the app's fragments: it holds the application singleton, the hosting
 * PlayerActivity and the root view, and passes navigation, station changes, toolbar text and
 * premium dialogs on to the host. host is set in onAttach and cleared in onDetach, and app is set
 * in onCreate and cleared along with rootView in onDestroy, so the host-based helpers do nothing
 * while there is no host. The audio listener is added to both the app and the Chromecast singleton
 * in onResume and removed from both in onPause. The class also records whether a stored user id
 * appeared or disappeared between checks.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.launch.PlayerActivity;
import app.playback.AudioEventListener;
import app.media.Logger;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.StationItem;
import com.bratebex.listen.model.StationListItem;
import com.renvolia.framework.chromecast.AimChromecast;
import com.renvolia.framework.controller.fragment.AimFragment;
import com.renvolia.framework.player.AudioEvent;

public class BaseListenFragment extends AimFragment implements AudioEventListener
{
    public ListenMainApplication app = null;
    public Handler uiHandler = null;
    public ViewGroup rootView = null;
    public PlayerActivity host = null;
    /**
     * Whether settings held the "userIdv9" key at the last check in onCreate, onPause or
     * userIdChanged.
     */
    public boolean hadUserId = false;

    /**
     * Use this factory method to create a new instance of the fragment
     *
     * @return A new instance of the fragment
     */
    public static BaseListenFragment newInstance()
    {
        BaseListenFragment fragment = new BaseListenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // fragment helpers
    public void addFragmentOnTop2(Fragment fragment, boolean goingBack)
    {
        if (host != null)
        {
            ((MainActivity) host).addFragmentOnTopWithFade(fragment, goingBack);
        }
    }

    public void changeStation(StationItem stationItem, boolean autoPlay)
    {
        // Reads the field once into a local, so the null check and the call use the same
        // reference.
        PlayerActivity host = this.host;
        if (host != null)
        {
            host.changeStation(stationItem, autoPlay);
        }
    }

    public void changeStationWithTag(StationItem stationItem, boolean autoPlay, String contentNotificationTag)
    {
        PlayerActivity host = this.host;
        if (host != null)
        {
            host.changeStation(stationItem, autoPlay, contentNotificationTag);
        }
    }

    public void closeFragmentOnTop2()
    {
        if (host != null)
        {
            ((MainActivity) host).closeFragmentOnTop();
        }
    }

    /**
     * Multiplies the HSV value by 0.8 and keeps hue and saturation. For example, opaque red
     * 0xFFFF0000 has value 1.0, which becomes 0.8 and gives 0xFFCC0000. HSVToColor(float[]) always
     * returns a fully opaque color, so any input alpha is lost.
     */
    public int darkenColor(int color)
    {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

    public boolean userIdChanged()
    {
        // True when the key's presence changed since the last check. The stored baseline is then
        // updated, so a second call returns false until the key is added or removed again.
        boolean userIdChanged = hadUserId != app.settings.contains("userIdv9");

        hadUserId = app.settings.contains("userIdv9");

        return userIdChanged;
    }

    public void scrollListToTop(RecyclerView recyclerView)
    {
        Logger.d("SCR scrollToTop()");

        try
        {
            // SNAP_TO_START lines item 0 up with the top edge of the list. Failures such as a
            // missing layout manager are caught and ignored.
            RecyclerView.SmoothScroller smoothScrolller = new LinearSmoothScroller(getContext())
            {
                @Override
                public int getVerticalSnapPreference()
                {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };

            smoothScrolller.setTargetPosition(0);

            recyclerView.getLayoutManager().startSmoothScroll(smoothScrolller);
        } catch (Exception ignored)
        {
        }
    }

    public void updateNowPlaying2()
    {
        if (host != null)
        {
            ((MainActivity) host).updateNowPlaying();
        }
    }

    public void setToolbarText(String text)
    {
        if (host != null)
        {
            ((MainActivity) host).updateToolbarText(text);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The hosting activity must be a PlayerActivity; any other activity throws
        // ClassCastException on attach.
        host = (PlayerActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = ListenMainApplication.getInstance();
        // If the application singleton or its context is missing, uiHandler stays null and
        // hadUserId stays false.
        if (app != null && app.getApplicationContext() != null)
        {
            app.getApplicationContext();
            uiHandler = app.handler;
            hadUserId = app.settings.contains("userIdv9");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Subclasses that use app or rootView after this point get null.
        app = null;
        rootView = null;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        host = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (app != null)
        {
            app.removeAudioEventListener(this);
            AimChromecast.getInstance().removeAudioEventListener(this);
            hadUserId = app.settings.contains("userIdv9");
        }
    }

    @Override
    public void onResume()
    {
        // Registers the listeners before super.onResume. After onDestroy has cleared app, nothing
        // is registered.
        if (app != null)
        {
            app.addAudioEventListener(this);
            AimChromecast.getInstance().addAudioEventListener(this);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager page becomes visible while the fragment is already resumed, onResume runs
        // again so that subclasses which register only while visible, such as
        // AllStationsFragment2, do so now.
        if (isVisibleToUser && isResumed())
        {
            onResume();
        }
    }

    @Override
    public void audioEventReceived(AudioEvent ae)
    {

    }

    // premium dialog helper

    public void showPremiumDialog(int position)
    {
        if (host != null)
        {
            host.showPremiumDialog(position);
        }
    }

    public void switchToBrand(String brandId)
    {
        // Returns before creating the BrandFragment when no host is attached.
        if (host == null) return;

        BrandFragment fragment = BrandFragment.newInstance(brandId);
        if (host != null)
        {
            ((MainActivity) host).addFragmentOnTop(fragment, false);
        }
    }

    public void showPremiumDialog(int position, StationListItem stationListItem)
    {
        if (host != null)
        {
            host.showPremiumDialog(position, stationListItem);
        }
    }

    public void showPremiumDialog(int position, ShowItem showItem)
    {
        if (host != null)
        {
            host.showPremiumDialog(position, showItem);
        }
    }
}
