/*
 * Binds one station card: logo, name, premium crown, now-playing image, up to three text lines,
 * click targets and accessibility text. What fills the card depends on whether its station is the
 * one the app is on: the current station draws from the app's live now-playing item and playback
 * state, any other station from data it holds itself. The station is set as the tag of both the
 * card and the more button, where click listeners can read it back.
 */
package app.adapters;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ImageLoader;
import app.res.DrawableRes;
import app.res.IdRes;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.NowPlayingItem;
import com.bratebex.listen.model.PageItem;
import com.renvolia.framework.player.StreamingApplication;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class StationViewHolder extends RecyclerView.ViewHolder {
	
	public CardView cardView;
	public ImageView stationImage, nowPlayingImage, speakerImage, premiumImage, moreButton;
	public TextView line1Text, line2Text, line3Text;
	public FrameLayout buttonLayout;
	public ListenMainApplication app;
	
	public StationViewHolder(View itemView) {
		super(itemView);
		
		cardView = (CardView) itemView;
		nowPlayingImage = (ImageView) itemView.findViewById(IdRes.imgNowPlaying);
		stationImage = (ImageView) itemView.findViewById(IdRes.imgStation);
		speakerImage = (ImageView) itemView.findViewById(IdRes.imgSpeaker);
		premiumImage = (ImageView) itemView.findViewById(IdRes.imgPremium);
		line1Text = (TextView) itemView.findViewById(IdRes.txtNowPlayingLine1);
		line2Text = (TextView) itemView.findViewById(IdRes.txtNowPlayingLine2);
		line3Text = (TextView) itemView.findViewById(IdRes.txtNowPlayingLine3);
		moreButton = (ImageView) itemView.findViewById(IdRes.btnMore);
		buttonLayout = (FrameLayout) itemView.findViewById(IdRes.lytButton);
	
		// The application singleton is fetched once per holder and serves image loading, premium
		// state, the current station and language strings on every bind.
		app = ListenMainApplication.getInstance();
	}
	
	public void setStation(PageItem item, View.OnClickListener btnListener, View.OnClickListener moreBtnListener) {
		// The logo is looked up by station code, cropped to a circle and cross-faded in.
		ImageLoader.with(app).load(app.getStationListenBarLogoUrl(item.station.stationCode)).transform(new CircleCrop()).transition(DrawableTransitionOptions.withCrossFade()).into(stationImage);
		
		line1Text.setText(item.station.getName());
		
		// The crown shows for premium stations, and also for stations with premiumEnabled equal to
		// 1 when the user is premium; premium users get the gold crown, others the crown with
		// title.
		if (item.station.isPremium() || (app.isUserPremium() && item.station.premiumEnabled == 1)) {
			premiumImage.setVisibility(View.VISIBLE);
			premiumImage.setImageResource(app.isUserPremium() ? DrawableRes.crown_gold : DrawableRes.crown_and_title);
		} else {
			premiumImage.setVisibility(View.GONE);
		}
		// Same name comparison as the search click handler uses, so the card marks the station
		// that a tap would toggle rather than switch.
		if (app.currentStation != null && app.currentStation.getRootAttribute("name").equals(item.station.stationName)) {
			if (app.getCurrentStreamingState() == StreamingApplication.PlayerState.PLAYING) {
				speakerImage.setVisibility(View.VISIBLE);
				speakerImage.setImageResource(DrawableRes.anim_live_pulse);
				AnimationDrawable an = (AnimationDrawable) speakerImage.getDrawable();
				// setVisible(true, true) restarts the animation from its first frame before start,
				// so a rebind begins the pulse afresh.
				an.setVisible(true, true);
				an.start();
			} else {
				speakerImage.setVisibility(View.GONE);
			}
			// A now-playing item gives its small event image, falling back to the current
			// station's hero, and song title and artist on two single-line rows; without one, the
			// show image or hero and show info use up to two lines and the third row is hidden.
			NowPlayingItem nextEvent = app.getNowPlayingItem();
			if (nextEvent != null) {
				if (nextEvent.eventImageUrlSmall != null) 
					ImageLoader.with(app).load(nextEvent.eventImageUrlSmall).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
				else
					ImageLoader.with(app).load(app.currentStation.getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
				 line2Text.setText(nextEvent.eventSongTitle); 
				 line2Text.setMaxLines(1);
				 line3Text.setText(nextEvent.eventSongArtist); 
				 line3Text.setVisibility(View.VISIBLE);
			} else {
				if (item.station.getShowImageUrl() != null) 
					ImageLoader.with(app).load(item.station.getShowImageUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
				else
					ImageLoader.with(app).load(app.currentStation.getHeroUrl()).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
				line2Text.setText(item.station.getShowInfo());
				line2Text.setMaxLines(2);
				line3Text.setVisibility(View.GONE);
			}
			
		} else {
			// For other stations the image falls back from the station's own now-playing image to
			// the hero found by station code; when both are null no load is made, so the image
			// view keeps whatever it last showed.
			String nowPlayingUrl = item.station.getNowPlayingSmallImageUrl();
			if (nowPlayingUrl != null) {
				ImageLoader.with(app).load(nowPlayingUrl).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
			} else {
				String stationHero = app.getStationHeroUrl(item.station.stationCode);
				if (stationHero != null) {
					ImageLoader.with(app).load(stationHero).transition(DrawableTransitionOptions.withCrossFade()).into(nowPlayingImage);
				}
			}
			speakerImage.setVisibility(View.GONE);
			// Text priority: a valid track with artist on two rows, else valid show info on up to
			// two lines, else the strapline.
			if ((item.station.hasTrackInfo() && item.station.isTrackValid())) {
				line2Text.setText(item.station.getTrack());
				line2Text.setMaxLines(1);
				line3Text.setText(item.station.getArtist());
				line3Text.setVisibility(View.VISIBLE);
			} else {
				 if (item.station.hasShow() && item.station.isShowValid()) {
					 line2Text.setText(item.station.getShowInfo());
					 line2Text.setMaxLines(2);
					 line3Text.setVisibility(View.GONE);
				 } else {
					 line2Text.setText(item.station.stationStrapline);
					 line2Text.setMaxLines(2);
					 line3Text.setVisibility(View.GONE);
				 }
			}
		}
		
		cardView.setOnClickListener(btnListener);
		cardView.setHapticFeedbackEnabled(true);
		cardView.setTag(item.station);
		
		moreButton.setOnClickListener(moreBtnListener);
		moreButton.setContentDescription(app.getLanguageString("access_now_playing_more_button"));
		moreButton.setTag(item.station);
		
		// The accessibility text starts from the station template; with track info it switches to
		// the track template and fills #TRACK# and #ARTIST#, swallowing any exception so the
		// string keeps whatever was replaced so far, for example a literal #ARTIST# when the
		// artist replacement throws. #STATION# is replaced in every case.
		String accessStr = app.getLanguageString("access_home_station_button", "access_suffix_button");
		if (item.station.hasTrackInfo()) {
			accessStr = app.getLanguageString("access_home_station_with_track_button", "access_suffix_button");
			try {
				accessStr = accessStr.replace("#TRACK#", item.station.getTrack());
				accessStr = accessStr.replace("#ARTIST#", item.station.getArtist());
			} catch (Exception e) {}
		}
		accessStr = accessStr.replace("#STATION#", item.station.stationName);
		buttonLayout.setContentDescription(accessStr);
	}

}
