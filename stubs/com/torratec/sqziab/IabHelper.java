/*
 * Stand-in for the in-app billing helper: there is no store here. Setup succeeds and every
 * purchase answers unpaid, unless a test's own call to setDeliverPurchase(true) makes it deliver
 * the purchase.
 */
package com.torratec.sqziab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	static boolean sbDeliverPurchase = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static void setDeliverPurchase(boolean bDeliver) {
		sbDeliverPurchase = bDeliver;
	}

	public IabHelper(Context context, String strBase64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	/**
	 * This stub calls the listener at once and ignores the request code and extra data. It gives a
	 * Purchase for the SKU only while sbDeliverPurchase is set, and otherwise response 1 with no
	 * purchase.
	 */
	public void launchPurchaseFlow(Activity activity, String strSku, int iRequestCode, OnIabPurchaseFinishedListener listener, String strExtraData) {
		if (sbDeliverPurchase) {
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(strSku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"), null);
		}
	}

	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent data) {
		return false;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not paid"));
	}
}
