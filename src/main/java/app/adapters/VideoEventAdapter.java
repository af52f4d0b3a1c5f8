/*
 * Shows a list of video events as cards with hero image, title, premium badge and a button whose
 * label follows the event's phase. bindEvent fills the fixed parts and stores the item in the
 * holder, then update sets the label, live badge, date and stream status from that item. While a
 * card is attached to the window its holder reschedules update through a Handler every 10 seconds,
 * so the phase shown can move from upcoming to live to past without a rebind; detaching stops
 * this. All rows share one view type.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItemType;
import com.bratebex.listen.model.video.VideoEventItem;
import com.bratebex.listen.model.video.VideoManager;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.List;

public class VideoEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<VideoEventItem> events;
    public ListenMainApplication app;
    public View.OnClickListener eventButtonListener;

    public static class VideoEventViewHolder extends RecyclerView.ViewHolder {

        public ImageView eventImage;
        public FrameLayout buttonFrame;
        public CardView buttonCard;
        public TextView buttonText;
        public LinearLayout liveLayout;
        public ImageView premiumIcon;
        public TextView titleText;
        public TextView dateText;

        public LinearLayout streamStatusLayout;
        public TextView streamStatusText;

        /**
         * Non-null only between startTimer and stopTimer; update reschedules itself only while it
         * is set.
         */
        public Handler handler = null;
        /**
         * Set by bindEvent before update runs; update reads it without a null check, so it must be
         * set before the holder is attached.
         */
        public VideoEventItem item = null;
        public ListenMainApplication app = ListenMainApplication.getInstance();

        public Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                update();
            }
        };

        public VideoEventViewHolder(View itemView) {
            super(itemView);
            eventImage = (ImageView) itemView.findViewById(IdRes.imgEvent);
            premiumIcon = (ImageView) itemView.findViewById(IdRes.imgPremium);
            titleText = (TextView) itemView.findViewById(IdRes.txtEventTitle);
            dateText = (TextView) itemView.findViewById(IdRes.txtEventDate);
            streamStatusLayout = (LinearLayout) itemView.findViewById(IdRes.lytEventStreamStatus);
            streamStatusText = (TextView) itemView.findViewById(IdRes.txtEventStreamStatus);
            buttonText = (TextView) itemView.findViewById(IdRes.txtButton);
            liveLayout = (LinearLayout) itemView.findViewById(IdRes.lytLive);
            buttonCard = (CardView) itemView.findViewById(IdRes.carButton);
            buttonFrame = (FrameLayout) itemView.findViewById(IdRes.lytButton);
        }

        public void setItem(VideoEventItem item) {
            this.item = item;
        }

        /**
         * Creates a Handler on the calling thread's Looper, the main thread when RecyclerView
         * attaches the view, schedules an update in 10 seconds and refreshes the card at once.
         */
        public void startTimer() {
            handler = new Handler();
            handler.postDelayed(updateRunnable, 10000);
            update();
        }

        /**
         * Must follow startTimer, since handler is dereferenced; removeCallbacks drops every
         * pending post of updateRunnable, and clearing handler stops an update already running
         * from posting again.
         */
        public void stopTimer() {
            handler.removeCallbacks(updateRunnable);
            handler = null;
        }

        /**
         * A past event wins over a live one when both hold, because isPost is tested first, and
         * only upcoming events show the start date. Example: a live event shows the watch-live
         * label and live badge with the date hidden.
         */
        public final void update() {
            VideoManager.getInstance().updateLiveStreamStatus(streamStatusLayout, streamStatusText, item);

            if(item.isPost()) {
                buttonText.setText(app.getLanguageString("video_watch_now"));
                dateText.setVisibility(View.GONE);
                liveLayout.setVisibility(View.GONE);
            } else if(item.isLive()) {
                buttonText.setText(app.getLanguageString("video_watch_live"));
                liveLayout.setVisibility(View.VISIBLE);
                dateText.setVisibility(View.GONE);
            } else {
                buttonText.setText(app.getLanguageString("video_view_event"));
                liveLayout.setVisibility(View.GONE);
                dateText.setVisibility(View.VISIBLE);
                dateText.setText(item.getLiveStartAtDate());
            }

            // Rescheduling from inside update keeps the 10-second refresh going until stopTimer
            // clears handler.
            if (handler != null)
                handler.postDelayed(updateRunnable, 10000);
        }
    }

    public VideoEventAdapter(List<VideoEventItem> events) {
        super();

        app = ListenMainApplication.getInstance();
        this.events = events;
    }

    public void bindEvent(VideoEventViewHolder viewHolder, VideoEventItem item) {
        // Without an image URL the load is skipped, so a recycled holder keeps the previous
        // event's image.
        if(item != null && item.getImageHeroSmallUrl() != null)
            ImageLoader.with(app).load(item.getImageHeroSmallUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(viewHolder.eventImage);

        viewHolder.titleText.setText(item.getTitle());

        if(item.isPremiumOnly)
            viewHolder.premiumIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.premiumIcon.setVisibility(View.GONE);

        viewHolder.dateText.setText(item.getLiveStartAtDate());

        // The item has to be stored before update, which reads it from the holder.
        viewHolder.setItem(item);
        viewHolder.update();

        viewHolder.buttonCard.setCardBackgroundColor(item.getHighlightColor());
        // The shared listener identifies the pressed event through the tag set on buttonFrame.
        viewHolder.buttonFrame.setOnClickListener(eventButtonListener);
        viewHolder.buttonFrame.setTag(item);

        // #SHOW# in the text is replaced with the event title.
        String hint = app.getLanguageString("access_shows_show_button", "access_suffix_button").replace("#SHOW#", item.getTitle());
        viewHolder.buttonFrame.setContentDescription(hint);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for all rows, matching the single branch in onCreateViewHolder.
        return PageItemType.VIDEO_EVENT.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoEventViewHolder eventHolder = (VideoEventViewHolder) holder;
        VideoEventItem event = events.get(position);
        bindEvent(eventHolder, event);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == PageItemType.VIDEO_EVENT.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_video_event, parent, false);
            return new VideoEventViewHolder(view);
        }

        // Return null if the item type is not recognized
        return null;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // RecyclerView binds before it attaches, so the immediate update in startTimer sees the
        // item stored by bindEvent.
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder eventViewHolder = (VideoEventViewHolder)holder;
            eventViewHolder.startTimer();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof VideoEventViewHolder) {
            VideoEventViewHolder eventViewHolder = (VideoEventViewHolder)holder;
            eventViewHolder.stopTimer();
        }
    }

    public void setEventButtonListener(View.OnClickListener eventButtonListener) {
        this.eventButtonListener = eventButtonListener;
    }
}
