// Stand-in for the billing service's store (no billing service is reached). It answers unpaid, so a
// purchase grants nothing; only a test's own call to setAnswerPaid makes it answer paid. A paid
// purchase goes to the consume listener registered with Platform, then to the good's
// onPurchaseSuccess.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Store {
	private static final String TAG = "Store";
	private static boolean answerPaid = false;

	private final Goods[] goods;
	private final Handler billingHandler;
	private IabHelper helper;

	public Store(String publicKey, Goods[] goods) {
		this.goods = goods;
		billingHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				purchase(goods[msg.what]);
			}
		};
	}

	/** For tests only: whether the store answers paid. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public void onCreate(Activity activity) {
		helper = new IabHelper();
		Log.i(TAG, "billing set up");
	}

	public void onDestroy() {
		if (helper != null)
			helper.dispose();
		helper = null;
		Log.i(TAG, "billing ended");
	}

	/** The stand-in starts no purchase screen, so no result is the store's own. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void purchase(final Goods good) {
		if (helper == null) {
			Log.w(TAG, "billing is not set up, " + good.getSku() + " not bought");
			return;
		}
		if (!answerPaid) {
			Log.i(TAG, "purchase of " + good.getSku() + " not paid");
			return;
		}
		Resources.InAppBillingStartConsumeListener listener = Platform.getInAppBillingStartConsumeListener();
		if (listener == null)
			return;
		listener.onInAppBillingStartConsume(helper, new Purchase(good.getSku()),
				new IabHelper.OnConsumeFinishedListener() {
					public void onConsumeFinished(Purchase purchase) {
						good.onPurchaseSuccess(purchase);
					}
				});
	}
}
