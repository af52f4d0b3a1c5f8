/*
 * Holds the subscription status read from JSON and derives the premium, lapsed and trial flags
 * from the state string and the other fields.
 */
package com.bratebex.listen.model;

import com.google.gson.annotations.SerializedName;

public class PremiumStatusItem {
	@SuppressWarnings("unused") @SerializedName("state")
	public String state;
	@SuppressWarnings("unused") @SerializedName("trial_used")
	public boolean trialUsed;
	@SuppressWarnings("unused") @SerializedName("payment_source")
	public String paymentSource;
	@SerializedName("expires_at")
	public String expiresAt;

	public boolean isPremium() {
		// Premium access covers "active", "trial" and "cancelled"; a null state or any other
		// value, such as "inactive", gives false.
		return state != null && (state.equals("active") || state.equals("trial") || state.equals("cancelled"));
	}

	/**
	 * trialUsed is false when the JSON lacks trial_used, so such a response never counts as
	 * lapsed.
	 */
	public boolean isLapsed() {
		// If inactive with trialUsed true, it's a lapse
		return  (state != null && state.equals("inactive") && trialUsed) ||
				(state != null && state.equals("inactive") && trialUsed);
	}

	public boolean isTrial() {

		// For example, {"state":"inactive"} with no payment_source or expires_at yields true,
		// while the same state with expires_at present yields false.
		if (state != null) {
			if (state.equals("trial"))
				return true;
			// Inactive with no payment source or expiration
			return state.equals("inactive") && paymentSource == null && expiresAt == null;
		}

		// No state is treated as a trial
		return true;
	}

	@Override
	public String toString() {
		return "PremiumStatusItem{" +
				"state=" + state +
				", trialUsed=" + trialUsed +
				", paymentSource=" + paymentSource +
				", expiresAt=" + expiresAt +
				'}';
	}
}
