/*
 * Keeps an app's product ids, product details and purchase queries on top of a BillingClient. Ids
 * enter through addProductIds. setProductIds turns one id set into query params, updateProductInfo
 * fetches details into productDetailsMap, and getPurchases and consumeProduct read and consume
 * what the user owns. Most state is read from and written to the shared module in
 * StoreHolder.instance rather than this, so the sets, params and map line up only when the two are
 * the same object. Store work runs in coroutines through Checks.runBlocking, and the methods use
 * their return values directly.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.google.android.gms.internal.play_billing.BillingLogEvent;
import com.google.android.gms.internal.play_billing.BillingLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import org.json.JSONException;
import core.LazyValue;
import internal.Checks;
import billing.BillingClient;
import billing.BillingErrors;
import billing.BillingResponseCodes;
import billing.BillingResult;
import playbilling.BillingServiceConnection;
import playbilling.CallParams;
import playbilling.ConsumeResult;
import billing.ProductDetails;
import playbilling.ProductDetailsResult;
import playbilling.ProductParams;
import playbilling.ProductParamsBuilder;
import playbilling.PurchaseHistoryResult;
import playbilling.QueryProductParams;
import providers.Initializer;
import query.QueryParamsBuilder;

public final class BillingModule {

    /**
     * No method shown here assigns this; getBillingClient is the checked way to read it.
     */
    public BillingClient billingClient;
    /**
     * Bound to this module at construction; startConnection builds its own separate
     * PurchaseUpdateListener instead of using this one.
     */
    public final PurchaseUpdateListener listener;
    /**
     * Insertion-ordered and free of duplicates; addProductIds writes it and updateProductInfo
     * reads it on this instance, not through StoreHolder.instance.
     */
    public final LinkedHashSet subscriptionIds;
    public final LinkedHashSet inappIds;
    /**
     * Maps product id to ProductDetails and is filled by updateProductInfo; a later fetch for the
     * same id replaces the entry.
     */
    public final LinkedHashMap productDetailsMap;
    /**
     * Both params are rebuilt by setProductIds each time updateProductInfo queries their type.
     */
    public QueryProductParams inappParams;
    public QueryProductParams subsParams;
    /**
     * PurchaseUpdateListener falls back to this when an update carries no purchase, and sets it
     * back to null after every update.
     */
    public String pendingPurchaseId;

    public Context context;

    /**
     * Created once when the class loads, from Initializer.COROUTINE_KEY, and shared by all
     * instances.
     */
    public static final LazyValue coroutineKey;

    static {
        Initializer initializer = Initializer.COROUTINE_KEY;
        coroutineKey = new LazyValue(initializer);
    }

    public BillingModule() {
        this.listener = new PurchaseUpdateListener(this);
        this.subscriptionIds = new LinkedHashSet();
        this.inappIds = new LinkedHashSet();
        this.productDetailsMap = new LinkedHashMap();
    }

    /**
     * Builds the product query for one type from the registered ids. It is stored on the module
     * from StoreHolder.instance, not on any other instance. No ids gives an empty product
     * list.
     */
    public static void setProductIds(boolean isSubs) {

        Log.i("BillingModule", "setProductIDs");

        BillingModule module = StoreHolder.instance;

        LinkedHashSet ids;

        if (isSubs) {
            ids = module.subscriptionIds;
        } else {
            ids = module.inappIds;
        }

        LinkedHashSet linkedHashSet = ids;
        // Every id in the set gets the same type: true gives "subs" and false gives "inapp".
        String type = isSubs ? "subs" : "inapp";

        ArrayList productParams = new ArrayList();


        // One ProductParams per id, in insertion order; for ids {"a","b"} with isSubs false the
        // list holds (a, inapp) then (b, inapp).
        Iterator it = linkedHashSet.iterator();
        while (it.hasNext()) {

            String productId = (String) it.next();

            ProductParamsBuilder builder = new ProductParamsBuilder(0);

            String productTypeInString = type;
            if ("first_party".equals(type)) {

                throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
            }
            builder.productId = productId;
            builder.productType = productTypeInString;
            if (builder.productId == null) {

                throw new IllegalArgumentException("Product id must be provided.");
            }
            if (builder.productType == null) {

                throw new IllegalArgumentException("Product type must be provided.");
            }
            productParams.add(new ProductParams(builder));
        }


        // Only the params of the requested type are replaced; the other type's params stay as they
        // were.
        if (isSubs) {
            BillingModule subsModule = StoreHolder.instance;

            QueryParamsBuilder paramsBuilder = new QueryParamsBuilder((androidx.activity.f_2) null);
            paramsBuilder.setProductList(productParams);

            QueryProductParams qParams = new QueryProductParams(paramsBuilder);

            subsModule.subsParams = qParams;
        } else {
            BillingModule inappModule = StoreHolder.instance;

            QueryParamsBuilder paramsBuilder = new QueryParamsBuilder((androidx.activity.f_2) null);
            paramsBuilder.setProductList(productParams);

            QueryProductParams qParams = new QueryProductParams(paramsBuilder);

            inappModule.inappParams = qParams;
        }
    }

    /**
     * An id counts as a subscription when isSubscription is true or it starts with "sub_". With
     * isSubscription false, "sub_gold" goes to subscriptionIds and "gold" to the in-app set. An
     * empty array adds nothing but still runs the fetch when asked.
     */
    public void addProductIds(String[] productIDs, boolean isSubscription, boolean fetchProductDetails) {
        
        Checks.checkNotNullParameter(productIDs, "productIds");

        int length = productIDs.length;

        int i = 0;
        while (i < length) {

            String productID = productIDs[i];

            // A null element is rejected here, after the earlier elements were already stored and
            // loaded.
            Checks.checkNotNullParameter(productID, "productId");

            Log.d("BillingModule", "addProductId called");

            Log.d("BillingModule", "product_id: ".concat(productID));
            Log.d("BillingModule", "isSubscription: ".concat(String.valueOf(isSubscription)));

            String message;

            if (isSubscription || productID.startsWith("sub_")) {

                LinkedHashSet linkedHashSet = this.subscriptionIds;
                // A duplicate is only logged, so repeating the same ids leaves the set unchanged.
                if (linkedHashSet.contains(productID)) {
                    message = "Subscription " + productID + " already present";
                } else {
                    linkedHashSet.add(productID);
                    message = "Added subscription ".concat(productID);
                }

                Log.d("BillingModule", message);
            } else {
                // In-app ids go to the module from StoreHolder.instance, while subscription
                // ids go to this instance. They match only when this is that module.
                if (StoreHolder.instance.inappIds.contains(productID)) {
                    message = "Product " + productID + " already present";
                } else {
                    StoreHolder.instance.inappIds.add(productID);
                    message = "Added product ".concat(productID);
                }

                Log.d("BillingModule", message);

            }

            // Runs once per id, including ids that were already present, before the next id is
            // handled.
            Checks.runBlocking(new LoadStoreContinuation(this, null));

            i++;
        }

        // The details fetch runs once after all ids, not once per id.
        if (fetchProductDetails) {
            Checks.runBlocking(new FetchStoreContinuation(this, null));
        }
    }

    /**
     * Only ids in the in-app set of StoreHolder.instance qualify; subscription ids and unknown ids
     * are logged and left alone.
     */
    public final void consumeProduct(String productId) {

        Checks.checkNotNullParameter(productId, "productId");

        Log.d("BillingModule", "consumeProduct (product id)");

        // toSet makes a copy of the set, used both for the log and for the membership test.
        Log.d("BillingModule", "All of the product IDs: " + CollectionsKt.toSet(StoreHolder.instance.inappIds));

        if (CollectionsKt.toSet(StoreHolder.instance.inappIds).contains(productId)) {
            // getPurchases(false) runs a fresh history query and keys each purchase by its first
            // product id, so a purchase covering several products is found only under its first
            // one.
            Purchase purchase = (Purchase) getPurchases(false).get(productId);

            if (purchase != null) {

                String purchaseToken = purchase.getPurchaseToken();
                // A purchase without a token ends the consume with an exception rather than
                // sending an empty token.
                if (purchaseToken == null) throw new IllegalArgumentException("Purchase token must be set");

                CallParams consumeParams = new CallParams(4);
                consumeParams.purchaseToken = purchaseToken;

                ConsumeResult result = (ConsumeResult) Checks.runBlocking(new ConsumeProductCoroutine(this, consumeParams, null));
                // Only the debug message is logged; the consume's response code is not checked, so
                // a failed consume raises nothing here.
                Log.d("BillingModule", "Consume result: " + result.billingResult.debugMessage);

            } else {
                Log.e("BillingModule", "No consumable purchase found for ".concat(productId));
            }
        } else {
            Log.e("BillingModule", "No " + productId + " found in the list of products");
        }
    }

    /**
     * When billingClient was never assigned, the property name goes to
     * Checks.throwUninitializedPropertyAccessException instead of a client being returned.
     */
    public final BillingClient getBillingClient() {
        BillingClient billingClient = this.billingClient;
        if (billingClient != null) {
            return billingClient;
        }
        Checks.throwUninitializedPropertyAccessException("billingClient");
        return null;
    }

    /**
     * Builds a map from first product id to Purchase, in the order the store lists them; a
     * non-zero response or a null list gives an empty map. Subscriptions come from a purchases
     * query, while in-app entries come from purchase history.
     */
    public final LinkedHashMap getPurchases(boolean isSubscription) {

        Log.d("BillingModule", "getPurchasesInfo");

        LinkedHashMap purchases = new LinkedHashMap();
        BillingResult billingResult;

        if (isSubscription) {
            CallParams subsQueryParams = new CallParams(7);
            subsQueryParams.productType = "subs";

            // The value is a Pair of BillingResult and purchase list, unpacked in that order
            // below.
            Pair purchaseResult = (Pair) Checks.runBlocking(new QueryPurchasesCoroutine(this, subsQueryParams, null));

            billingResult = (BillingResult) purchaseResult.getFirst();
            List purchasesList = (List) purchaseResult.getSecond();

            // Code 0 is success; any other code falls through to the error log at the end and
            // returns the empty map.
            if (billingResult.responseCode == 0) {

                Log.d("BillingModule", "Succesful communication with the store.");

                Iterator it = purchasesList.iterator();
                while (it.hasNext()) {
                    Purchase purchase = (Purchase) it.next();
                    
                    Log.i("BillingModule", "PURCHASE: ID = " + CollectionsKt.first(purchase.getProducts()) + ", time = " + purchase.getPurchaseTime());

                    Object key = CollectionsKt.first(purchase.getProducts());

                    Checks.checkNotNullExpressionValue(key, "purchase.products.first()");

                    // put overwrites, so two purchases whose first product is "gold" leave only
                    // the later one.
                    purchases.put(key, purchase);
                }
                return purchases;
            }

        } else {

            CallParams inAppQueryParams = new CallParams(5);
            inAppQueryParams.productType = "inapp";


            PurchaseHistoryResult purchaseHistoryResult = (PurchaseHistoryResult) Checks.runBlocking(new PurchaseHistoryCoroutine(this, inAppQueryParams, null));
            billingResult = purchaseHistoryResult.billingResult;

            if (billingResult.responseCode == 0) {

                List list = purchaseHistoryResult.purchaseHistoryRecordList;

                // A successful response with a null history list returns the empty map.
                if (list != null) {
                    
                    Iterator it = list.iterator();
                    
                    while (it.hasNext()) {
                        Object key2 = it.next();
                        PurchaseHistoryRecord purchaseRecord = (PurchaseHistoryRecord) key2;
                        
                        Log.i("BillingModule", "PURCHASE: ID = " + CollectionsKt.first(purchaseRecord.getProducts()) + ", time = " + purchaseRecord.getPurchaseTime());
                        try {
                        Log.i("BillingModule", "toString: " + new Purchase(purchaseRecord.getOriginalJson(), purchaseRecord.getSignature()));
                        Object key = CollectionsKt.first(purchaseRecord.getProducts());

                        Checks.checkNotNullExpressionValue(key, "purchaseRecord.products.first()");
                        
                        // Each history record becomes a Purchase rebuilt from its original JSON
                        // and signature, built again rather than reusing the one logged above.
                        purchases.put(key, new Purchase(purchaseRecord.getOriginalJson(), purchaseRecord.getSignature()));
                        } catch (JSONException e) {
                            // The record was parsed from the same JSON, so this does not happen.
                            throw new IllegalStateException(e);
                        }
                    }

                    return purchases;
                }

                return purchases;
            }

        }

        // Reached only when the response code is not 0, for either type.
        Log.e("BillingModule", "Problem getting purchases: " + billingResult.debugMessage);

        return purchases;
    }

    /**
     * Every outcome known right away goes to onBillingSetupFinished of a fresh
     * PurchaseUpdateListener. A successful bind returns without reporting anything here.
     */
    public final void startConnection() {

        Log.d("BillingModule", "Start connection to Google Play...");

        BillingClient client = getBillingClient();
        final PurchaseUpdateListener listener = new PurchaseUpdateListener(this);

        // A client that is already ready is reported as OK without binding again.
        if (client.isReady()) {
            BillingLogger.info("BillingClient", "Service connection is valid. No need to re-initialize.");
            client.logSuccess(BillingErrors.successEvent(6));
            listener.onBillingSetupFinished(BillingResponseCodes.OK);
        } else {
            // Per the logs below, state 1 means a connect is under way and 3 means closed; both
            // return early without changing the state.
            int i = client.connectionState;
            // This is the code for the failure log event. If the first resolved entry has a null
            // serviceInfo, every assignment below is skipped and this value of 1 stays.
            int errorCode = 1;
            BillingResult result;
            BillingLogEvent logEvent;

            if (i == 1) {
                BillingLogger.warn("BillingClient", "Client is already in the process of connecting to billing service.");
                result = BillingResponseCodes.ALREADY_CONNECTING;

                logEvent = BillingErrors.failureEvent(37, 6, result);

                client.logFailure(logEvent);
                listener.onBillingSetupFinished(result);
                return;
            }

            if (i == 3) {

                BillingLogger.warn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                result = BillingResponseCodes.CLIENT_CLOSED;

                logEvent = BillingErrors.failureEvent(38, 6, result);

                client.logFailure(logEvent);
                listener.onBillingSetupFinished(result);
                return;
            }

            // The state is set to connecting before the bind, so a second call made meanwhile
            // takes the early return above.
            client.connectionState = 1;
            BillingLogger.info("BillingClient", "Starting in-app billing setup.");
            // The connection is stored on the client before binding because bindService is handed
            // it.
            client.serviceConnection = new BillingServiceConnection(client, listener);
            final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");

            intent.setPackage("com.android.vending");

            // Only the first service that resolves for the bind intent is considered.
            final List<ResolveInfo> queryIntentServices = client.context.getPackageManager().queryIntentServices(intent, 0);

            if (queryIntentServices != null && !queryIntentServices.isEmpty()) {

                final ServiceInfo serviceInfo = queryIntentServices.get(0).serviceInfo;

                if (serviceInfo != null) {

                    final String packageName = serviceInfo.packageName;
                    final String name = serviceInfo.name;

                    // The service must belong to the Play Store package and have a class name, or
                    // no bind is attempted.
                    if ("com.android.vending".equals(packageName) && name != null) {
                        final ComponentName componentName = new ComponentName(packageName, name);
                        final Intent intent2 = new Intent(intent);
                        intent2.setComponent(componentName);
                        intent2.putExtra("playBillingLibraryVersion", client.libraryVersion);

                        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is
                        // not running.
                        if (client.context.bindService(intent2, client.serviceConnection, 1)) {
                            BillingLogger.info("BillingClient", "Service was bonded successfully.");
                            return;
                        }
                        else {
                            BillingLogger.warn("BillingClient", "Connection to Billing service is blocked.");
                            errorCode = 39;
                        }
                    }
                    else {
                        BillingLogger.warn("BillingClient", "The device doesn't have valid Play Store.");
                        errorCode = 40;
                    }
                }
            }
            else {
                errorCode = 41;
            }

            // Every failure path resets the state to 0, which lets a later call get past the early
            // returns. Each path reports BILLING_UNAVAILABLE whatever the specific cause.
            client.connectionState = 0;
            BillingLogger.info("BillingClient", "Billing service unavailable on device.");
            result = BillingResponseCodes.BILLING_UNAVAILABLE;

            logEvent = BillingErrors.failureEvent(errorCode, 6, result);

            client.logFailure(logEvent);
            listener.onBillingSetupFinished(result);
        }

    }

    /**
     * Fetches details for subscription ids, then in-app ids, merging them into the map on
     * StoreHolder.instance keyed by product id. Entries are overwritten, never removed.
     */
    public final LinkedHashMap updateProductInfo() {

        Log.d("BillingModule", "updateProductInfo");

        // This holder is shared by both detail coroutines. Each is expected to leave a
        // ProductDetailsResult in element, which is read as soon as runBlocking returns.
        Ref.ObjectRef productDetailsResult = new Ref.ObjectRef();

        // Subscription ids are read from this instance, while the in-app step below reads
        // StoreHolder.instance.
        LinkedHashSet linkedHashSet = this.subscriptionIds;

        Log.d("BillingModule", "subscriptionIDs: " + linkedHashSet);

        if (linkedHashSet.size() > 0) {

            // Params are rebuilt from the current ids just before each query, so ids added since
            // the last call are included.
            setProductIds(true);

            Checks.runBlocking(new SubscriptionDetailsCoroutine(productDetailsResult, this, null));

            Log.i("BillingModule", "Received ProductDetailsResponse for subscriptions");

            Log.i("BillingModule", "billingResult: " + ((ProductDetailsResult) productDetailsResult.element).billingResult);

            ProductDetailsResult productDetails = (ProductDetailsResult) productDetailsResult.element;
            BillingResult billingResult = productDetails.billingResult;

            // On a non-zero code the subscription details are left unchanged and the in-app step
            // still runs.
            if (billingResult.responseCode == 0) {

                Object detailsList = productDetails.productDetailsList;

                // A success with a null list is rejected by Checks.checkNotNull rather than
                // treated as empty.
                Checks.checkNotNull(detailsList);

                Iterator it = ((List) detailsList).iterator();
                
                while (it.hasNext()) {
                    Object key = it.next();
                    ProductDetails productDetail = (ProductDetails) key;

                    Map detailsMap = StoreHolder.instance.productDetailsMap;

                    String productID = productDetail.productId;

                    Checks.checkNotNullExpressionValue(productID, "element.productId");

                    detailsMap.put(productID, productDetail);
                }

            }

        }

        Log.d("BillingModule", "inappIDs: " + StoreHolder.instance.inappIds);

        if (StoreHolder.instance.inappIds.size() > 0) {

            Log.d("BillingModule", "inappIDs.size: " + StoreHolder.instance.inappIds.size());

            setProductIds(false);

            Checks.runBlocking(new InappDetailsCoroutine(productDetailsResult, this, null));


            ProductDetailsResult productDetails = (ProductDetailsResult) productDetailsResult.element;
            BillingResult billingResult = productDetails.billingResult;

            // A failed in-app query changes nothing, and unlike the subscription step its billing
            // result is not logged.
            if (billingResult.responseCode == 0) {

                Object detailsList = productDetails.productDetailsList;
                Checks.checkNotNull(detailsList);

                Iterator it = ((List) detailsList).iterator();

                while (it.hasNext()) {
                    Object key = it.next();
                    ProductDetails productDetail = (ProductDetails) key;

                    Map detailsMap = StoreHolder.instance.productDetailsMap;

                    String key2 = productDetail.productId;

                    Checks.checkNotNullExpressionValue(key2, "element.productId");

                    detailsMap.put(key2, productDetail);
                }
            }
        }

        // The live shared map is returned, not a copy, so later updates show through it.
        return StoreHolder.instance.productDetailsMap;
    }
}
