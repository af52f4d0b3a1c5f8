/*
 * Main shows screen: a two-column grid of shows from app.showsFeed, with video event rows and a
 * sign-in row handled by the same adapter. onCreateView builds the items through showPageManager
 * and records the fragment in the static instance, which onDestroyView clears. onResume registers
 * the fragment with app.showsFeed and VideoManager, and onPause removes it from both. update
 * refreshes only for showsFeed changes, by posting a ShowsRefresher. Tapping an adults-only show
 * first opens AgeGateActivity with request code 1239. onActivityResult then looks the show up by
 * the returned name and opens its AudiblesFragment.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ShowRow;
import app.api.Analytics;
import app.media.Logger;
import app.res.DimenIds;
import app.res.IdRes;
import app.res.LayoutRes;
import app.widget.GridSpacingItemDecoration;

import com.bratebex.listen.controller.activity.AgeGateActivity;
import com.bratebex.listen.controller.activity.LoginActivity;
import com.bratebex.listen.controller.activity.MainActivity;
import com.bratebex.listen.controller.activity.VideoEventActivity;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.ShowItem;
import com.bratebex.listen.model.ShowPageManager;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import java.util.Observable;
import java.util.Observer;

public class ShowsFragment extends BaseListenFragment implements Observer
{
	public ShowRow adapter;
	public RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefresh;

	public ShowPageManager showPageManager = new ShowPageManager();

	// Instance whose view is currently created
	public static ShowsFragment instance = null;

	public static ShowsFragment getInstance()
	{
		return instance;
	}

	// Factory method to make the fragment
	public static ShowsFragment newInstance()
	{
		ShowsFragment fragment = new ShowsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1239, the age gate started by onShowButtonListener, is handled here. The
		// sign-in request 1234 passes through to the base class only.
		switch (requestCode)
		{
			case 1239:
				// A show opens only when the result carries a showName extra; otherwise nothing
				// happens.
				if (data != null)
				{
					if (data.getStringExtra("showName") != null)
					{
						data.getStringExtra("showName");

						// The name is the show title that onShowButtonListener put as the showName
						// extra before starting the age gate.
						ShowItem selectedShow = app.showsFeed.getShowItemByName(data.getStringExtra("showName"));

						AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();

						// Pass the show item
						audiblesFragment.setAnimEnabled(false);
						audiblesFragment.setShow(selectedShow);

						// host is cast to MainActivity, so this screen assumes it is hosted by
						// that activity.
						if (this.host != null)
							((MainActivity) this.host).addFragmentOnTopWithFade(audiblesFragment, false);

					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		final ViewGroup rootView = (ViewGroup) inflater.inflate(LayoutRes.fragment_shows, container, false);
		this.rootView = rootView;

		// Any exception during setup is caught and ignored. rootView is still returned and
		// instance is still set, possibly with an unbound list.
		try
		{
			// Setup the refresh layout, recycler and adapter
			this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(IdRes.swpItems);
			this.swipeRefresh.setEnabled(false);
			// The spinner is shown only when the feed is empty; posting it runs setRefreshing once
			// the view is attached.
			if (app.showsFeed.getShows().size() == 0)
			{
				this.swipeRefresh.post(new Runnable()
				{
					@Override
					public void run()
					{
						ShowsFragment.this.swipeRefresh.setRefreshing(true);
					}
				});
			}

			this.recyclerView = (RecyclerView) rootView.findViewById(IdRes.recItems);

			this.showPageManager.updateItems(app.showsFeed.getShows(), app.showsFeed.getHighlightedShows());
			this.adapter = new ShowRow(this.showPageManager.getItems());

			this.adapter.setShowButtonListener(this.onShowButtonListener);
			this.adapter.setSignInButtonListener(this.onSignInButtonListener);
			this.adapter.setVideoEventButtonListener(this.onVideoEventButtonListener);

			// Setup the layout and adapter
			GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
			layoutManager.setOrientation(GridLayoutManager.VERTICAL);

			// Allow multiple layouts
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
			{
				@Override
				public int getSpanSize(int position)
				{
					// A SHOW takes one of the two columns; sign-in, video event and other rows
					// span both. Example: [show, show, show] makes two rows, with the third show
					// alone.
					switch (PageItemType.fromInt(ShowsFragment.this.adapter.getItemViewType(position)))
					{
						case SHOW:
							return 1;
						default:
							return 2;
					}
				}
			});

			this.recyclerView.setHasFixedSize(false);
			this.recyclerView.setLayoutManager(layoutManager);

			int spacing = (int) getResources().getDimension(DimenIds.large_size);
			this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, spacing, true));

			this.recyclerView.setAdapter(this.adapter);
		} catch (Exception e)
		{
		}

		// Set after setup, so getInstance returns this fragment only once its view exists.
		instance = this;

		return rootView;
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

		instance = null;
	}

	@Override
	public void onPause()
	{

		super.onPause();

		try
		{
			// Both removals are inside one try block, so if the first throws, the VideoManager
			// registration stays in place.
			app.showsFeed.deleteObserver(this);
			VideoManager.getInstance().deleteObserver(this);
		} catch (Exception e)
		{
		}
	}

	@Override
	public void onResume()
	{

		super.onResume();

		try
		{
			// Observers are added before the visibility check, so a hidden page keeps receiving
			// updates.
			app.showsFeed.addObserver(this);
			VideoManager.getInstance().addObserver(this);

			// Only refresh while visible to the user
			if (this.getUserVisibleHint() == false)
				return;

			Logger.d("15M onResume()");

			// The list is rebuilt here only when userIdChanged reports a change; otherwise updates
			// arrive through update.
			if (userIdChanged())
			{
				Logger.d("15M Refresh list");

				this.showPageManager.updateItems(app.showsFeed.getShows(), app.showsFeed.getHighlightedShows());
				this.adapter.notifyDataSetChanged();
			}
		} catch (Exception e)
		{
		}
	}

	public void scrollToTop()
	{
		Logger.d("SCR scrollToTop()");

		scrollListToTop(this.recyclerView);
	}

	@Override
	public void update(Observable observable, Object data)
	{
		Logger.d("update()");

		// Only refresh if necessary.
		if (observable == app.showsFeed)
		{
			Logger.d("UPD observable == showsFeed");

			Logger.d("UPD refresh()");

			// recyclerView is null before onCreateView. The refresh is posted so it runs on the UI
			// thread, whatever thread notified.
			if (this.recyclerView != null)
				this.recyclerView.post(new ShowsRefresher(this));

		}
	}

	public View.OnClickListener onShowButtonListener = new View.OnClickListener()
	{

		@Override
		public void onClick(final View showButton)
		{

			// The adapter must tag each show button with a PageItem whose show is set.
			final PageItem pageItem = (PageItem) showButton.getTag();

			// An adults-only show needs the AgeOver18 key in settings. Without it, the age gate
			// opens and the result returns to onActivityResult with the title as showName.
			if (pageItem.show.isAdultsOnly() == true && ShowsFragment.this.app.settings.contains("AgeOver18") == false)
			{
				Intent loginActivityIntent = new Intent(ShowsFragment.this.getActivity(), AgeGateActivity.class);
				loginActivityIntent.putExtra("showName", pageItem.show.getTitle());

				startActivityForResult(loginActivityIntent, 1239);
			} else
			{
				// Plain SHOW items open with a shared-element transition from their thumbnail; any
				// other item type opens with a fade and no animation.
				if (pageItem.type == PageItemType.SHOW)
				{

					// Find the show image in the item's parent layout for the transition
					ImageView logoImageView = (ImageView) ((RelativeLayout) showButton.getParent()).findViewById(IdRes.imgShowBack);

					AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();

					// Pass the show item
					audiblesFragment.setShow(pageItem.show);

					if (ShowsFragment.this.host != null)
						((MainActivity) ShowsFragment.this.host).addFragmentOnTopShow(audiblesFragment, logoImageView);
				} else
				{
					AudiblesFragment audiblesFragment = AudiblesFragment.newInstance();
					audiblesFragment.setAnimEnabled(false);

					// Pass the show item
					audiblesFragment.setShow(pageItem.show);

					if (ShowsFragment.this.host != null)
						((MainActivity) ShowsFragment.this.host).addFragmentOnTopWithFade(audiblesFragment, false);
				}
			}
		}
	};

	// Open the login screen
	public View.OnClickListener onSignInButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View button)
		{
			Logger.d("AUD onSignInButtonListener()");

			// Opens the login screen with the app's audio preview message. Its result code 1234 is
			// not handled in onActivityResult.
			Intent loginActivityIntent = new Intent(ShowsFragment.this.getActivity(), LoginActivity.class);
			loginActivityIntent.putExtra("fromSettings", true);
			loginActivityIntent.putExtra("audioPreviewIncentiveText", ShowsFragment.this.app.getAudioPreviewLoginMessage());

			startActivityForResult(loginActivityIntent, 1234);
		}
	};

	public View.OnClickListener onVideoEventButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View button)
		{
			Logger.d("onVideoEventButtonListener()");

			// The button's tag must be a VideoEventItem; the whole item is passed to
			// VideoEventActivity as an extra.
			VideoEventItem videoEventItem = (VideoEventItem) button.getTag();
			// The click is logged with the event title as label and a value of 1.
			Analytics.getInstance().sendEvent("event", "click_event_signposting_shows", videoEventItem.title, 1L);

			Intent activityIntent = new Intent(ShowsFragment.this.getActivity(), VideoEventActivity.class);
			activityIntent.putExtra("videoEventItem", videoEventItem);

			startActivity(activityIntent);
		}
	};

}
