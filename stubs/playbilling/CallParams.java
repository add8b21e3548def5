// Stand-in for the parameters of a Play Billing call: a consume or acknowledge carries the
// purchase token, a purchases or purchase-history query the product type.
package playbilling;

public final class CallParams {

    /** Which call the parameters are for, as the app's code numbers them. */
    public final int kind;
    public String purchaseToken;
    public String productType;

    public CallParams(int kind) {
        this.kind = kind;
    }
}
