/*
 * Runs billing service calls on the shared background looper given by BillingHandler, then posts
 * each BillingMessage back to the handler it names with the same what code. Codes 1, 2 and 3 match
 * BillingHandler's message constants, and each case reads the args layout set by BillingHandler's
 * request methods.
 */
package com.gartera.android.billing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
class WorkerHandler extends Handler {
    final BillingHandler owner;

    public WorkerHandler(BillingHandler owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        BillingMessage billingMessage = (BillingMessage) msg.obj;
        try {
            switch (msg.what) {
            case 1:
                billingMessage.result = owner.service.getSkuDetails(3, owner.getPackageName(), (String) billingMessage.args[0], (Bundle) billingMessage.args[1]);
                break;
            case 2:
                billingMessage.result = owner.service.getPurchases(3, owner.getPackageName(), (String) billingMessage.args[0], (String) billingMessage.args[1]);
                break;
            case 3:
                billingMessage.result = owner.service.consumePurchase(3, owner.getPackageName(), (String) billingMessage.args[0]);
                break;
            }
        } catch (Throwable error) {
            // Any failure, including a null service before binding completes, is stored as the
            // result, so the requesting thread reports it through its failure callback.
            billingMessage.result = error;
        }

        // Post the result back to the requesting thread
        billingMessage.handler.obtainMessage(msg.what, billingMessage).sendToTarget();
    }
}
