/*
 * Shows a short list of page items as a very long, repeating RecyclerView sequence, mapping every
 * adapter position back onto the list with a modulo. Only promo and highlighted-divider item types
 * get holders, and only promo rows are filled with data: the block's image, premium badge, click
 * target and spoken label. The click listener is a shared field that must be set before rows are
 * bound, because each bind copies its current value onto the row.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.PageItem;
import com.bratebex.listen.model.PageItemType;

import java.util.ArrayList;

public class PageItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	/**
	 * Backing list, reused cyclically, so its order repeats every items.size() positions.
	 */
	public ArrayList<PageItem> items;
	public View.OnClickListener promoButtonListener;
	public ListenMainApplication app;
	
	public PageItemAdapter2( ArrayList<PageItem> items) {
		this.items = items;
		this.app = ListenMainApplication.getInstance();
	}

	public static class PromoHolder extends RecyclerView.ViewHolder {
		public ImageView promoImage;
		public ImageView premiumIcon;
		public FrameLayout buttonLayout;

		public PromoHolder(View view) {
			super(view);
			this.promoImage = (ImageView) view.findViewById(IdRes.imgPromo);
			this.premiumIcon = (ImageView) view.findViewById(IdRes.imgPremium);
			this.buttonLayout = (FrameLayout) view.findViewById(IdRes.lytButton);
		}
	}

	public static class ShowHighlightedDividerHolder extends RecyclerView.ViewHolder {

		public ShowHighlightedDividerHolder(View view) {
			super(view);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 items, position 1000 gives 1000 % 3 = 1, the second item; onBindViewHolder uses
		// the same mapping, so type and data agree.
		int ix = position % items.size();
		PageItem item = items.get(ix);
		return item.type.getValue();
	}
	
	@Override
	public int getItemCount() {
		// Reports 1000 copies of the list so scrolling seems endless; an empty list gives 0, so no
		// position is ever requested.
		return items.size() * 1000;

	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == PageItemType.PROMO_TOP.getValue()) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.row_promo_top, parent, false);
			PromoHolder hl = new PromoHolder(view);
			return hl;
		} else if (viewType == PageItemType.SHOW_HIGHLIGHTED_DIVIDER.getValue()) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(LayoutRes.row_show_highlighted_divider, parent, false);
			ShowHighlightedDividerHolder hl = new ShowHighlightedDividerHolder(view);
			return hl;
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		int ix = position % items.size();
		PageItem item = items.get(ix);

		switch (item.type) {
			case PROMO_TOP:
				PromoHolder holder = (PromoHolder)viewHolder;
				String imgUrl = item.block.getHighlightedImageUrl();
				if (imgUrl != null) {
					ImageLoader.with(app).
							load(imgUrl).
							transition(DrawableTransitionOptions.withCrossFade()).
							into(holder.promoImage);
				}

				// Both branches set visibility because recycled holders would otherwise keep an
				// earlier item's badge state.
				if (item.block.isPremiumOnly) {
					holder.premiumIcon.setVisibility(View.VISIBLE);
				} else {
					holder.premiumIcon.setVisibility(View.GONE);
				}

				holder.buttonLayout.setOnClickListener(promoButtonListener);
				// The tag carries the block so the shared listener can tell which promo was
				// tapped.
				holder.buttonLayout.setTag(item.block);

				String formatString = app.getLanguageString("access_home_promo_button", "access_suffix_button");
				// The localized template's #TITLE# placeholder is filled with the block title to
				// form the accessibility label.
				String s = formatString.replace("#TITLE#", item.block.title);
				holder.buttonLayout.setContentDescription(s);

				break;
		}
	}
	
	public void setPromoButtonListener( View.OnClickListener listener) {
		promoButtonListener = listener;
	}
}
