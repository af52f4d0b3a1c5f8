/*
 * Shows a list of video highlights, one row each with thumbnail, title, duration, lock icon and a
 * button area. All positions share a single view type, so onCreateViewHolder always inflates the
 * highlight row. Binding either fills the row from a video or, for a null entry, clears the text,
 * lock, listener and tag, so those parts of a recycled holder keep nothing of its last video. The
 * lock depends on the app's login state at bind time, so a change in login status shows only after
 * rows are rebound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.EventsVideo;

import java.util.List;

public class VideoHighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * Entries may be null; onBindViewHolder blanks such rows instead of skipping them.
	 */
	public List<EventsVideo> videos;
	public View.OnClickListener videoButtonListener;
	public ListenMainApplication app;
	
	public VideoHighlightAdapter( List<EventsVideo> videos) {
		this.videos = videos;
		this.app = ListenMainApplication.getInstance();
	}

	public static class VideoHighlightHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;
		public TextView titleText;
		public TextView durationText;
		public ImageView lockIcon;
		public FrameLayout buttonLayout;

		public VideoHighlightHolder(View view) {
			super(view);
			this.thumbnail = (ImageView) view.findViewById(IdRes.imgHighlight);
			this.lockIcon = (ImageView) view.findViewById(IdRes.imgLock);
			this.titleText = (TextView) view.findViewById(IdRes.txtHighlightTitle);
			this.durationText = (TextView) view.findViewById(IdRes.txtHighlightDuration);
			this.buttonLayout = (FrameLayout) view.findViewById(IdRes.lytButton);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the same type for every position, so the check in onCreateViewHolder always
		// matches.
		return PageItemType.VIDEO_HIGHLIGHT.getValue();
	}
	
	@Override
	public int getItemCount() {
		return videos.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == PageItemType.VIDEO_HIGHLIGHT.getValue()) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.row_video_highlight, parent, false);
			VideoHighlightHolder hl = new VideoHighlightHolder(view);
			return hl;
		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		VideoHighlightHolder holder = (VideoHighlightHolder)viewHolder;
		EventsVideo video = videos.get(position);

		// The null check only guards the thumbnail load. A null entry is handled below, before
		// video.title is read.
		if (video != null) {
			if (video.getThumbnailUrl() != null) {
				ImageLoader.with(app).
						load(video.getThumbnailUrl()).
						transition(DrawableTransitionOptions.withCrossFade()).
						into(holder.thumbnail);
			}
		}

		if (video == null) {
			holder.titleText.setText(null);
			holder.durationText.setText(null);
			holder.lockIcon.setVisibility(View.GONE);
			// Removing the listener and tag means a tap on a blank row reaches no listener and
			// carries no stale video.
			holder.buttonLayout.setOnClickListener(null);
			holder.buttonLayout.setTag(null);
			return;
		}

		holder.titleText.setText(video.title);
		holder.durationText.setText(video.getDuration());

		// Shown only to a logged-out user on a video that needs login; a logged-in user never sees
		// the lock.
		if (!app.isUserLoggedIn() && video.isLoginRequired()) {
			holder.lockIcon.setVisibility(View.VISIBLE);
		} else {
			holder.lockIcon.setVisibility(View.GONE);
		}

		holder.buttonLayout.setOnClickListener(videoButtonListener);
		// The tag passes the video object to the shared listener, set earlier through
		// setVideoButtonListener.
		holder.buttonLayout.setTag(video);

		String formatString = app.getLanguageString("access_shows_show_button", "access_suffix_button");
		// The localized template's #SHOW# placeholder is replaced with the title to build the
		// accessibility label.
		String s = formatString.replace("#SHOW#", video.title);
		holder.buttonLayout.setContentDescription(s);
	}
	
	public void setVideoButtonListener( View.OnClickListener listener) {
		videoButtonListener = listener;
	}
	
	/**
	 * Both window callbacks are empty overrides, so attach and detach do nothing here.
	 */
	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
		// Called when view holder is returning to visible window
	}
	
	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder viewHolder) {
		// Called when view holder is leaving visible window
	}
}
