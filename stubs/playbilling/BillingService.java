// Stands in for the Play Store's in-app billing service interface: the plain protocol between the
// billing client stand-in and the Play Store stand-in, found on the bound binder with
// queryLocalInterface(DESCRIPTOR) (same process). Bundles carry RESPONSE_CODE, DEBUG_MESSAGE and,
// by call, DETAILS_LIST (product JSON), INAPP_PURCHASE_DATA_LIST + INAPP_DATA_SIGNATURE_LIST
// (purchase JSON and signatures) or BUY_INTENT (a PendingIntent).
package playbilling;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;

public interface BillingService extends IInterface {

    String DESCRIPTOR = "playbilling.BillingService";

    /** 0 when this API version is supported for the product type, else BILLING_UNAVAILABLE (3). */
    int isBillingSupported(int apiVersion, String type);

    Bundle getProductDetails(String type, List<String> productIds);

    /** extras: null for the plain buy intent. */
    Bundle getBuyIntent(int apiVersion, String packageName, String productId, String type, Bundle extras);

    Bundle getPurchases(String type);

    Bundle getPurchaseHistory(String type);

    /** A response code. */
    int consume(String purchaseToken);

    /** A response code. */
    int acknowledge(String purchaseToken);
}
