// Stands in for the Play Billing library's answer to a listener whose call timed out:
// 5 = purchase history, 4 = purchases, 8 = acknowledge; the result is SERVICE_TIMEOUT.
package playbilling;

import billing.BillingClient;
import billing.BillingResponseCodes;

public final class TimeoutAnswer implements Runnable {

    private final Object listener;

    public TimeoutAnswer(BillingClient client, Object listener, int call) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ServiceCall.answer(listener, BillingResponseCodes.TIMEOUT, null);
    }
}
