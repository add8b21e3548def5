// Stands in for the Play Billing library's log event (an operation, its reason code and result).
package com.google.android.gms.internal.play_billing;

import billing.BillingResult;

public final class BillingLogEvent {

    public final int code;
    public final int op;
    public final BillingResult result;

    public BillingLogEvent(int code, int op, BillingResult result) {
        this.code = code;
        this.op = op;
        this.result = result;
    }

    @Override
    public String toString() {
        return "op " + op + ", reason " + code + ": " + result;
    }
}
