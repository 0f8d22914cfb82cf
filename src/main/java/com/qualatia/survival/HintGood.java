/*
 * A purchasable item keyed by its SKU, which is passed to the Goods base; it keeps an activity, an
 * increment and an ad-free flag, and takes no action on purchase success.
 */
package com.qualatia.survival;

import android.app.Activity;

import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class HintGood extends Goods{
	private Activity mainActivity;
	private int increment;
	private boolean adFree;

	public HintGood(Activity activity, String sku, int increment, boolean adfree) {
		super(sku);
		this.mainActivity = activity;
		this.increment=increment;
		this.adFree = adfree;
	}
	
	@Override
	public void onPurchaseSuccess(Purchase purchase) {
	}

}
