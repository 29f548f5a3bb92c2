/*
 * Front end for the in-app billing service. bind starts the connection, and BillingConnection
 * fills in service and the support flags. Request methods queue BillingMessages on a worker
 * Handler that runs on one background looper shared by all instances. The worker makes the
 * blocking service call and posts the message back here, where handleMessage parses the result and
 * calls the matching on* callback on the thread that created this handler. Purchases start in
 * startBuyItem and return through handleActivityResult, which the hosting Activity must forward.
 */
package com.gartera.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHandler extends Handler {
    private final Context context;
    private boolean bound;
    private WorkerHandler workerHandler;
    /**
     * Set and cleared by BillingConnection and unbind, and null until the service connects.
     */
    IInAppBillingService service;
    /**
     * Written by BillingConnection from the two isBillingSupported probes; unbind resets both
     * flags to false.
     */
    boolean inAppSupported;
    boolean subsSupported;
    private final ServiceConnection connection = new BillingConnection(this);
    /**
     * Request code for the purchase activity; zero or below makes startBuyItem fail and
     * handleActivityResult ignore every result.
     */
    private int requestCode;
    /**
     * One looper shared by every BillingHandler, created lazily under the class lock so concurrent
     * constructors start a single worker thread.
     */
    private static Looper looper = null;

    /**
     * Must run on a thread with a Looper, since the implicit Handler constructor binds replies to
     * it; purchases also need context to be an Activity.
     */
    public BillingHandler(Context context, int requestCode) {
        this.context = context;
        this.requestCode = requestCode;

        synchronized (BillingHandler.class) {
            if (looper == null) {
                HandlerThread thread = new HandlerThread("BillingWorker");
                thread.start();
                looper = thread.getLooper();
            }
        }

        this.workerHandler = new WorkerHandler(this, looper);
    }

    /**
     * A missing RESPONSE_CODE counts as 0; Integer or Long values are narrowed with intValue, and
     * any other type is rejected.
     */
    private static int getResponseCode(Bundle bundle) {
        Object resp = bundle.get("RESPONSE_CODE");
        if (resp == null)
            return 0;
        if (!(resp instanceof Number))
            throw new IllegalArgumentException("RESPONSE_CODE");
        return ((Number) resp).intValue();
    }

    String getPackageName() {
        return context.getPackageName();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Accepts every pair here, and SignedBillingHandler overrides it with RSA verification; it is
     * called for single purchases and for each entry of a purchases page.
     */
    protected boolean verifySignature(String data, String signature) {
        return true;
    }

    /**
     * Starts at the first page: args are {type, null}, and the null is the continuation token that
     * the worker passes to getPurchases.
     */
    public final void requestPurchases(String type) {
        workerHandler.sendMessage(workerHandler.obtainMessage(MSG_GET_PURCHASES, new BillingMessage(this, null, type, null)));
    }

    /**
     * The ids travel under ITEM_ID_LIST in a Bundle in args[1]; the reply arrives through
     * onSkuDetails or onSkuDetailsFailed with the same type.
     */
    public final void requestSkuDetails(String type, ArrayList<String> skuIds) {
        Bundle skus = new Bundle();
        skus.putStringArrayList("ITEM_ID_LIST", skuIds);
        workerHandler.sendMessage(workerHandler.obtainMessage(MSG_GET_SKU_DETAILS, new BillingMessage(this, null, type, skus)));
    }

    public final void consumePurchase(String purchaseToken) {
        // Runs the consume call on the worker; its integer reply is routed to onBuyItem or
        // onBuyItemFailed, with the token as their first argument.
        workerHandler.sendMessage(workerHandler.obtainMessage(MSG_BUY_ITEM, new BillingMessage(this, null, purchaseToken)));
    }

    /**
     * Requires productId, type, price, title and description; getString throws JSONException if
     * any is absent, and handleMessage reports that as a sku-details failure.
     */
    protected SkuDetails parseSkuDetails(String response) throws JSONException {
        if (response == null)
            throw new NullPointerException("response");

        JSONObject data = new JSONObject(response);
        SkuDetails skuData = new SkuDetails();
        skuData.productId = data.getString("productId");
        skuData.type = data.getString("type");
        skuData.price = data.getString("price");
        skuData.title = data.getString("title");
        skuData.description = data.getString("description");
        return skuData;
    }

    /**
     * Every listed key is required, so one missing field fails the whole purchase or page through
     * the caller's error path.
     */
    protected PurchaseData parsePurchaseData(String response) throws JSONException {
        if (response == null)
            throw new NullPointerException("response");

        JSONObject data = new JSONObject(response);
        PurchaseData purchaseData = new PurchaseData();
        purchaseData.orderId = data.getString("orderId");
        purchaseData.packageName = data.getString("packageName");
        purchaseData.productId = data.getString("productId");
        purchaseData.purchaseTime = data.getLong("purchaseTime");
        purchaseData.purchaseState = data.getInt("purchaseState");
        purchaseData.developerPayload = data.getString("developerPayload");
        purchaseData.purchaseToken = data.getString("purchaseToken");
        return purchaseData;
    }

    public final void buyItem(String type, String skuId) {
        final String developerPayload;
        // The payload is the app's versionCode, a bar, and 16 random UUID bytes in URL-safe Base64
        // without padding; for example, versionCode 7 gives "7|" followed by 22 characters.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outputBytes);

            UUID guid = UUID.randomUUID();
            output.writeLong(guid.getMostSignificantBits());
            output.writeLong(guid.getLeastSignificantBits());

            output.close();

            // Build the developer payload string
            developerPayload = String.valueOf(packageInfo.versionCode) + "|" + Base64.encodeToString(outputBytes.toByteArray(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        } catch (IOException error) {
            // Both are rethrown unchecked before any callback is involved, so they reach buyItem's
            // caller directly.
            throw new RuntimeException(error);
        } catch (PackageManager.NameNotFoundException error) {
            throw new RuntimeException(error);
        }

        startBuyItem(type, skuId, developerPayload);
    }

    public final void startBuyItem(String type, String skuId, String developerPayload) {
        try {
            // The checks run inside the try so every failure, including a null service, reaches
            // onActivityError; success is reported later through handleActivityResult.
            if (!(context instanceof Activity))
                throw new BillingException(5, "context must be an Activity when using startBuyItem");
            if (requestCode <= 0)
                throw new BillingException(5, "requestCode must be >= 0 when using startBuyItem");

            // Subscriptions are refused up front when the connection probe found them unsupported;
            // in-app support is not checked here.
            if ("subs".equals(type) && !subsSupported)
                throw new BillingException(4);

            Bundle bundle = service.getBuyIntent(3, getPackageName(), skuId, type, developerPayload);

            int response = getResponseCode(bundle);
            if (response != 0)
                throw new BillingException(response);

            // BUY_INTENT is launched with requestCode so that handleActivityResult can match the
            // result.
            PendingIntent buyIntentPI = (PendingIntent) bundle.getParcelable("BUY_INTENT");

            ((Activity) context).startIntentSenderForResult(buyIntentPI.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Throwable error) {
            Log.w("BillingHandler", "Failed buy intent", error);
            onActivityError(error);
        }
    }

    public final boolean handleActivityResult(int requestCodeIn, int activityResult, Intent intent) {
        // Returns false only when the result is not ours, letting the Activity pass it on; every
        // matched result returns true, whether it succeeded or failed.
        if (requestCode <= 0 || requestCode != requestCodeIn)
            return false;

        PurchaseData purchase;
        try {
            // This is checked before the intent is read, so a cancelled purchase with no data
            // still goes to onActivityError.
            if (activityResult != Activity.RESULT_OK)
                throw new BillingException(1);

            int responseCode = getResponseCode(intent.getExtras());
            if (responseCode != 0)
                throw new BillingException(responseCode);

            String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
            // Verification runs on the raw JSON string as signed, before parsing.
            if (!verifySignature(purchaseData, dataSignature))
                throw new SignatureException("Invalid data signature");

            purchase = parsePurchaseData(purchaseData);
        } catch (Throwable error) {
            Log.w("BillingHandler", "Failed activity result", error);
            onActivityError(error);
            return true;
        }

        onPurchase(purchase);
        return true;
    }

    protected void onPurchase(PurchaseData purchaseData) {
    }

    protected void onPurchases(List<PurchaseData> purchaseDataList) {
    }

    /**
     * The default failure handlers rethrow, unchecked errors as they are and checked ones wrapped,
     * so an error is thrown on this handler's thread unless a subclass overrides them.
     */
    protected void onPurchasesError(Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void onSkuDetails(String type, List<SkuDetails> skuDetailsList) {
    }

    protected void onSkuDetailsFailed(String type, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    public final void bind() {
        // A second bind while bound does nothing, and bound is set only after bindService
        // succeeds, so a failed attempt can be retried.
        if (bound)
            return;

        try {
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            PackageManager pm = context.getPackageManager();
            // Fails early when no installed service answers the bind action; a refused bindService
            // reports the same setup error through onSetupError.
            List<ResolveInfo> services = pm.queryIntentServices(serviceIntent, 0);
            if (services == null || services.isEmpty())
                throw new BillingException(3);

            if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE))
                throw new BillingException(3);

            bound = true;
        } catch (Throwable error) {
            onSetupError(error);
        }
    }

    public void unbind() {
        // Flags and service are cleared even when not bound, so after unbind every request fails
        // until a new connection arrives.
        subsSupported = false;
        inAppSupported = false;
        service = null;

        if (!bound)
            return;

        context.unbindService(connection);
        bound = false;
    }

    public boolean isInAppSupported() {
        return inAppSupported;
    }

    protected void onBuyItem(String skuId) {
    }

    protected void onBuyItemFailed(String skuId, Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void onSupportChecked(boolean inApp, boolean subs) {
    }

    protected void onSetupError(Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    protected void onActivityError(Throwable error) {
        if (error instanceof RuntimeException)
            throw (RuntimeException) error;
        throw new RuntimeException(error);
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.obj is the BillingMessage the worker filled in; result is a Throwable when the
        // service call threw, otherwise the call's return value.
        BillingMessage billingMessage = (BillingMessage) msg.obj;
        switch (msg.what) {
        case MSG_GET_SKU_DETAILS:
            if (billingMessage.result instanceof Throwable) {
                onSkuDetailsFailed((String) billingMessage.args[0], (Throwable) billingMessage.result);
            } else {
                List<SkuDetails> skuDetailsList;
                try {
                    Bundle skuDetails = (Bundle) billingMessage.result;
                    int response = getResponseCode(skuDetails);
                    if (response != 0)
                        throw new BillingException(response);

                    List<String> skuResponses = skuDetails.getStringArrayList("DETAILS_LIST");
                    // A reply without DETAILS_LIST yields an empty list rather than a failure.
                    if (skuResponses != null) {
                        skuDetailsList = new ArrayList<SkuDetails>();
                        for (String thisResponse : skuResponses)
                            skuDetailsList.add(parseSkuDetails(thisResponse));
                    } else {
                        skuDetailsList = Collections.emptyList();
                    }
                } catch (Throwable error) {
                    Log.w("BillingHandler", "Failed getSkuDetails response", error);
                    onSkuDetailsFailed((String) billingMessage.args[0], error);
                    return;
                }

                onSkuDetails((String) billingMessage.args[0], skuDetailsList);
            }
            break;
        case MSG_GET_PURCHASES:
            if (billingMessage.result instanceof Throwable) {
                onPurchasesError((Throwable) billingMessage.result);
            } else {
                List<PurchaseData> purchaseDataList;
                try {
                    Bundle purchases = (Bundle) billingMessage.result;
                    // extra holds the purchases collected from earlier pages, and it is null on
                    // the first reply.
                    purchaseDataList = (List<PurchaseData>) billingMessage.extra;
                    if (purchaseDataList == null)
                        purchaseDataList = new ArrayList<PurchaseData>();

                    int response = getResponseCode(purchases);
                    if (response != 0)
                        throw new BillingException(response);

                    // Iterate over the purchase responses and their matching signatures
                    List<String> purchaseResponses = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    List<String> signatures = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // Signatures are matched to purchases by index; a null data list or a shorter
                    // signature list throws and goes to onPurchasesError, discarding the pages
                    // gathered so far.
                    for (int idx = 0, count = purchaseResponses.size(); idx < count; ++idx) {
                        String thisResponse = purchaseResponses.get(idx);
                        if (!verifySignature(thisResponse, signatures.get(idx)))
                            throw new SignatureException("Invalid data signature");

                        purchaseDataList.add(parsePurchaseData(thisResponse));
                    }

                    String continuationToken = purchases.getString("INAPP_CONTINUATION_TOKEN");
                    if (continuationToken != null) {
                        // More purchases remain; request the next page with the collected list
                        billingMessage.extra = purchaseDataList;
                        // The worker passes this token to getPurchases for the next page, and
                        // onPurchases runs once, after the last page, with every collected
                        // purchase.
                        billingMessage.args[1] = continuationToken;
                        workerHandler.sendMessage(workerHandler.obtainMessage(MSG_GET_PURCHASES, billingMessage));
                        return;
                    }
                } catch (Throwable error) {
                    Log.w("BillingHandler", "Failed getPurchases response", error);
                    onPurchasesError(error);
                    return;
                }

                onPurchases(purchaseDataList);
            }
            break;
        case MSG_BUY_ITEM:
            if (billingMessage.result instanceof Throwable) {
                onBuyItemFailed((String) billingMessage.args[0], (Throwable) billingMessage.result);
            } else {
                // The consume reply is an Integer response code; zero is success, and any other
                // code becomes a BillingException for onBuyItemFailed.
                int response = (Integer) billingMessage.result;
                if (response == 0) {
                    onBuyItem((String) billingMessage.args[0]);
                } else {
                    onBuyItemFailed((String) billingMessage.args[0], new BillingException(response));
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * These values must match the case labels in WorkerHandler, which routes on the same what
     * codes.
     */
    private static final int MSG_GET_SKU_DETAILS = 1;
    private static final int MSG_GET_PURCHASES = 2;
    private static final int MSG_BUY_ITEM = 3;
}
