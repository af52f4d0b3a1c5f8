/*
 * Generic premium prompt with no carousel. The constructor takes the application singleton, and
 * onCreateView inflates the layout, fills it through bindPremiumInfo with white terms text,
 * registers for purchase callbacks and builds the accessibility description; onDestroyView
 * unregisters.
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

/**
 * Fragment to show generic Premium prompt.
 */
public class PremiumGenericFragment extends PremiumBaseFragment {

	/**
	 * Static constructor used to create instance.
	 *
	 * @return
	 */
	@NonNull
	public static PremiumGenericFragment newInstance() {
		return new PremiumGenericFragment();
	}

	/**
	 * Constructor
	 */
	public PremiumGenericFragment() {
		app = ListenMainApplication.getInstance();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_premium_generic, container, false);

		// Runs before this method sets the root's content description, so the header copies the
		// layout's own description.
		bindPremiumInfo(getResources().getColor(R.color.white));

		RevenueCatManager.getInstance().addEventListener(this);

		rootView.setContentDescription(getAccessibilityText(app.getLanguageString("access_premium_generic_info")));
		// The same accessibility text also goes into this view, both as text and as its
		// description.
		TextView txtSeemingLyInvizButAccText = rootView.findViewById(R.id.txtAcc);
		txtSeemingLyInvizButAccText.setContentDescription(rootView.getContentDescription());
		txtSeemingLyInvizButAccText.setText(rootView.getContentDescription());

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removal pairs with the registration in onCreateView, so purchase callbacks stop once the
		// view is gone.
		RevenueCatManager.getInstance().removeEventListener(this);
	}
}
