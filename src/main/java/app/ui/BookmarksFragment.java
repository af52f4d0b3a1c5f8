/*
 * Shows the user's bookmarked audibles in a RecyclerView, with a login panel when signed out and
 * an empty-state panel when there are no bookmarks. onCreateView builds all three, fills the list
 * from the BookmarkManager singleton through pageManager, and registers as that singleton's
 * Observer. From then on, update() resubmits the list on each notification until onDestroyView
 * unregisters. Row buttons open an episode preview dialog or start and pause on-demand playback as
 * a one-item playlist. The sort button opens BookmarksSortDialog, whose choice comes back through
 * onSortClick.
 */
package app.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PageAdapter;
import app.adapters.SwipeToDeleteCallback;
import app.api.Analytics;
import app.media.Logger;
import app.res.DimenIds;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.model.AudibleOnDemandItem;
import com.bratebex.listen.model.BookmarkManager;
import com.bratebex.listen.model.MyListPageManager;
import com.bratebex.listen.model.Sort;
import com.renvolia.framework.player.OnDemandInfo;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * UI Fragment
 */
public class BookmarksFragment extends BaseListenFragment implements Observer, BookmarksSortDialog.SortListener
{
	/**
	 * Set at the end of onCreateView and reset to null in onDestroyView, so getInstance() returns
	 * null whenever no view exists and callers must check for that.
	 */
	public static BookmarksFragment instance;
	
	/**
	 * Every submitList in this class goes through this manager, which also keeps the sort chosen
	 * in onSortClick, so a later refresh keeps that order.
	 */
	public MyListPageManager pageManager = new MyListPageManager();

	public RecyclerView	recyclerView;
	public PageAdapter		bookmarkAdapter;
	public ScrollView		emptyView;
	public ScrollView		loginView;
	
	public static BookmarksFragment getInstance()
	{
		return instance;
	}
	
	public static BookmarksFragment newInstance() 
	{
		BookmarksFragment fragment = new BookmarksFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment; 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		// Inflate the layout
		rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_bookmarks, parent, false);
		
		emptyView = rootView.findViewById(IdRes.lytEmpty);
		
		String text1 = app.getLanguageString("my_list_bookmarks_empty_info1");
		((TextView) emptyView.findViewById(IdRes.txtInfo1)).setText(text1);
		
		// The second empty-state line embeds an icon: the characters from the first '#' through
		// the last '#' are drawn as the add-to-playlist drawable. For "Tap # to save", both
		// indexes are 4, so the span covers 4 to 5 and only the '#' is replaced. If the string has
		// no '#', indexOf gives -1, setSpan throws, and the catch leaves txtInfo2 without this
		// text.
		final String text2 = app.getLanguageString("my_list_bookmarks_empty_info2");
		try
		{
			SpannableString ss = new SpannableString(text2);
			Drawable drw = getResources().getDrawable(DrawableRes.add_to_playlist);
			drw.setBounds(0, 0, (int)(getResources().getDimension(DimenIds.later_text_icon_width)), (int)(getResources().getDimension(DimenIds.later_text_icon_height)));
			ImageSpan span = new ImageSpan(drw, DynamicDrawableSpan.ALIGN_BASELINE);
			ss.setSpan(span, text2.indexOf('#'), text2.lastIndexOf('#') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);			
			((TextView) emptyView.findViewById(IdRes.txtInfo2)).setText(ss);
		}
		catch (Exception except) { }
		
		// Login
		loginView = rootView.findViewById(IdRes.lytLogin);
		((TextView) loginView.findViewById(IdRes.txtLogin)).setText(app.getLanguageString("bookmarks_login"));
		((CardView) loginView.findViewById(IdRes.btnLogin)).setCardBackgroundColor(app.getAppBackgroundColor());
		((TextView) loginView.findViewById(IdRes.txtTitle)).setText(app.getLanguageString("bookmarks_login_button"));
		loginView.findViewById(IdRes.lytButton).setOnClickListener(onLoginButtonListener);
		
