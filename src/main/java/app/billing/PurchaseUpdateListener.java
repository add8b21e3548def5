/*
 * Receives billing setup and purchase-update callbacks for a BillingModule, and only logs the
 * setup results. For a purchase update it settles the first purchase: it consumes the purchase
 * when its product is an in-app id and acknowledges it when it is not yet acknowledged. It then
 * reports the outcome to the page by loading a callbackFromAndroid PURCHASE_EVENT script into the
 * WebView of ModuleHolder.instance. Ids and the pending id come from StoreHolder.instance, while
 * consume and acknowledge run against the module given at construction.
 */
package app.billing;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONObject;

import kotlin.collections.CollectionsKt;
import core.LazyValue;
import internal.Checks;
import billing.BillingResult;
import playbilling.BillingClientStateListener;
import playbilling.CallParams;
import playbilling.PurchasesUpdatedListener;
import playbilling.ConsumeResult;

public final class PurchaseUpdateListener implements BillingClientStateListener, PurchasesUpdatedListener {

    public final BillingModule billingModule;

    public PurchaseUpdateListener(final BillingModule billingModule) {
        this.billingModule = billingModule;
    }

    /**
     * Code 0 counts as connected. Any other code is logged with its value appended, for example
     * "Response Code3".
     */
    public void onBillingSetupFinished(BillingResult billingResult) {
        Checks.checkNotNullParameter(billingResult, "billingResult");
        if (billingResult.responseCode == 0) {
            billingModule.getClass();
            Log.i("BillingModule", "Connection successful");
        } else {
            billingModule.getClass();
            Log.i("BillingModule", "Connection FAILED");
            StringBuilder sb = new StringBuilder("Response Code");
            sb.append(billingResult.responseCode);
            Log.i("BillingModule", sb.toString());
        }
    }

    /**
     * Only the first purchase in the list is handled; an empty but non-null list makes
     * CollectionsKt.first throw.
     */
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        Checks.checkNotNullParameter(billingResult, "billingResult");
        billingModule.getClass();
        Log.d("BillingModule", "onPurchasesUpdated");
        Purchase purchase;
        if (purchases != null) {
            purchase = (Purchase) CollectionsKt.first(purchases);
        } else {
            purchase = null;
        }
        Log.d("BillingModule", "is Purchase null? " + (purchase == null));


        String productId;
        if (purchase != null) {
            // The purchase's first product names it, and other products in the same purchase are
            // ignored.
            productId = CollectionsKt.first(purchase.getProducts());
        } else {
            // With no purchase, the product id falls back to pendingPurchaseId on the module from
            // StoreHolder.instance, so cancel and error events can still name the product.
            LazyValue key = BillingModule.coroutineKey;
            Log.d("BillingModule", "List of purchases was null. Last purchase was " + StoreHolder.instance.pendingPurchaseId);
            productId = StoreHolder.instance.pendingPurchaseId;
        }

        int billingResponseCode = billingResult.responseCode;
        // Code 0 reports succeded even when no purchase came with it. Consume and acknowledge run
        // first for any purchase that did come.
        if (billingResponseCode == 0) {
            Log.d("BillingModule", "Billing Result is OK");

            if (purchase != null) {
                Log.d("BillingModule", "Purchase: " + purchase);

                LazyValue key = BillingModule.coroutineKey;

                // Consume is tried only for in-app ids; subscription purchases go straight to the
                // acknowledgement check.
                if (StoreHolder.instance.inappIds.contains(productId)) {
                    Log.d("BillingModule", "Product is INAPP");

                    Log.d("BillingModule", "consumeProduct (purchase)");

                    ConsumeResult result = null;
                    if (StoreHolder.instance.inappIds.contains(CollectionsKt.first(purchase.getProducts()))) {
                        String purchaseToken = purchase.getPurchaseToken();
                        if (purchaseToken == null)
                            throw new IllegalArgumentException("Purchase token must be set");

                        CallParams consumeParams = new CallParams(4);
                        consumeParams.purchaseToken = purchaseToken;

                        BillingModule module = billingModule;

                        
                        result = (ConsumeResult) Checks.runBlocking(new ConsumePurchaseCoroutine(module, consumeParams, null));
                    }


                    // A null result means the consume never ran, and it is logged as a failure for
                    // the product.
                    String output = "";
                    if (result != null) {
                        if (result.billingResult.responseCode == 0) {
                            output = "Consume succesful";
                        } else {
                            output = "Consume result: " + result.billingResult.debugMessage;
                        }
                    } else {
                        output = "Consume of the product " + productId + " failed.";
                    }

                    Log.d("BillingModule", output);

                }

                Log.d("BillingModule", "Is purchase aknowledged? " + purchase.isAcknowledged());

                // Acknowledging runs after any consume, for every purchase the store marks
                // unacknowledged, in-app or subscription.
                if (!purchase.isAcknowledged()) {


                    Log.d("BillingModule", "Purchase not acknowledged. Acknowledging purchase...");


                    BillingModule module2 = billingModule;


                    
                    BillingResult acknowledgeBillingResult = (BillingResult) Checks.runBlocking(new AcknowledgePurchaseCoroutine(module2, purchase, null));

                    Log.d("BillingModule", acknowledgeBillingResult.responseCode == 0 ? "Acknowledge success" : "Acknowledge failed: " + acknowledgeBillingResult.debugMessage);



                }


            }
            // JSONObject.quote makes the id a JavaScript string literal; a null id becomes "null"
            // through String.valueOf and is sent as that string.
            String message = "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"succeded\", storeId: " + JSONObject.quote(String.valueOf(productId)) + " });";
            ModuleHolder.instance.getWebView().loadUrl(message);
        } else if (billingResponseCode == 1) {
            Log.d("BillingModule", "onPurchasesUpdated: User canceled the purchase");

            String message = "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"canceled\", storeId: " + JSONObject.quote(String.valueOf(productId)) + " });";
            ModuleHolder.instance.getWebView().loadUrl(message);
        } else if (billingResponseCode == 7) {
            Log.d("BillingModule", "onPurchasesUpdated: The user already owns this item");

            String message = "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"error\", storeId: " + JSONObject.quote(String.valueOf(productId)) + " });";
            ModuleHolder.instance.getWebView().loadUrl(message);
        } else if (billingResponseCode == 5) {
            Log.e("BillingModule", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
            String message = "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"error\", storeId: " + JSONObject.quote(String.valueOf(productId)) + " });";
            ModuleHolder.instance.getWebView().loadUrl(message);
        } else {
            Log.d("BillingModule", "BillingResult [" + billingResult.responseCode + "]: " + billingResult.debugMessage);
            String message = "javascript:callbackFromAndroid(\"PURCHASE_EVENT\", { result: \"error\", storeId: " + JSONObject.quote(String.valueOf(productId)) + " });";
            ModuleHolder.instance.getWebView().loadUrl(message);
        }

        LazyValue key = BillingModule.coroutineKey;
        // Cleared after every outcome, so a later update with no purchase cannot reuse this
        // product id.
        StoreHolder.instance.pendingPurchaseId = null;

    }

}
