/*
 * Premium prompt for one show. It fills the shared premium texts with black terms text, shows a
 * carousel of all premium shows centred on the given show, and sets the shows-specific header. It
 * also registers for purchase callbacks until its view is destroyed.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.R;

import com.bratebex.listen.controller.ListenMainApplication;
import com.bratebex.listen.model.RevenueCatManager;
import com.bratebex.listen.model.ShowItem;

import java.util.ArrayList;
import java.util.List;

public class PremiumShowFragment extends PremiumBaseFragment {

	public ShowItem show;

	public static PremiumShowFragment newInstance(ShowItem item) {
		return new PremiumShowFragment(item);
	}

	public PremiumShowFragment(ShowItem item) {
		app = ListenMainApplication.getInstance();
		// The stored show is used only to find the carousel's starting index.
		show = item;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_premium, container, false);

		bindPremiumInfo(getResources().getColor(R.color.black));

		List<ShowItem> showList = app.showsFeed.getPremiumShows();
		List<Object> showObjects = new ArrayList<>(showList);
		// indexOf gives -1 when the show is not in the premium list. That still passes the size
		// check, and setupCarousel then starts at index 0. An empty list hides the carousel
		// instead.
		if (showObjects.size() > 0 && showObjects.size() > showObjects.indexOf(show)) {
			setupCarousel(showObjects, showObjects.indexOf(show));
		} else {
			rootView.findViewById(R.id.lytPremiumCarousel).setVisibility(View.GONE);
		}

		TextView txtPremiumDialogHeader = rootView.findViewById(R.id.txtPremiumDialogHeader);
		// Sets txtPremiumDialogHeader, which is a different view from the txtPremiumHeader that
		// bindPremiumInfo fills.
		txtPremiumDialogHeader.setText(app.premiumInfoFeed.getPremiumInfoItem().premiumHeaderShows);

		RevenueCatManager.getInstance().addEventListener(this);

		rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_shows_info")));
		// Mirrors the root's accessibility text into txtAcc as both its text and its description.
		TextView txtAcc = rootView.findViewById(R.id.txtAcc);
		txtAcc.setContentDescription(rootView.getContentDescription());
		txtAcc.setText(rootView.getContentDescription());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		RevenueCatManager.getInstance().removeEventListener(this);
	}


}