		bookmarkAdapter = new PageAdapter();
		recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);
	    final LinearLayoutManager layoutManager = new LinearLayoutManager(app);
	    layoutManager.setOrientation(RecyclerView.VERTICAL);
	    recyclerView.setHasFixedSize(false);
	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setAdapter(bookmarkAdapter);
	    
	    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeToDeleteCallback(bookmarkAdapter));
	    itemTouchHelper.attachToRecyclerView(recyclerView);
	    
	    // Both the audible button and the options button of a row open the episode preview dialog,
	    // since both are given onOptionsButtonListener.
	    bookmarkAdapter.setAudibleButtonListener(onOptionsButtonListener);
	    bookmarkAdapter.setPlayButtonListener(onPlayButtonListener);
	    bookmarkAdapter.setOptionsButtonListener(onOptionsButtonListener);
	    bookmarkAdapter.setSortButtonListener(onSortButtonListener);
	    
	    bookmarkAdapter.setBookmarks(true);
	    bookmarkAdapter.submitList(pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));
		
	    BookmarkManager.getInstance().addObserver(this);
	    
		instance = this;
		
		return rootView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Exactly one of the three panels is visible: login when signed out, the empty panel when
		// signed in without bookmarks, otherwise the list. The check runs on every resume, so
		// coming back from LoginActivity picks up the new login state.
		if (!app.isUserLoggedIn())
		{
			loginView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		}
		else if (!BookmarkManager.getInstance().containsBookmarkAudibles())
		{
			emptyView.setVisibility(View.VISIBLE);
			loginView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
		}
		else
		{
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			loginView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Removes the observer added in onCreateView; otherwise BookmarkManager would keep calling
		// update() on views that no longer exist and keep holding this fragment.
		BookmarkManager.getInstance().deleteObserver(this);
		instance = null;
	}
	
    @Override
    public void onSortClick(Sort sort)
    {
        final Sort sortForList = sort;
        // The sort change and resubmission are posted to the RecyclerView's message queue, so they
        // run on the UI thread once the current event, such as the dialog click, has finished.
        recyclerView.post(new Runnable() 
        {
            @Override
            public void run() 
            {
                pageManager.setCurrentSort(sortForList);
                bookmarkAdapter.submitList(pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));
            }
        });
    }
    
	public void scrollToTop()
	{
		Logger.d("SCR scrollToTop()");
	}
	
	@Override
	public void update(Observable observable, Object data) 
	{
		// Only notifications from the BookmarkManager singleton are handled; the list is
		// resubmitted and the empty panel toggled, while loginView stays as onResume left it.
		if (observable==BookmarkManager.getInstance())
		{
		    bookmarkAdapter.submitList(pageManager.getItems(BookmarkManager.getInstance().getBookmarkAudibles(), true));
			if (!BookmarkManager.getInstance().containsBookmarkAudibles())
			{
				emptyView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public View.OnClickListener onPlayButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			AudibleOnDemandItem onDemandItem = (AudibleOnDemandItem) v.getTag();
			Logger.d("AUD onPlayButtonListener()");
			Logger.d("AUD onDemandItem: " + onDemandItem.toString());
			
	        // Don't allow premium content to be played if the user isn't premium
			if (!app.isUserPremium() && onDemandItem.isPremiumOnly)
			{
				// A premium-only item for a non-premium user only opens the premium dialog for its
				// show, found by show name; an expired item falls through and nothing happens.
				showPremiumDialog(0, app.showsFeed.getShowItemByName(onDemandItem.show));
			}
			else if (!onDemandItem.isExpired())
			{
		        // If a stream is playing stop it
				if (app.isPlaying())
				{
					app.stopStreaming();
				}
				// Haptic feedback is given only when the tapped item is not already the selected
				// on-demand item, that is, when a new item is about to start.
				if (!app.isOnDemandSelected(onDemandItem))
				{
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				}
				// Tapping the item that is already selected and playing toggles pause/resume
				// instead of restarting it; the queue play event is sent only when that toggle
				// leaves playback paused.
				if (app.isOnDemandSelected(onDemandItem) && app.isOnDemandPlaying())
				{
					app.pauseResumeOnDemand();
					if (app.isOnDemandPaused())
					{
						Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);
					}
				}
				else
				{
					// start playing the audible
					Analytics.getInstance().sendEvent("queue", "play", onDemandItem.getAnalyticsId(), 0);					
					// A new item replaces the whole playlist: current on-demand playback stops,
					// the playlist holds just this item at index 0, and the now-playing display is
					// refreshed before the player is initialised.
					app.stopOnDemand();
					app.playlist.clear();
					app.playlist.add(onDemandItem);
					app.playlistIdx = 0;
					
					updateNowPlaying2();
					app.initOnDemand(app.playlist, 0, false);
					OnDemandInfo info = app.getOnDemandInfo(onDemandItem.id);

					// Resume point: if a saved position is above 15000 and not past the duration,
					// playback starts 15000 earlier, otherwise at 0. Saved 60000 of 300000 starts
					// at 45000; saved 10000, or no saved info, starts at 0.
					int position = 0;
					if (info != null && info.position > 15000)
					{
						if ((info.position - 15000) <= (info.duration - 15000))
						{
							position = info.position - 15000;
						}
					}
					app.startOnDemand(position);
				}
			}
		}
	};
	
	public View.OnClickListener onOptionsButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			EpisodePreviewDialog fragment = EpisodePreviewDialog.newInstance();
			AudibleOnDemandItem episode = (AudibleOnDemandItem) v.getTag();
			fragment.setEpisode(episode);
			Objects.toString(episode);
			fragment.setShow(app.showsFeed.getShowItemByName(episode.getShow()));
			fragment.setOnPlayClickListener(onPlayButtonListener);
			fragment.show(getChildFragmentManager(), "EpisodePreviewDialog");
		}
	};
	
	public View.OnClickListener onLoginButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
    		// Show login screen
        	Intent intent = new Intent(getActivity(), LoginActivity.class);
        	intent.putExtra("fromSettings", true);
        	startActivityForResult(intent, 1234);
		}
	};
	
    public View.OnClickListener onSortButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A new dialog is built on each click with localised labels, and this fragment is its
            // listener so the chosen Sort reaches onSortClick; the localised title also serves as
            // the fragment tag.
            BookmarksSortDialog bookmarksSortDialog = new BookmarksSortDialog();
            bookmarksSortDialog.setBookmarksSortDialogListener(BookmarksFragment.this);
            bookmarksSortDialog.setTitle(app.getLanguageString("sort_title"));
            bookmarksSortDialog.setAdded(app.getLanguageString("sort_added"));
            bookmarksSortDialog.setPublished(app.getLanguageString("sort_published"));
            bookmarksSortDialog.setExpiry(app.getLanguageString("sort_expiry"));
            bookmarksSortDialog.show(getChildFragmentManager(), app.getLanguageString("sort_title"));
        }
    };
}
