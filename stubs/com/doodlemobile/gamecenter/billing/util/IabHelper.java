// Stand-in for the billing service's helper (no billing service is reached): consuming a purchase
// hands it straight to the listener while the helper is set up.
package com.doodlemobile.gamecenter.billing.util;

public class IabHelper {
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase);
	}

	private boolean mSetupDone = true;

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up.");
		listener.onConsumeFinished(purchase);
	}

	public void dispose() {
		mSetupDone = false;
	}
}
