/*
 * A bottom sheet asking the user to rate, with a title, a message and yes, no and later buttons.
 * The caller sets the five texts and a RateDialogListener before the sheet is shown, because
 * onCreateView reads them only once. Each button dismisses the sheet and then reports its choice
 * to the listener.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.res.IdRes;
import app.res.LayoutRes;

public class RateDialogFragment extends BottomSheetDialogFragment {

	///////////////////////////////////////////////////////////////////////
	// INTERFACE VARIABLES
	///////////////////////////////////////////////////////////////////////

	public View rootView;

	///////////////////////////////////////////////////////////////////////
	// INTERFACE
	///////////////////////////////////////////////////////////////////////

	public RateDialogListener rateDialogListener;

	public interface RateDialogListener {
		public void onRateYesClick();
		public void onRateNoClick();
		public void onRateLaterClick();
	}

	///////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES
	///////////////////////////////////////////////////////////////////////


	public String 
		rateTitle = null,
		rateMessage = null,
		rateYes = null,
		rateNo = null,
		rateLater = null;

	///////////////////////////////////////////////////////////////////////
	// FACTORY
	///////////////////////////////////////////////////////////////////////

	public static RateDialogFragment newInstance() {
		return new RateDialogFragment();
	}

	///////////////////////////////////////////////////////////////////////
	// GENERAL LIFECYCLE
	///////////////////////////////////////////////////////////////////////

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView = inflater.inflate(LayoutRes.fragment_rate, container, false);

		((TextView) rootView.findViewById(IdRes.txtTitle)).setText(rateTitle);
		((TextView) rootView.findViewById(IdRes.txtMessage)).setText(rateMessage);

		TextView btnRateYes = (TextView) rootView.findViewById(IdRes.txtYes);
		btnRateYes.setText(rateYes);
		btnRateYes.setOnClickListener(onYesButtonListener);

		TextView btnRateNo = (TextView) rootView.findViewById(IdRes.txtNo);
		btnRateNo.setText(rateNo);
		btnRateNo.setOnClickListener(onNoButtonListener);

		TextView btnRateLater = (TextView) rootView.findViewById(IdRes.txtLater);
		btnRateLater.setText(rateLater);
		btnRateLater.setOnClickListener(onLaterButtonListener);

        return rootView;
	}

	///////////////////////////////////////////////////////////////////////
	// SETTERS
	///////////////////////////////////////////////////////////////////////
	
	public void setRateDialogListener(RateDialogListener rateDialogListener) {
		this.rateDialogListener = rateDialogListener;
	}
	
	public void setRateTitle(String rateTitle) {
		this.rateTitle = rateTitle;
	}

	public void setRateMessage(String rateMessage) {
		this.rateMessage = rateMessage;
	}

	public void setRateYes(String rateYes) {
		this.rateYes = rateYes;
	}

	public void setRateNo(String rateNo) {
		this.rateNo = rateNo;
	}

	public void setRateLater(String rateLater) {
		this.rateLater = rateLater;
	}

	///////////////////////////////////////////////////////////////////////
	// EVENT LISTENERS
	///////////////////////////////////////////////////////////////////////
	
	public View.OnClickListener onYesButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each button dismisses first and then notifies, so the listener runs with the sheet
			// already closing. The same order is used for all three buttons.
			dismiss();
			rateDialogListener.onRateYesClick();
		}
	};

	public View.OnClickListener onNoButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			rateDialogListener.onRateNoClick();
		}
	};
	
	public View.OnClickListener onLaterButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			rateDialogListener.onRateLaterClick();
		}
	};
}
