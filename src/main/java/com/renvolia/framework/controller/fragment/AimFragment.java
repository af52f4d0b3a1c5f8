package com.renvolia.framework.controller.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import resources.AnimResources;
import resources.IdResources;

import app.strings.StringResources;

import com.renvolia.framework.controller.MainApplication;

import java.lang.reflect.InvocationTargetException;

import app.media.FragmentSwitcher;

/**
 * Fragment that hosts child fragments through its own child FragmentManager, switching one visible
 * fragment at a time by tag and building each switch as one transaction.
 */
public class AimFragment extends Fragment implements FragmentSwitcher {

    public MainApplication application;
    public FragmentManager fragmentManager;
    /**
     * Pending transaction shared by obtainTransaction and changeFragment; it is set back to null
     * after each commit so the next switch begins a new one.
     */
    public FragmentTransaction transaction;
    /**
     * Tag of the child fragment last switched to; changeFragment compares against it to skip a
     * switch to the fragment already shown.
     */
    public String currentTag;
    public static int[] defaultAnimations = {
            AnimResources.fade_in_short,
            AnimResources.fade_out_short
    };
    public final Handler handler = new Handler();
    public class FragmentNotFoundException extends Exception {
        public FragmentNotFoundException() {
            super();
        }
        public FragmentNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Returns the pending {@link FragmentTransaction}, creating it with the given animations if none is open.
     * Animation arrays with fewer than four entries are replaced by the default animations.
     *
     * @param animations The custom animations for a new transaction, or null for none.
     *
     * @return Returns the {@link FragmentTransaction} instance
     */
    public FragmentTransaction obtainTransaction(int[] animations) {
        // An open transaction is reused as it is, so animations passed on a later call are ignored
        // until the pending one has been committed.
        if (transaction == null) {
            if (animations != null) {
                // Arrays of zero to three entries fall back to the two-entry defaults, so the
                // two-argument branch below only runs when the defaults are the replacement.
                if (animations.length < 4) {
                    animations = defaultAnimations;
                }
                if (animations.length > 3) {
                    transaction = fragmentManager.beginTransaction().setCustomAnimations(
                            animations[0], animations[1], animations[2], animations[3]
                    );
                } else {
                    transaction = fragmentManager.beginTransaction().setCustomAnimations(
                            animations[0], animations[1]
                    );
                }
            } else {
                transaction = fragmentManager.beginTransaction();
            }
        }
        return transaction;
    }

    /**
     * Fragment switching methods. This method handles the clearing of existing fragments allowing a seamless change
     * between new fragments without the overlapping of un-wanted fragments.
     *
     * @param tag               - The id/tag value of the fragment to change to.
     * @param fragment          - The instance of the new fragment to change to.
     * @param addToBackStack    - If the fragment should be added to the back stack.
     * @param bundle            - The arguments used if the current fragment has to be re-created.
     * @param detach            - True if the old fragment to be detached, False to remove it.
     */
    @Override
    public boolean changeFragment(int container, String tag, Fragment fragment, boolean addToBackStack, int[] animations, Bundle bundle, boolean detach) {
        // With no current tag there is nothing to take away, so the first switch only adds.
        if (currentTag != null) {
            // Asking for the fragment already shown returns false and leaves the pending
            // transaction untouched.
            if (tag.equals(currentTag)) {
                return false;
            }
            if (detach) {
                // getFragment can create a new instance when the tag is not found; such an
                // instance is not added, so it is neither detached nor removed here.
                Fragment removeFrag = getFragment(currentTag, bundle);
                if (removeFrag != null && !removeFrag.isDetached()) {
                    obtainTransaction(animations).detach(removeFrag);
                }
            } else {
                Fragment removeFrag = getFragment(currentTag, bundle);
                if (removeFrag != null && !removeFrag.isDetached()) {
                    obtainTransaction(animations).remove(removeFrag);
                }
            }
        }
        // Zero or a negative container id selects the default content frame.
        if (container <= 0) {
            container = IdResources.lytContentFrame;
        }
        if (fragment != null) {
            // Reuse the pending transaction so the removal above and the addition commit together.
            obtainTransaction(animations);
            if (addToBackStack) {
                // The back stack entry is named after the outgoing tag, read before currentTag
                // changes below.
                transaction.addToBackStack(currentTag);
            }
            if (fragment.isDetached()) {
                transaction.attach(fragment);
                currentTag = tag;
            } else {
                // A fragment that is already added and not detached is left as it is, so passing a
                // visible fragment does nothing.
                if (!fragment.isAdded()) {
                    transaction.add(container, fragment, tag);
                    currentTag = tag;
                }
            }
        }
        // currentTag is set even when the fragment is null or nothing was added, so the next call
        // treats this tag as current.
        currentTag = tag;
        // Empty transactions are not committed; a transaction that stays open this way is reused
        // by the next switch.
        if (transaction != null && !transaction.isEmpty()) {
            transaction.commit();
            transaction = null;
        }
        return true;
    }

    @Nullable
    @Override
    public Fragment getFragment(String tag, Bundle bundle) {
        // Looks the tag up in the child manager first; only when nothing is found does it build a
        // new instance by reflection.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            Class<?> fragmentClass = null;
            try {
                // Tags may come from Class#toString(), which prefixes "class " to the fully qualified name
                tag = tag.replace("class ", "");
                // The tag must be a fully qualified class name with a public no-argument
                // constructor, or null is returned.
                fragmentClass = Class.forName(tag);
            } catch (ClassNotFoundException ex) {
                ex.printStackTrace();
            }
            try {
                if (fragmentClass != null && Fragment.class.isAssignableFrom(fragmentClass)) {
                    fragment = (Fragment) fragmentClass.getConstructor().newInstance();
                    // The bundle goes only to newly created instances; a fragment found by tag
                    // keeps the arguments it already has.
                    fragment.setArguments(bundle);
                } else {
                    throw new FragmentNotFoundException("The requested fragment could not found within this application, Or does not extend fragment");
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (FragmentNotFoundException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The child manager becomes available once the fragment is attached, so switching
            // before onAttach fails on a null manager.
            fragmentManager = getChildFragmentManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Zero means no animation resource was given; null hands the default behaviour back to the
        // framework.
        if (nextAnim == 0) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        if (enter) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clears every pending callback and message on this fragment's handler when an
                    // entering animation ends.
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        return animation;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setText(StringResources.hello_blank_fragment);
        return textView;
    }

    @Override
    public void onStart() {
        super.onStart();
        application = MainApplication.getInstance();
        // A page view is sent on every start, named by the runtime class, and only while standard
        // events are enabled.
        if (application.analytics != null && application.analytics.getStandardEventsEnabled()) {
            String pageName = getClass().getName();
            application.analytics.sendAnalyticsPageView(pageName, null);
        }
    }

}
