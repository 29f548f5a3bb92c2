/*
 * Carries a request to the worker and back: args are inputs, result is the reply or a Throwable,
 * and extra is carried state.
 */
package com.gartera.android.billing;

import android.os.Handler;

final class BillingMessage {
    public final Handler handler;
    public Object result;
    public Object extra;
    public Object[] args;

    public BillingMessage(Handler handler, Object extra, Object... args) {
        this.handler = handler;
        this.extra = extra;
        this.args = args;
    }
}
