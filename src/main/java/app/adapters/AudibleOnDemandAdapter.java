/*
 * Binds a list of on-demand audible items into artwork rows, submitted through ListAdapter so
 * AudibleDiffCallback computes what changed. Each bind either greys out an expired item or wires
 * up its play, premium and row listeners. A host must set those listeners through the two setters
 * before rows are bound. The attached RecyclerView is held between onAttachedToRecyclerView and
 * onDetachedFromRecyclerView so that a delayed scroll to the top can run after the list changes.
 * Holder progress timers start and stop as rows enter and leave the window.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.MultiTransformation;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AudibleDiffCallback;
import app.api.ImageLoader;
import app.api.OnDemandProgressBinder;
import app.media.Logger;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleOnDemandItem;

import java.util.List;

public class AudibleOnDemandAdapter extends ListAdapter<AudibleOnDemandItem, RecyclerView.ViewHolder> {
    /**
     * Application singleton used for resources, playback state, premium status and localized
     * strings.
     */
    public ListenMainApplication app;
    public View.OnClickListener audibleButtonListener, playButtonListener;
    /**
     * Non-null only between attach and detach; the delayed scroll checks it for null when it runs.
     */
    public RecyclerView recyclerView;
    public AudibleOnDemandAdapter() {
        super(new AudibleDiffCallback());
        app = ListenMainApplication.getInstance();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, so onCreateViewHolder only has to handle 0.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads from the list last submitted, so position must index into getCurrentList().
        AudibleOnDemandItem audible = getCurrentList().get(position);
        OnDemandAudibleViewHolder odHolder = (OnDemandAudibleViewHolder) holder;

        // Center-crops the artwork, then rounds its corners by 16 pixels, and crossfades it in
        // once loaded.
        ImageLoader.with(app).load(audible.imageUrl).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(16))).transition(DrawableTransitionOptions.withCrossFade()).into(odHolder.artwork);
        odHolder.titleText.setText(audible.title.trim());
        odHolder.setAudible(audible);

        // The matrix starts as identity: saturation 0 below turns the artwork greyscale, and
        // saturation 1 keeps full colour.
        ColorMatrix matrix = new ColorMatrix();
        // Expired items are greyed out and their progress is reset. Their buttons get this item as
        // tag and the row loses its click listener, so a recycled holder keeps nothing of an
        // earlier binding.
        if(audible.isExpired()) {
            int textColor = app.getResources().getColor(ColorRes.grey_777);
            odHolder.titleText.setTextColor(textColor);
            odHolder.infoText.setTextColor(textColor);

            matrix.setSaturation(0);
            odHolder.progressBar.setProgress(0);

            odHolder.playButton.setTag(audible);
            odHolder.premiumIcon.setTag(audible);
            odHolder.buttonLayout.setOnClickListener(null);
            odHolder.buttonLayout.setTag(null);
            odHolder.buttonLayout.setContentDescription(null);
        }
        else {
            matrix.setSaturation(1);
            int textColor = app.getResources().getColor(ColorRes.grey_555);
            odHolder.titleText.setTextColor(textColor);
            odHolder.infoText.setTextColor(textColor);
            Logger.d("STATE " + audible.title + ": " + app.isAudiblePlaying(audible));
            odHolder.playButton.setTag(audible);
            odHolder.playButton.setOnClickListener(playButtonListener);

            Logger.d("STATE " + audible.title + ": " + app.isAudiblePlaying(audible));
            // Non-premium users see the premium icon instead of the play controls on premium-only
            // items. Everyone else gets play or pause, depending on whether this item is the one
            // playing.
            if(!app.isUserPremium() && audible.isPremiumOnly) {
                odHolder.playButton.setVisibility(View.GONE);
                odHolder.playBackground.setVisibility(View.GONE);
                odHolder.premiumIcon.setVisibility(View.VISIBLE);
            }
            else {
                odHolder.playButton.setVisibility(View.VISIBLE);
                odHolder.playBackground.setVisibility(View.VISIBLE);
                odHolder.premiumIcon.setVisibility(View.GONE);
                if (app.isAudiblePlaying(audible))
                    odHolder.playButton.setImageResource(DrawableRes.pause_small);
                else
                    odHolder.playButton.setImageResource(DrawableRes.play_small);
            }

            // The premium icon shares playButtonListener and carries the item as its tag, so that
            // listener receives taps from both views with the same item attached.
            odHolder.premiumIcon.setTag(audible);
            odHolder.premiumIcon.setOnClickListener(playButtonListener);

            OnDemandProgressBinder.setOnDemandProgress(odHolder.infoText, odHolder.progressBar, audible);

            // The row's listener, tag and description are set again here because the expired
            // branch clears them on a recycled holder.
            odHolder.buttonLayout.setOnClickListener(audibleButtonListener);
            odHolder.buttonLayout.setTag(audible);

            // String.replace swaps every #TITLE# in the localized template for the item's title,
            // which is untrimmed here, unlike the displayed title.
            String description = app.getLanguageString("access_audibles_audible_button", "access_suffix_button");
            description = description.replace("#TITLE#", audible.title);
            odHolder.buttonLayout.setContentDescription(description);
        }
        // Applied on every bind so that a recycled view drops any greyscale filter left by an
        // expired item.
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        odHolder.artwork.setColorFilter(filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_continue_listening_audible, parent, false);
            return new OnDemandAudibleViewHolder(view);
        }
        // Any other view type yields null; getItemViewType never returns one.
        return null;
    }

    @Override
    public void onCurrentListChanged(@NonNull List<AudibleOnDemandItem> previousList, @NonNull List<AudibleOnDemandItem> currentList) {
        // List.equals compares the lists element by element, so only a real change schedules the
        // scroll, and resubmitting equal content leaves the position alone.
        if(!previousList.equals(currentList)) {
            // recyclerView is dereferenced directly, so the list must only change while the
            // adapter is attached. The scroll to position 0 runs one second later.
            recyclerView.postDelayed(new Runnable(){
                @Override
                public void run() {
                    RecyclerView v = recyclerView;
                    // Re-reads the field at run time because the adapter may have been detached
                    // during the delay.
                    if (v != null) {
                        v.getLayoutManager().smoothScrollToPosition(recyclerView, new RecyclerView.State(), 0);
                    }
                }
            }, 1000);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Timers run only while a row is on screen; each attach is paired with the stop in
        // onViewDetachedFromWindow.
        if(holder instanceof OnDemandAudibleViewHolder) ((OnDemandAudibleViewHolder)holder).startProgressTimer();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if(holder instanceof OnDemandAudibleViewHolder) ((OnDemandAudibleViewHolder)holder).stopProgressTimer();
    }

    /**
     * Listeners are read at bind time, so setting them after rows are bound only affects rows
     * bound later.
     */
    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {this.audibleButtonListener = audibleButtonListener;}
    public void setPlayButtonListener(View.OnClickListener playButtonListener) {this.playButtonListener = playButtonListener;}
}
