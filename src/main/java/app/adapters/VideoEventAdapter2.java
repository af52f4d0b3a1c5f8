/*
 * Variant of VideoEventAdapter that inflates its video event rows from the on-demand event layout
 * and overrides how each event fills a row. Binding loads the small hero image and sets the title,
 * the premium badge, a button label chosen by the event's state, the event's highlight color, and
 * the shared click listener tagged with the event.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;

import java.util.List;

public class VideoEventAdapter2 extends VideoEventAdapter{

	public VideoEventAdapter2( List<VideoEventItem> events) {
		super(events);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Only VIDEO_EVENT rows get a holder here; any other view type yields null.
		if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.row_video_od_event, parent, false);
			VideoEventViewHolder hl = new VideoEventViewHolder(view);
			return hl;
		}
		return null;
	}

	@Override
	public void bindEvent(VideoEventViewHolder holder, VideoEventItem event) {
		if (event != null) {
			if (event.getImageHeroSmallUrl() != null) {
				ImageLoader.with(app).
						load(event.getImageHeroSmallUrl()).
						transition(DrawableTransitionOptions.withCrossFade()).
						into(holder.eventImage);
			}

			holder.titleText.setText(event.getTitle());

			// Both branches are needed because recycled holders would keep an earlier event's
			// badge visibility.
			if (event.isPremiumOnly) {
				holder.premiumIcon.setVisibility(View.VISIBLE);
			} else {
				holder.premiumIcon.setVisibility(View.GONE);
			}

			// Order matters: an event reporting both on demand and live is labelled "watch now",
			// since the on-demand test comes first.
			if (event.isOnDemand()) {
				holder.buttonText.setText(app.getLanguageString("video_watch_now"));
			} else if (event.isLive()) {
				holder.buttonText.setText(app.getLanguageString("video_watch_live"));
			} else {
				holder.buttonText.setText(app.getLanguageString("video_view_event"));
			}

			holder.buttonCard.setCardBackgroundColor(event.getHighlightColor());

			holder.buttonFrame.setOnClickListener(eventButtonListener);
			// The tag hands the event itself to the shared listener.
			holder.buttonFrame.setTag(event);

			String formatString = app.getLanguageString("access_shows_show_button", "access_suffix_button");
			String s = formatString.replace("#SHOW#", event.getTitle());
			holder.buttonFrame.setContentDescription(s);
		}
	}


	/**
	 * Both window callbacks do nothing and do not call the superclass versions.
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
