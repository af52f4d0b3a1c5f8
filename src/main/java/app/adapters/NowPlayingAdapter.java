/*
 * Renders a fixed list of PageItems as cards for audibles, a sign-in button, a view-all button, a
 * loading label and two sizes of divider. Each item's type value serves as its view type, so
 * onCreateViewHolder picks the layout and holder class from it and onBindViewHolder casts the
 * holder back by the same type. Click listeners and the station color live in fields set through
 * the setters and are read at bind time, so they should be set before rows are bound or followed
 * by a rebind. The constructor keeps the caller's list itself rather than a copy.
 */
package app.adapters;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.AudibleItem;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;

import java.util.ArrayList;

public class NowPlayingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of an audible card; the root view itself must be a CardView, as the
     * constructor casts it.
     */
    public static class AudibleViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public ImageView artImage;
        public ImageView premiumIcon;
        public FrameLayout buttonFrame;
        public TextView titleText;
        public TextView infoText;

        public AudibleViewHolder(View itemView) {
            super(itemView);
            card = (CardView)itemView;
            artImage = (ImageView)itemView.findViewById(IdRes.imgAudible);
            premiumIcon = (ImageView) itemView.findViewById(IdRes.imgPremium);
            titleText = (TextView)itemView.findViewById(IdRes.txtTitle);
            infoText = (TextView)itemView.findViewById(IdRes.txtInfo);
            buttonFrame = (FrameLayout)itemView.findViewById(IdRes.lytButton);
        }
    }

    public static class SignInViewHolder extends RecyclerView.ViewHolder {

        public CardView card;
        public TextView titleText;
        public FrameLayout buttonFrame;

        public SignInViewHolder(View itemView) {
            super(itemView);
            card = (CardView)itemView;
            titleText = (TextView)itemView.findViewById(IdRes.txtTitle);
            buttonFrame = (FrameLayout)itemView.findViewById(IdRes.lytButton);
        }
    }

    public static class ViewAllViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public ViewAllViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(IdRes.txtTitle);
        }
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView)itemView.findViewById(IdRes.txtTitle);
        }
    }

    /**
     * Divider rows bind no data, so this holder keeps only the inflated view.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Read on every count, type and bind call; after changing its contents the owner has to notify
     * the adapter for rows to refresh.
     */
    public ArrayList<PageItem> items;
    public ListenMainApplication app;

    public int stationColor = 0;
    public View.OnClickListener audibleButtonListener;
    public View.OnClickListener signInButtonListener;
    public View.OnClickListener viewAllButtonListener;

    public NowPlayingAdapter(ArrayList<PageItem> items) {
        super();

        app = ListenMainApplication.getInstance();
        this.items = items;
    }

    /**
     * Scales the HSV value by 0.8 and keeps hue and saturation; for example pure white 0xFFFFFF
     * has value 1.0, which becomes 0.8, about 0xCCCCCC. colorToHSV drops the alpha channel and
     * HSVToColor returns a fully opaque color, so the default stationColor of 0 comes out as
     * opaque black.
     */
    public int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // Reduce brightness (value) by 20%
        return Color.HSVToColor(hsv);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each PageItemType value doubles as the view type, so two types sharing a value would get
        // the same holder class.
        return items.get(position).type.getValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageItem item = items.get(position);

        switch (item.type) {
            case AUDIBLE: {
                AudibleViewHolder audibleHolder = (AudibleViewHolder) holder;
                AudibleItem audible = item.audible;

                // The card color is set on every bind because holders are recycled between rows
                // and would otherwise keep an earlier color.
                audibleHolder.card.setCardBackgroundColor(darkenColor(stationColor));

                String imageUrl = audible.getImageUrl();
                // A null URL clears the image so a recycled card does not keep the previous
                // audible's art.
                if (imageUrl != null) {
                    ImageLoader.with(app).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(audibleHolder.artImage);
                } else {
                    audibleHolder.artImage.setImageBitmap(null);
                }

                audibleHolder.premiumIcon.setVisibility(audible.isPremiumOnly ? View.VISIBLE : View.GONE);
                audibleHolder.titleText.setText(audible.title.trim());
                audibleHolder.infoText.setText(audible.getInfo());

                // All audible cards share one listener; the tag carries the bound audible so the
                // listener can tell which card was pressed.
                audibleHolder.buttonFrame.setOnClickListener(audibleButtonListener);
                audibleHolder.buttonFrame.setTag(audible);

                // The #TITLE# placeholder is filled with the untrimmed title, unlike the trimmed
                // one shown in titleText.
                String hint = app.getLanguageString("access_now_playing_audible_button").replace("#TITLE#", audible.title);
                audibleHolder.buttonFrame.setContentDescription(hint);
                break;
            }
            case SIGN_IN_BUTTON: {
                SignInViewHolder signInHolder = (SignInViewHolder) holder;
                String signInTitle = item.title;

                signInHolder.card.setCardBackgroundColor(darkenColor(stationColor));
                signInHolder.titleText.setText(signInTitle.trim());
                // Unlike audible cards, the sign-in row takes its click on the title text, not on
                // buttonFrame.
                signInHolder.titleText.setOnClickListener(signInButtonListener);
                break;
            }
            case VIEW_ALL_BUTTON: {
                ViewAllViewHolder viewAllHolder = (ViewAllViewHolder) holder;
                String viewAllTitle = item.title;

                // The view-all row keeps its layout's own background; no station color is applied
                // here.
                viewAllHolder.titleText.setText(viewAllTitle.trim());
                viewAllHolder.titleText.setOnClickListener(viewAllButtonListener);
                break;
            }
            case LOADING_RELATED: {
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                String loadingTitle = item.title;

                loadingHolder.titleText.setText(loadingTitle.trim());
                break;
            }
            // Divider types land here, as their layouts take no data.
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each branch must match a type getItemViewType can return; the two divider sizes differ
        // only in layout and share DividerViewHolder.
        if (viewType == PageItemType.AUDIBLE.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_audible, parent, false);
            return new AudibleViewHolder(view);
        }
        else if (viewType == PageItemType.SIGN_IN_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_sign_in, parent, false);
            return new SignInViewHolder(view);
        }
        else if (viewType == PageItemType.VIEW_ALL_BUTTON.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_view_all, parent, false);
            return new ViewAllViewHolder(view);
        }
        else if (viewType == PageItemType.LOADING_RELATED.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        else if (viewType == PageItemType.LARGE_DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_large_divider, parent, false);
            return new DividerViewHolder(view);
        }
        else if (viewType == PageItemType.VERY_LARGE_DIVIDER.getValue()) {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.row_now_playing_very_large_divider, parent, false);
            return new DividerViewHolder(view);
        }

        // Return null if the item type is not recognized
        return null;
    }

    public void setAudibleButtonListener(View.OnClickListener audibleButtonListener) {
        this.audibleButtonListener = audibleButtonListener;
    }

    public void setSignInButtonListener(View.OnClickListener signInButtonListener) {
        this.signInButtonListener = signInButtonListener;
    }

    public void setStationColor(int stationColor) {
        this.stationColor = stationColor;
    }

    public void setViewAllButtonListener(View.OnClickListener viewAllButtonListener) {
        this.viewAllButtonListener = viewAllButtonListener;
    }
}
