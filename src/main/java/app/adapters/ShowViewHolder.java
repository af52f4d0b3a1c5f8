/*
 * Holds the views of one show row and, while its timer runs, re-checks about once a second whether
 * the bound show has new episodes, showing or hiding the badge to match. startNewActivityTimer
 * must run before updateNewActivity or stopNewActivityTimer, since both rely on the app and
 * handler it creates; stopping removes pending callbacks and clears both.
 */
package app.adapters;

import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.ShowItem;

public class ShowViewHolder extends RecyclerView.ViewHolder {
	public ImageView showImage, newActivityImage, deleteButton;
	public TextView titleText;
	public FrameLayout buttonLayout;
	public ListenMainApplication app = null;
	public ShowItem show = null;
	public Handler handler = null;
	/**
	 * Each run calls updateNewActivity, which posts this same runnable again, so the check repeats
	 * until stopNewActivityTimer removes it.
	 */
	public Runnable newActivityRunnable = new Runnable() {
		@Override
		public void run() {
			updateNewActivity();
		}
	};

	public ShowViewHolder(View itemView) {
		super(itemView);

		RelativeLayout outerView = (RelativeLayout) itemView;
		showImage = (ImageView) itemView.findViewById(IdRes.imgShow);
		newActivityImage = (ImageView) itemView.findViewById(IdRes.imgNewActivity);
		deleteButton = (ImageView) itemView.findViewById(IdRes.btnDelete);
		titleText = (TextView) itemView.findViewById(IdRes.txtTitle);
		buttonLayout = (FrameLayout) itemView.findViewById(IdRes.lytButton);

	}

	public void setShow(ShowItem si) {
		show = si;
	}

	public void startNewActivityTimer() {
		app = ListenMainApplication.getInstance();
		handler = new Handler();
		handler.postDelayed(newActivityRunnable, 1000);
		updateNewActivity();
	}

	public void stopNewActivityTimer() {
		app = null;
		handler.removeCallbacks(newActivityRunnable);
		handler = null;
	}

	/**
	 * With no show bound the badge is left untouched, but the next check is still scheduled.
	 */
	public void updateNewActivity() {
		if (show != null) {
			if (app.showsFeed.hasShowNewEpisodes(show)) {
				newActivityImage.setVisibility(View.VISIBLE);
			} else {
				newActivityImage.setVisibility(View.GONE);
			}
		}
		// restart timer
		handler.postDelayed(newActivityRunnable, 1000);
	}
}
