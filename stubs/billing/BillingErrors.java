// Stands in for the Play Billing library's factory of its log events (success or failure of an
// operation, with the library's internal reason code).
package billing;

import com.google.android.gms.internal.play_billing.BillingLogEvent;

public final class BillingErrors {

    private BillingErrors() {
    }

    public static BillingLogEvent successEvent(int op) {
        return new BillingLogEvent(0, op, BillingResponseCodes.OK);
    }

    public static BillingLogEvent failureEvent(int code, int op, BillingResult result) {
        return new BillingLogEvent(code, op, result);
    }

    public static BillingLogEvent create(int code, int op, BillingResult result) {
        return failureEvent(code, op, result);
    }
}
