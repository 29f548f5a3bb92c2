/*
 * Receives the billing service binder, stores its interface on the owning BillingHandler, and
 * probes whether in-app and subscription purchases are supported. It reports the probe result
 * through onSupportChecked, and any throw, including one from that callback, goes to onSetupError.
 */
package com.gartera.android.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

class BillingConnection implements ServiceConnection {
    BillingConnection(BillingHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // Both flags are cleared first, so a throw from either probe leaves them false rather
            // than stale.
            owner.inAppSupported = owner.subsSupported = false;
            owner.service = IInAppBillingService.Stub.asInterface(service);

            int response = owner.service.isBillingSupported(3, owner.getPackageName(), "inapp");
            owner.inAppSupported = response == 0;

            response = owner.service.isBillingSupported(3, owner.getPackageName(), "subs");
            owner.subsSupported = response == 0;

            owner.onSupportChecked(owner.inAppSupported, owner.subsSupported);
        } catch (Throwable error) {
            Log.w("BillingHandler", "Failed support test", error);
            owner.onSetupError(error);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Once service is null, worker calls and startBuyItem throw and report failure through
        // their error callbacks instead of using a dead binder.
        owner.service = null;
    }

    private final BillingHandler owner;
}
