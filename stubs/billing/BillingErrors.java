// Stands in for the Play Billing library's factory of its log events (success or failure of an
// operation, with the library's internal reason code).
package billing;

import com.google.android.gms.internal.play_billing.j2_2;

public final class BillingErrors {

    private BillingErrors() {
    }

    public static j2_2 successEvent(int op) {
        return new j2_2(0, op, BillingResponseCodes.OK);
    }

    public static j2_2 failureEvent(int code, int op, BillingResult result) {
        return new j2_2(code, op, result);
    }

    public static j2_2 create(int code, int op, BillingResult result) {
        return failureEvent(code, op, result);
    }
}
