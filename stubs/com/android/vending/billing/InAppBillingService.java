/*
 * Stand-in for Google Play's In-app Billing service (com.android.vending.billing.InAppBillingService),
 * which only the Play Store app provides. It answers as Play answers an app that has bought nothing:
 * billing is supported, every SKU asked has details, no purchases are owned, and a buy intent opens a
 * purchase screen that is not there, so nothing is ever bought by it. Only recordPurchase, which a
 * test calls itself, adds a purchase; consumePurchase takes it away again.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	private final Context context;
	private final ArrayList<String> types = new ArrayList<String>();
	private final ArrayList<String> purchases = new ArrayList<String>();
	private final ArrayList<String> signatures = new ArrayList<String>();

	public InAppBillingService(Context context) {
		this.context = context;
	}

	private static boolean isKnownType(String type) {
		return "inapp".equals(type) || "subs".equals(type);
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}

	/** Records a purchase of the type ("inapp" or "subs"): its purchase data (JSON) and the signature of that data. */
	public synchronized void recordPurchase(String type, String purchaseData, String signature) {
		types.add(type);
		purchases.add(purchaseData);
		signatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && isKnownType(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (!isKnownType(type) || null == skus)
			return response(5);
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skus)
				details.add(new JSONObject()
					.put("productId", sku)
					.put("type", type)
					.put("price", "0.00")
					.put("title", sku)
					.put("description", sku)
					.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("DETAILS_LIST", details);
		return bundle;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!isKnownType(type))
			return response(5);
		Bundle bundle = response(0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
				new Intent("com.android.vending.billing.PURCHASE")
					.setPackage("com.android.vending")
					.putExtra("sku", sku)
					.putExtra("developerPayload", developerPayload),
				PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>(), dataSignatures = new ArrayList<String>();
		try {
			for (int i = 0; i < purchases.size(); ++i) {
				if (type.equals(types.get(i)) && packageName.equals(new JSONObject(purchases.get(i)).optString("packageName"))) {
					data.add(purchases.get(i));
					dataSignatures.add(signatures.get(i));
				}
			}
		} catch (JSONException e) {
			return response(6);
		}
		Bundle bundle = response(0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", dataSignatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		try {
			for (int i = 0; i < purchases.size(); ++i) {
				if (purchaseToken.equals(new JSONObject(purchases.get(i)).optString("purchaseToken"))) {
					types.remove(i);
					purchases.remove(i);
					signatures.remove(i);
					return 0;
				}
			}
		} catch (JSONException e) {
			return 6;
		}
		return 8;
	}
}
