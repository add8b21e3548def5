package app.billing;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import billing.BillingClient;
import billing.BillingErrors;
import billing.BillingFlowParams;
import billing.BillingResponseCodes;
import billing.BillingResult;
import billing.LaunchTask;
import billing.LegacyLaunchTask;
import billing.OneTimePurchaseOfferDetails;
import billing.PendingPurchaseFlags;
import billing.PricingPhase;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.SubscriptionOfferDetails;
import kotlin.collections.CollectionsKt;
import compat.ActionRunnable;
import compat.SubscriptionUpdateParams;
import content.PathStrategy;
import content.Permissions;
import content.SharedFileProvider;
import kotlinx.coroutines.Dispatchers;
import review.PlayCoreLogger;
import review.ReviewClient;
import review.StoreUnavailableError;
import internal.Checks;
import kotlin.jvm.internal.Ref;
import service.ServiceConnector;
import service.ServiceRequest;
import support.ValueHolder;
import tasks.ResultTask;
import tasks.TaskCompletion;
import web.WebHelper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.BillingLogEvent;
import com.google.android.gms.internal.play_billing.BillingLogger;
import com.brarenor.elementary.MainActivity;
import com.brarenor.elementary.R;

import java.io.File;
import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class WebBridge {

   /**
    * Static holder around the coroutine IO dispatcher; being static, one instance is shared by
    * every WebBridge.
    */
   public static final ScopeHolder ioDispatcher = new ScopeHolder(Dispatchers.getIO());
   /**
    * Assigned by the host before the page calls in; getWebView raises an uninitialized-property
    * exception while it is null.
    */
   public WebView webView;
   /**
    * Read through getTextField, which raises the same exception while this is still null.
    */
   public TextView textField;
   public String text = "";
   /**
    * The hosting activity; permission requests, intent launches, the photo URL and the review
    * manager all go through it.
    */
   public MainActivity activity;
   public WebHelper webHelper;
   /**
    * Source of the billing client and context used by the purchase, product and consume calls.
    */
   public BillingModule billingModule;

   /**
    * Consumes the product first, then launches a purchase only when cached details exist for
    * productId; nothing is returned to the page, and the outcome goes to
    * billingClient.deliverResult and the log.
    */
   @JavascriptInterface
   public final void PurchaseProduct(String productId) {
      String TAG = "JSCommunication";
      Log.d(TAG, "Starting purchase flow for product: ".concat(productId));
      BillingModule billingModule = this.getBillingModule();
      String TAG2 = "BillingModule";
      Log.d(TAG2, "makePurchase");
      // Runs before the details lookup, so an id with no cached details is still passed to
      // consumeProduct.
      billingModule.consumeProduct(productId);
      // The cache is filled by the product refresh calls; a null lookup skips the whole launch and
      // pendingPurchaseId stays unchanged.
      ProductDetails details = (ProductDetails) StoreHolder.instance.productDetailsMap.get(productId);
      if (details != null) {
         // Collect the product details together with the offer token to buy
         ValueHolder paramsBuilder;
         // For subscriptions, any one-time offer token is first stored and then overwritten by the
         // token of the first subscription offer, so the first offer is the one bought.
         if (details.subscriptionOfferDetails != null) {
            paramsBuilder = new ValueHolder((androidx.activity.f_2) null);
            paramsBuilder.value = details;
            if (details.getOneTimeOfferDetails() != null) {
               String oneTimeOfferToken = details.getOneTimeOfferDetails().offerToken;
               if (oneTimeOfferToken != null) {
                  paramsBuilder.extra = oneTimeOfferToken;
               }
            }
            ArrayList offers = details.subscriptionOfferDetails;
            Checks.checkNotNull(offers);
            // CollectionsKt.first throws NoSuchElementException on an empty offer list, and an
            // empty token is rejected just below.
            String offerToken = ((SubscriptionOfferDetails) CollectionsKt.first(offers)).offerToken;
            if (TextUtils.isEmpty(offerToken)) {
               throw new IllegalArgumentException("offerToken can not be empty");
            }
            paramsBuilder.extra = offerToken;
         } else {
            // For one-time products the token stays null when no one-time offer exists; this is
            // allowed because the check below only demands a token for subscriptions.
            paramsBuilder = new ValueHolder((androidx.activity.f_2) null);
            paramsBuilder.value = details;
            if (details.getOneTimeOfferDetails() != null) {
               String oneTimeOfferToken = details.getOneTimeOfferDetails().offerToken;
               if (oneTimeOfferToken != null) {
                  paramsBuilder.extra = oneTimeOfferToken;
               }
            }
         }
         // ValueHolder carries the details in value and the offer token in extra; both are checked
         // again before ProductDetailsParams is built from it.
         ProductDetails builderDetails = (ProductDetails) paramsBuilder.value;
         if (builderDetails == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
         }
         if (builderDetails.subscriptionOfferDetails != null && (String) paramsBuilder.extra == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
         }

         // The list holds exactly one entry; the checks below keep the rules for longer lists: no
         // null entries, one product type unless play_pass_subs is involved, and one package name.
         List productDetailsParamsList = Collections.singletonList(new ProductDetailsParams(paramsBuilder));
         ArrayList listOfParams = new ArrayList<>(productDetailsParamsList);
         boolean hasParams = !listOfParams.isEmpty();
         if (!hasParams) {
            throw new IllegalArgumentException("Details of the products must be provided.");
         }
         ProductDetailsParams productDetailsParamsToCheck = (ProductDetailsParams) listOfParams.get(0);
         for (int i = 0; i < listOfParams.size(); i++) {
            ProductDetailsParams productDetailsParams = (ProductDetailsParams) listOfParams.get(i);
            if (productDetailsParams == null) {
               throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
            } else if (i != 0) {
               ProductDetails product = productDetailsParams.productDetails;
               String productType = product.productType;
               if (!productType.equals(productDetailsParamsToCheck.productDetails.productType) && !productType.equals("play_pass_subs")) {
                  throw new IllegalArgumentException("All products should have same ProductType.");
               }
            }
         }
         // optString returns an empty string when the key is absent, so products without
         // packageName compare equal to each other.
         String packageName = productDetailsParamsToCheck.productDetails.json.optString("packageName");
         for (Object item : listOfParams) {
            ProductDetailsParams productDetailsParams = (ProductDetailsParams) item;
            if (!productDetailsParamsToCheck.productDetails.productType.equals("play_pass_subs")
                    && !productDetailsParams.productDetails.productType.equals("play_pass_subs")
                    && !packageName.equals(productDetailsParams.productDetails.json.optString("packageName"))) {
               throw new IllegalArgumentException("All products must have the same package name.");
            }
         }

         // The flow uses no account or profile ids and no subscription replacement, so only
         // product data feeds the request.
         BillingFlowParams params = new BillingFlowParams();
         // True when the first product's JSON has a non-empty packageName; this alone later forces
         // the extra-params path check.
         params.hasPackageName = hasParams &&
                 !((ProductDetailsParams) listOfParams.get(0)).productDetails.json.optString("packageName")
                         .isEmpty();
         params.accountId = null;
         params.profileId = null;

         // Rejects requests that give both old-purchase details and an original external
         // transaction id.
         boolean newUpdateAPIUsed = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
         boolean newSerializedDocidUsed = !TextUtils.isEmpty(null);
         if (newUpdateAPIUsed && newSerializedDocidUsed) {
            throw new IllegalArgumentException(
                    "Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
         }
         // replacementMode 0 means no replacement; with 0 the prorationMode key is left out of the
         // bundle.
         SubscriptionUpdateParams subscriptionUpdateParams = new SubscriptionUpdateParams(0);
         subscriptionUpdateParams.oldPurchaseToken = null;
         subscriptionUpdateParams.replacementMode = 0;
         subscriptionUpdateParams.externalTransactionId = null;
         params.updateParams = subscriptionUpdateParams;
         params.skuDetailsList = new ArrayList<>();
         params.offerPersonalized = false;
         // Stored as an unmodifiable copy, so later reads see a fixed list.
         params.productDetailsParamsList = Collections.unmodifiableList(new ArrayList<>(listOfParams));
         BillingClient billingClient = billingModule.getBillingClient();
         Context context = billingModule.context;
         // The module's context must be set and must be an Activity; the cast below throws
         // ClassCastException otherwise.
         if (context == null) {
            Checks.throwUninitializedPropertyAccessException("context");
            throw null;
         }
         Activity mainActivity = (Activity) context;
         BillingResult billingResult;
         // Every path through this block assigns billingResult and leaves it, so the log line
         // after the block always has a value; checks run in order: listener, connection,
         // subscription support, extra params, multi-item, product-details support.
         launchFlow: {
            // Without a purchase listener the failure is logged but not passed to deliverResult.
            if (billingClient.listenerHolder == null || billingClient.listenerHolder.listener == null) {
               billingResult = BillingResponseCodes.LISTENER_MISSING;
               billingClient.logEvent(BillingErrors.create(12, 2, billingResult));
            } else {
               BillingLogEvent event;
               // A client that is not ready yields DISCONNECTED, which is logged and delivered.
               if (!billingClient.isReady()) {
                  billingResult = BillingResponseCodes.DISCONNECTED;
                  event = BillingErrors.create(2, 2, billingResult);
                  billingClient.logEvent(event);
                  billingClient.deliverResult(billingResult);
               } else {
                  // skuDetailsList was set to a new empty list above, so this copy is empty and
                  // the per-product branch builds the bundle.
                  ArrayList inAppSkuList = new ArrayList<>();
                  inAppSkuList.addAll(params.skuDetailsList);
                  List newProductDetailsList = params.productDetailsParamsList;
                  Iterator skuIterator = inAppSkuList.iterator();
                  androidx.activity.f_2.l(skuIterator.hasNext() ? skuIterator.next() : null);
                  Iterator paramsIterator = newProductDetailsList.iterator();
                  // The first product supplies the sku and type passed to the launch task; a null
                  // entry here would throw on the next line.
                  ProductDetailsParams productDetailsParams = (ProductDetailsParams) (paramsIterator.hasNext() ? paramsIterator.next() : null);
                  ProductDetails productDetails = productDetailsParams.productDetails;
                  String sku = productDetails.productId;
                  String type = productDetails.productType;
                  // Only the "subs" type needs subscription support; other types pass this check.
                  if (type.equals("subs") && !billingClient.subscriptionsSupported) {
                     BillingLogger.warn("BillingClient", "Current client doesn't support subscriptions.");
                     billingResult = BillingResponseCodes.SUBSCRIPTIONS_UNSUPPORTED;
                     event = BillingErrors.create(9, 2, billingResult);
                     billingClient.logEvent(event);
                     billingClient.deliverResult(billingResult);
                  } else {
                     SubscriptionUpdateParams updateParams = params.updateParams;
                     boolean subSkusWithoutPlanId = false;
                     // Any extra setting needs extra-params support; for example a product whose
                     // JSON has a packageName sets hasPackageName and so requires it.
                     if (params.accountId != null || params.profileId != null || (String) updateParams.externalTransactionId != null || updateParams.replacementMode != 0 ||
                             params.hasPackageName || params.offerPersonalized) {
                        subSkusWithoutPlanId = true;
                     }

                     int errorCode;
                     if (subSkusWithoutPlanId && !billingClient.extraParamsSupported) {
                        BillingLogger.warn("BillingClient", "Current client doesn't support extra params for buy intent.");
                        billingResult = BillingResponseCodes.EXTRA_PARAMS_UNSUPPORTED;
                        errorCode = 18;
                        event = BillingErrors.create(errorCode, 2, billingResult);
                        billingClient.logEvent(event);
                        billingClient.deliverResult(billingResult);
                     } else if (inAppSkuList.size() > 1 && !billingClient.multiItemSupported) {
                        BillingLogger.warn("BillingClient", "Current client doesn't support multi-item purchases.");
                        billingResult = BillingResponseCodes.MULTI_ITEM_UNSUPPORTED;
                        errorCode = 19;
                        event = BillingErrors.create(errorCode, 2, billingResult);
                        billingClient.logEvent(event);
                        billingClient.deliverResult(billingResult);
                     } else if (newProductDetailsList.isEmpty() || billingClient.productDetailsSupported) {
                        BillingLogEvent failureEvent;
                        // Two nested labels gather failures: breaking logFailure keeps a
                        // ready-made event, breaking failureWithCode builds one from failureCode;
                        // both then log and deliver below, while success and early exits leave
                        // launchFlow and skip this.
                        logFailure: {
                           int failureCode;
                           failureWithCode: {
                              Future future;
                              int missingResponseCode;
                              // Extra-params clients get a full Bundle and a LaunchTask; others
                              // get a LegacyLaunchTask with only sku and type, and a different log
                              // code (80 instead of 78) when no response bundle arrives.
                              if (billingClient.extraParamsSupported) {
                                 boolean forceExpUpdateSub = billingClient.pendingPurchasesSupported;
                                 boolean loyaltyFlow = billingClient.pendingSubscriptionsSupported;
                                 PendingPurchaseFlags pendingFlowParams = billingClient.pendingPurchaseFlags;
                                 boolean pppForOneTimePurchases = pendingFlowParams.oneTimePurchases;
                                 boolean pppForSubscriptions = pendingFlowParams.subscriptions;
                                 boolean externalTransactionFlow = billingClient.alternativeBillingEnabled;
                                 String libraryVersion = billingClient.libraryVersion;
                                 Bundle localBundle = new Bundle();
                                 // The library version is always written; every other key is added
                                 // only when its value is set.
                                 localBundle.putString("playBillingLibraryVersion", libraryVersion);
                                 int replacementMode = params.updateParams.replacementMode;
                                 if (replacementMode != 0) {
                                    localBundle.putInt("prorationMode", replacementMode);
                                 }

                                 if (!TextUtils.isEmpty(params.accountId)) {
                                    localBundle.putString("accountId", params.accountId);
                                 }

                                 if (!TextUtils.isEmpty(params.profileId)) {
                                    localBundle.putString("obfuscatedProfileId", params.profileId);
                                 }

                                 if (params.offerPersonalized) {
                                    localBundle.putBoolean("isOfferPersonalizedByDeveloper", true);
                                 }

                                 if (!TextUtils.isEmpty(null)) {
                                    localBundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
                                 }

                                 if (!TextUtils.isEmpty((String) params.updateParams.oldPurchaseToken)) {
                                    localBundle.putString("oldSkuPurchaseToken", (String) params.updateParams.oldPurchaseToken);
                                 }

                                 if (!TextUtils.isEmpty(null)) {
                                    localBundle.putString("oldSkuPurchaseId", null);
                                 }

                                 if (!TextUtils.isEmpty((String) params.updateParams.externalTransactionId)) {
                                    localBundle.putString("originalExternalTransactionId", (String) params.updateParams.externalTransactionId);
                                 }

                                 if (!TextUtils.isEmpty(null)) {
                                    localBundle.putString("paymentsPurchaseParams", null);
                                 }

                                 // Each pending-purchase key needs both client support and the
                                 // matching flag from pendingPurchaseFlags.
                                 if (forceExpUpdateSub && pppForOneTimePurchases) {
                                    localBundle.putBoolean("enablePendingPurchases", true);
                                 }

                                 if (loyaltyFlow && pppForSubscriptions) {
                                    localBundle.putBoolean("enablePendingPurchaseForSubscriptions", true);
                                 }

                                 if (externalTransactionFlow) {
                                    localBundle.putBoolean("enableAlternativeBilling", true);
                                 }

                                 // This branch handles legacy SKU details; with an empty SKU list
                                 // the else branch below builds the product lists.
                                 if (!inAppSkuList.isEmpty()) {
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    new ArrayList<>();
                                    Iterator inAppSkuIterator = inAppSkuList.iterator();
                                    if (inAppSkuIterator.hasNext()) {
                                       androidx.activity.f_2.l(inAppSkuIterator.next());
                                       throw null;
                                    }
                                    if (!skuDetailsTokens.isEmpty()) {
                                       localBundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }
                                    if (inAppSkuList.size() > 1) {
                                       ArrayList<String> additionalSkus = new ArrayList<>(inAppSkuList.size() - 1);
                                       ArrayList<String> additionalSkuTypes = new ArrayList<>(inAppSkuList.size() - 1);
                                       if (1 < inAppSkuList.size()) {
                                          androidx.activity.f_2.l(inAppSkuList.get(1));
                                          throw null;
                                       }
                                       localBundle.putStringArrayList("additionalSkus", additionalSkus);
                                       localBundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                 } else {
                                    // Lists are sized for the products after the first; for
                                    // example products A and B give offer tokens for A and B,
                                    // additionalSkus holding only B's id and type, and a single
                                    // product leaves both additional lists empty and unsent.
                                    ArrayList<String> additionalSkus = new ArrayList<>(newProductDetailsList.size() - 1);
                                    ArrayList<String> additionalSkuTypes = new ArrayList<>(newProductDetailsList.size() - 1);
                                    ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                    ArrayList<String> offerIdTokens = new ArrayList<>();
                                    ArrayList<String> serializedDocIds = new ArrayList<>();

                                    for (int i = 0; i < newProductDetailsList.size(); i++) {
                                       ProductDetailsParams paramsAtIndex = (ProductDetailsParams) newProductDetailsList.get(i);
                                       ProductDetails detailsAtIndex = paramsAtIndex.productDetails;
                                       // Only non-empty details tokens are collected, so this list
                                       // can be shorter than the product list.
                                       if (!detailsAtIndex.detailsToken.isEmpty()) {
                                          skuDetailsTokens.add(detailsAtIndex.detailsToken);
                                       }

                                       // Added even when null, so position i in the token list
                                       // matches product i.
                                       offerIdTokens.add(paramsAtIndex.offerToken);
                                       if (!TextUtils.isEmpty(detailsAtIndex.serializedDocId)) {
                                          serializedDocIds.add(detailsAtIndex.serializedDocId);
                                       }

                                       if (i > 0) {
                                          additionalSkus.add(((ProductDetailsParams) newProductDetailsList.get(i)).productDetails.productId);
                                          additionalSkuTypes.add(((ProductDetailsParams) newProductDetailsList.get(i)).productDetails.productType);
                                       }
                                    }

                                    // This key is always present in this branch, so the check
                                    // below demands offer-id support whenever ProductDetails are
                                    // used.
                                    localBundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
                                    if (!skuDetailsTokens.isEmpty()) {
                                       localBundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                    }

                                    if (!serializedDocIds.isEmpty()) {
                                       localBundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocIds);
                                    }

                                    if (!additionalSkus.isEmpty()) {
                                       localBundle.putStringArrayList("additionalSkus", additionalSkus);
                                       localBundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                    }
                                 }

                                 // Missing offer-id support fails with code 21 through the
                                 // failureWithCode path.
                                 if (localBundle.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !billingClient.offerIdsSupported) {
                                    billingResult = BillingResponseCodes.OFFER_IDS_UNSUPPORTED;
                                    failureCode = 21;
                                    break failureWithCode;
                                 }

                                 boolean hasSkuPackageName;
                                 // The package name comes from the first product's JSON;
                                 // hasSkuPackageName feeds the API version choice below.
                                 if (!TextUtils.isEmpty(productDetailsParams.productDetails.json.optString("packageName"))) {
                                    localBundle.putString("skuPackageName", productDetailsParams.productDetails.json.optString("packageName"));
                                    hasSkuPackageName = true;
                                 } else {
                                    hasSkuPackageName = false;
                                 }

                                 if (!TextUtils.isEmpty(null)) {
                                    localBundle.putString("accountName", null);
                                 }

                                 // When the activity was started with a PROXY_PACKAGE extra, its
                                 // name and installed version go into the bundle, with a fixed
                                 // text if the package is not installed.
                                 Intent intent = mainActivity.getIntent();
                                 if (intent == null) {
                                    BillingLogger.warn("BillingClient", "Activity's intent is null.");
                                 } else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE"))) {
                                    String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                    localBundle.putString("proxyPackage", proxyPackage);

                                    try {
                                       localBundle.putString("proxyPackageVersion", billingClient.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                    } catch (PackageManager.NameNotFoundException notFound) {
                                       localBundle.putString("proxyPackageVersion", "package not found");
                                    }
                                 }

                                 int apiVersion;
                                 // The first supported feature wins: for example ProductDetails
                                 // support with a non-empty list picks 17 even if package-name
                                 // support would give 15.
                                 if (billingClient.productDetailsSupported && !newProductDetailsList.isEmpty()) {
                                    apiVersion = 17;
                                 } else if (billingClient.packageNameSupported && hasSkuPackageName) {
                                    apiVersion = 15;
                                 } else if (billingClient.pendingPurchasesSupported) {
                                    apiVersion = 9;
                                 } else {
                                    apiVersion = 6;
                                 }

                                 // Runs on the client's callback handler with a 5000 ms limit; a
                                 // null future is handled below as a disconnect with code 25.
                                 future = billingClient.submit(new LaunchTask(billingClient, apiVersion, sku, type, params, localBundle), 5000L, null, billingClient.callbackHandler);
                                 missingResponseCode = 78;
                              } else {
                                 future = billingClient.submit(new LegacyLaunchTask(billingClient, sku, type, 4), 5000L, null, billingClient.callbackHandler);
                                 missingResponseCode = 80;
                              }

                              try {
                                 if (future == null) {
                                    billingResult = BillingResponseCodes.DISCONNECTED;
                                    billingClient.logEvent(BillingErrors.create(25, 2, billingResult));
                                    billingClient.deliverResult(billingResult);
                                    break launchFlow;
                                 }

                                 // Blocks the calling bridge thread for up to 5000 ms; exceeding
                                 // it throws TimeoutException, handled as TIMEOUT below.
                                 Bundle launchBundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                 int responseCode = BillingLogger.getResponseCode(launchBundle, "BillingClient");
                                 String debugMessage = BillingLogger.getDebugMessage(launchBundle, "BillingClient");
                                 // A non-zero code becomes the delivered result; the log code is
                                 // 23 when a bundle came back, else 78 or 80 depending on the task
                                 // used.
                                 if (responseCode != 0) {
                                    BillingLogger.warn("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                    billingResult = BillingResponseCodes.fromResponse(responseCode, debugMessage);
                                    billingClient.logEvent(BillingErrors.create(launchBundle != null ? 23 : missingResponseCode, 2, billingResult));
                                    billingClient.deliverResult(billingResult);
                                    break launchFlow;
                                 }

                                 // The BUY_INTENT from the response is handed to
                                 // ProxyBillingActivity, started from the main activity.
                                 Intent newIntent = new Intent(mainActivity, ProxyBillingActivity.class);
                                 newIntent.putExtra("BUY_INTENT", (PendingIntent) launchBundle.getParcelable("BUY_INTENT"));
                                 mainActivity.startActivity(newIntent);
                              } catch (TimeoutException | CancellationException timeoutException) {
                                 BillingLogger.warn("BillingClient", "Time out while launching billing flow. Try to reconnect", timeoutException);
                                 billingResult = BillingResponseCodes.TIMEOUT;
                                 failureEvent = BillingErrors.create(4, 2, billingResult);
                                 break logFailure;
                              } catch (Exception exception) {
                                 BillingLogger.warn("BillingClient", "Exception while launching billing flow. Try to reconnect", exception);
                                 billingResult = BillingResponseCodes.DISCONNECTED;
                                 failureCode = 5;
                                 break failureWithCode;
                              }

                              // On success the result is OK and the failure logging and delivery
                              // below are skipped.
                              billingResult = BillingResponseCodes.OK;
                              break launchFlow;
                           }

                           failureEvent = BillingErrors.create(failureCode, 2, billingResult);
                        }

                        billingClient.logEvent(failureEvent);
                        billingClient.deliverResult(billingResult);
                     } else {
                        BillingLogger.warn("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                        billingResult = BillingResponseCodes.PRODUCT_DETAILS_UNSUPPORTED;
                        errorCode = 20;
                        event = BillingErrors.create(errorCode, 2, billingResult);
                        billingClient.logEvent(event);
                        billingClient.deliverResult(billingResult);
                     }
                  }
               }
            }
         }

         // Set after any launch attempt, failed or not, so it always holds the last id that had
         // cached details.
         StoreHolder.instance.pendingPurchaseId = productId;
         Log.d(TAG2, "Billing Result: " + billingResult.debugMessage);
      }
   }

   /**
    * Registers the ids, refreshes product data and waits for both purchase queries, then returns a
    * string of the form {"r":[...]} with one item for every cached product, not only the ids
    * passed in.
    */
   @JavascriptInterface
   public final String getProductInfo(String idList[]) {
      String TAG2 = "JSCommunication";
      Log.d(TAG2, "getProductInfo");
      Log.d(TAG2, "Tracing all the IDs");
      // A null array throws NullPointerException here, before anything is registered.
      int arraySize = idList.length;
      for (int i = 0; i < arraySize; i++) {
         Log.d(TAG2, "id: " + idList[i]);
      }
      Log.d(TAG2, "...done!");

      BillingModule billingModule = this.getBillingModule();
      String TAG3 = "BillingModule";
      Log.i(TAG3, "getProductsDetails");
      // Adding the product ids
      if (idList.length > 0)
         billingModule.addProductIds(idList, false, false);

      // Update the product info
      Checks.runBlocking(new UpdateProductInfoCoroutine(this, null));

      // Get currently known product details
      LinkedHashMap knownProducts = StoreHolder.instance.productDetailsMap;
      // Both purchase maps are looked up by product id below; a missing entry means no purchase
      // for that product.
      Map inappPurchases = (Map) Checks.runBlocking(new InappPurchasesCoroutine(this, null));
      Map subscriptionPurchases = (Map) Checks.runBlocking(new SubscriptionsCoroutine(this, null));
      List subscriptionItems = new ArrayList<>();

      // Only used to print readable purchase times in the log.
      Format dateFormat = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");

      for (Object item : knownProducts.entrySet()) {
         Map.Entry entry = (Map.Entry) item;
         ProductDetails details = (ProductDetails) entry.getValue();
         String productId = details.productId;
         SubscriptionItem subscriptionItem = new SubscriptionItem(productId);
         subscriptionItem.title = details.title;

         Object purchaseEntry;
         // inapp products take the one-time offer price; every other type takes the first pricing
         // phase of the first subscription offer, and missing offer data throws.
         if (Checks.areEqual(details.productType, "inapp")) {
            OneTimePurchaseOfferDetails oneTimeOffer = details.getOneTimeOfferDetails();
            Checks.checkNotNull(oneTimeOffer);
            subscriptionItem.price = oneTimeOffer.formattedPrice;
            purchaseEntry = inappPurchases.get(productId);
         } else {
            ArrayList offers = details.subscriptionOfferDetails;
            Checks.checkNotNull(offers);
            List pricingPhaseList = ((SubscriptionOfferDetails) CollectionsKt.first(offers)).pricingPhases.phaseList;
            subscriptionItem.price = ((PricingPhase) CollectionsKt.first(pricingPhaseList)).formattedPrice;
            purchaseEntry = subscriptionPurchases.get(productId);
         }

         Purchase purchase = (Purchase) purchaseEntry;
         long purchaseTime;
         if (purchase != null) {
            Log.d(TAG2, "Found purchase for product " + productId);
            Log.d(TAG2, purchase.toString());
            Log.d(TAG2, "Is Autorenewing? " + purchase.isAutoRenewing());
            Log.d(TAG2, "Purchase Date " + purchase.getPurchaseTime());
            Log.d(TAG2, "Purchase Date (readable)" + dateFormat.format(Long.valueOf(purchase.getPurchaseTime())));
            if (productId.startsWith("sub_") || Checks.areEqual(details.productType, "subs")) {
               purchase.isAutoRenewing();
            }
            // Only purchased products get a status here; others keep the item's initial value.
            subscriptionItem.collectionStatus = "PURCHASED";
            purchaseTime = purchase.getPurchaseTime();
         } else {
            // startDate carries the purchase time in milliseconds, or 0 when the product has no
            // purchase.
            purchaseTime = 0L;
         }

         subscriptionItem.startDate = purchaseTime;
         subscriptionItems.add(subscriptionItem);
      }

      Log.d(TAG2, "Packet for Haxe: " + subscriptionItems);
      // ArrayList.toString joins items as "[a, b]", so two items give {"r":[a, b]}; the result is
      // valid JSON only if each item's toString yields JSON.
      String json = "{\"r\":" + subscriptionItems + "}";

      return json;
   }

   /**
    * Lateinit-style getter: returns the field or raises through Checks; the getters below follow
    * the same pattern.
    */
   public final WebView getWebView() {
      WebView webView = this.webView;
      if (webView == null) {
         Checks.throwUninitializedPropertyAccessException("webView");
         throw null;
      }
      return webView;
   }

   /**
    * Raises the uninitialized-property exception while textField is null.
    */
   public final TextView getTextField() {
      TextView textField = this.textField;
      if (textField == null) {
         Checks.throwUninitializedPropertyAccessException("textField");
         throw null;
      }
      return textField;
   }

   /**
    * Used by the permission, intent and review methods; raises while activity is null.
    */
   public final MainActivity getActivity() {
      MainActivity activity = this.activity;
      if (activity == null) {
         Checks.throwUninitializedPropertyAccessException("activity");
         throw null;
      }
      return activity;
   }

   /**
    * Used by every billing call; raises while billingModule is null.
    */
   public final BillingModule getBillingModule() {
      BillingModule billingModule = this.billingModule;
      if (billingModule == null) {
         Checks.throwUninitializedPropertyAccessException("billingModule");
         throw null;
      }
      return billingModule;
   }

   /**
    * Without camera permission it only requests it with code 3; with permission it creates a cache
    * file, maps it to a content URI, stores its URL on the activity and starts the camera with the
    * same code 3.
    */
   @JavascriptInterface
   public final void takePhoto() {
      String TAG = "JSCommunication";
      Log.i(TAG, "takePhoto");

      // Check permissions
      String perms[] = {Manifest.permission.CAMERA};
      List<String> allowedPermissons = new ArrayList<String>();
      // Only CAMERA is checked; the list form matches the other permission methods.
      if (Permissions.check(getActivity(), perms[0]) != PackageManager.PERMISSION_GRANTED) allowedPermissons.add(perms[0]);

      if (!allowedPermissons.isEmpty()) {
         // Ask for permission(s)
         Log.i(TAG, "Asking for camera permission");
         for (String s : allowedPermissons) Log.i(TAG, s);
         String[] allowedArray = new String[allowedPermissons.size()];
         allowedArray = allowedPermissons.toArray(allowedArray);
         getActivity().requestPermissions(allowedArray, 3);
      } else {
         Log.i(TAG, "Permissions already granted. Proceeding with Intent");
         // Proceed with Intent
         Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
         // When no app handles image capture, the method ends without any callback or log.
         if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            // Create the storage directory if it does not exist
            Log.i(TAG, "Camera found");
            File storageDir = new File(getActivity().getCacheDir(), "media");
            if (!storageDir.exists()) storageDir.mkdirs();
            Log.i(TAG, "Created directory");
            Map.Entry mostSpecificRoot = null;
            File image;
            try {
               // The file name is the prefix, then random digits from createTempFile, then the
               // suffix, inside cache/media; on failure image is null and nothing is launched.
               image = File.createTempFile("_eduStudio_", "tempPhoto", storageDir);
            } catch (IOException ex) {
               Log.e(TAG, "Error creating temp file to store photo from camera");
               image = null;
            }
            Log.i(TAG, "Created file");
            // Continue only if the File was successfully created
            if (image != null) {
               // Web-facing URL made from the activity's domain and the temp file's name under
               // /media/.
               String url = "https://" + getActivity().domain + "/media/" + image.getName();
               MainActivity activity = getActivity();
               // Look up the cached path configuration of the file provider or parse it once
               HashMap strategyCache = SharedFileProvider.strategyCache;
               PathStrategy strategy;
               synchronized (strategyCache) {
                  strategy = (PathStrategy) strategyCache.get("com.educandy.studio.fileprovider");
                  if (strategy == null) {
                     try {
                        strategy = SharedFileProvider.parsePathStrategy(activity);
                     } catch (IOException ex) {
                        // Parse failures surface as IllegalArgumentException on the bridge thread,
                        // before the camera is started.
                        throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", ex);
                     } catch (XmlPullParserException ex) {
                        throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", ex);
                     }
                     strategyCache.put("com.educandy.studio.fileprovider", strategy);
                  }
               }
               String canonicalPath;
               try {
                  canonicalPath = image.getCanonicalPath();
               } catch (IOException ex) {
                  throw new IllegalArgumentException("Failed to resolve canonical path for " + image);
               }
               // Pick the longest configured root that contains the file
               for (Object item : strategy.roots.entrySet()) {
                  Map.Entry root = (Map.Entry) item;
                  String rootPath = ((File) root.getValue()).getPath();
                  if (canonicalPath.startsWith(rootPath)
                          && (mostSpecificRoot == null || rootPath.length() > ((File) mostSpecificRoot.getValue()).getPath().length())) {
                     mostSpecificRoot = root;
                  }
               }
               // A file outside every configured root cannot be mapped, so this throws instead of
               // launching.
               if (mostSpecificRoot == null) {
                  throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
               }
               String rootPath = ((File) mostSpecificRoot.getValue()).getPath();
               boolean endsWithSlash = rootPath.endsWith("/");
               int rootLength = rootPath.length();
               // Drops the root and its separator: root /x/cache with path /x/cache/media/f gives
               // media/f, while a root ending in "/" drops only its own length.
               String relativePath = canonicalPath.substring(!endsWithSlash ? rootLength + 1 : rootLength);
               String encodedPath = Uri.encode((String) mostSpecificRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
               takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                       new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build());
               // The URL is stored on the activity before the camera activity starts.
               getActivity().capturedFileUrl = url;
               int flags = 0;
               takePictureIntent.addFlags(flags);
               getActivity().startActivityForResult(takePictureIntent, 3);
            }
         }
      }
   }

   /**
    * Unless the message is "DESELECT", it runs an ActionRunnable with the message on the UI thread
    * and, 200 ms later, SoftInputRunnable mode 0; "DESELECT" only posts mode 1 after 200 ms.
    */
   @JavascriptInterface
   public final void setTextFieldFocus(String message) {
      System.out.println("TEXTFIELD 3");
      System.out.println("Show Keyboard: ".concat(message));
      // ObjectRef lets the runnables share the looked-up view with this method.
      Ref.ObjectRef edittext = new Ref.ObjectRef();
      edittext.element = getWebView().getRootView().findViewById(R.id.editText);
      if (!Checks.areEqual(message, "DESELECT")) {
         getActivity().runOnUiThread(new ActionRunnable(edittext, 3, message));
         (new Handler()).postDelayed(new SoftInputRunnable(this, edittext, 0), 200L);
         // Read at once, before the queued runnables run, so it can still show false.
         String hasFocus = "editText has focus: " + Checks.areEqual(getActivity().getCurrentFocus(), edittext.element);
         System.out.println(hasFocus);
         System.out.println(String.valueOf(getActivity().getCurrentFocus()));
      } else {
         ((EditText) edittext.element).postDelayed(new SoftInputRunnable(this, edittext, 1), 200L);
      }
   }

   @JavascriptInterface
   public final void getPurchaesInfo() {
      // Misspelled alias of getPurchasesInfo
      this.getPurchasesInfo();
   }

   /**
    * Starts the purchase query and returns at once; nothing is passed back to the page here.
    */
   @JavascriptInterface
   public final void getPurchasesInfo() {
      BillingModule billingModule = this.getBillingModule();
      billingModule.getPurchases(false);
   }

   /**
    * Needs READ_MEDIA_AUDIO from API 33 and READ_EXTERNAL_STORAGE below it; request code 2 is used
    * both for the permission request and for the picker.
    */
   @JavascriptInterface
   public final void chooseAudio() {
      // Check permissions
      List<String> allowedPermissons = new ArrayList<String>();
      if (Build.VERSION.SDK_INT >= 33) {
         if (Permissions.check(getActivity(), "android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            allowedPermissons.add("android.permission.READ_MEDIA_AUDIO");
         }
      } else {
         if (Permissions.check(getActivity(), "android.permission.READ_EXTERNAL_STORAGE") !=
                 PackageManager.PERMISSION_GRANTED) {
            allowedPermissons.add("android.permission.READ_EXTERNAL_STORAGE");
         }
      }
      if (!allowedPermissons.isEmpty()) {
         // Ask for permission(s)
         String TAG = "JSCommunication";
         Log.i(TAG, "Asking for storage permission");
         for (String s : allowedPermissons) Log.i(TAG, s);
         String[] allowedArray = new String[allowedPermissons.size()];
         allowedArray = allowedPermissons.toArray(allowedArray);
         // Only the permission request happens on this call; the picker is not opened until the
         // page calls again.
         getActivity().requestPermissions(allowedArray, 2);
      } else {
         // Allow file to be selected
         Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
         // Allow temporary access to view
         int flags = 0;
         // Grants read access to the returned content URI.
         flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
         intent.addFlags(flags);
         intent.setType("audio/*");
         // Run Intent
         getActivity().startActivityForResult(intent, 2);
      }
   }

   /**
    * Posts JsCommandRunnable mode 2 to the WebView's queue and returns before it runs.
    */
   @JavascriptInterface
   public final void openSubscriptionsPage() {
      // Open subscription management
      String TAG = "JSCommunication";
      String pages = "JSCommunication: opening Subscriptions Page";
      Log.d(TAG, pages);
      Runnable run = new JsCommandRunnable(this, 2);
      getWebView().post(run);
   }

   /**
    * The link is passed as given to ActionRunnable mode 4, which runs on the WebView's thread.
    */
   @JavascriptInterface
   public final void openExternalWebPage(String link) {
      String TAG = "JSCommunication";
      String pages = "JSCommunication: opening external link";
      Log.d(TAG, pages);
      getWebView().post(new ActionRunnable(this, 4, link));
   }

   /**
    * Posts JsCommandRunnable mode 1 to the WebView queue.
    */
   @JavascriptInterface
   public final void recordAudioError() {
      Log.d("JSCommunication", "Android.recordAudioError()");
      getWebView().post(new JsCommandRunnable(this, 1));
   }

   /**
    * Both RECORD_AUDIO and MODIFY_AUDIO_SETTINGS must be granted; if either is missing, only the
    * request with code 4 is made, otherwise mode 0 is posted to the WebView.
    */
   @JavascriptInterface
   public final void recordAudio() {
      Log.i("JSCommunication", "Android.recordAudio()");
      // Make sure we have all the necessary permissions
      int permissionCheck1 = Permissions.check(getActivity(), Manifest.permission.RECORD_AUDIO);
      int permissionCheck2 = Permissions.check(getActivity(), Manifest.permission.MODIFY_AUDIO_SETTINGS);
      List<String> permissionsList = new ArrayList<String>();
      if (permissionCheck1 != PackageManager.PERMISSION_GRANTED) permissionsList.add(Manifest.permission.RECORD_AUDIO);
      if (permissionCheck2 != PackageManager.PERMISSION_GRANTED) permissionsList.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
      if (!permissionsList.isEmpty()) {
         // Request missing permission(s)
         String TAG = "JSCommunication";
         Log.i(TAG, "Requesting permissions for audio recording");
         for (String s : permissionsList) Log.i(TAG, s);
         String[] desiredArray = new String[permissionsList.size()];
         desiredArray = permissionsList.toArray(desiredArray);
         getActivity().requestPermissions(desiredArray, 4);
      } else {
         getWebView().post(new JsCommandRunnable(this, 0));
      }
   }

   /**
    * Only prints to standard output.
    */
   @JavascriptInterface
   public final void pingFromApp() {
      System.out.println("HTML >> Android App >> hello");

   }

   /**
    * Needs READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE below it; request code 1 covers
    * both the permission request and the document picker.
    */
   @JavascriptInterface
   public final void choosePhoto() {
      // Check permissions
      List<String> allowedPermissons = new ArrayList<String>();
      if (Build.VERSION.SDK_INT >= 33) {
         if (Permissions.check(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
            allowedPermissons.add(Manifest.permission.READ_MEDIA_IMAGES);
         }
      } else {
         if (Permissions.check(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                 PackageManager.PERMISSION_GRANTED) {
            allowedPermissons.add(Manifest.permission.READ_EXTERNAL_STORAGE);
         }
      }

      if (!allowedPermissons.isEmpty()) {
         // Ask for permission(s)
         String TAG = "JSCommunication";
         Log.i(TAG, "Asking for storage permission");
         for (String s : allowedPermissons) Log.i(TAG, s);
         String[] allowedArray = new String[allowedPermissons.size()];
         allowedArray = allowedPermissons.toArray(allowedArray);
         getActivity().requestPermissions(allowedArray, 1);
      } else {
         // Allow file to be selected
         Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
         // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams.
         intent.addCategory(Intent.CATEGORY_OPENABLE);
         // Allow temporary access to view
         int flags = 0;
         flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
         intent.addFlags(flags);
         intent.setType("image/*");
         // Run Intent
         getActivity().startActivityForResult(intent, 1);
      }
   }

   /**
    * Blocks the bridge thread until the reload completes.
    */
   @JavascriptInterface
   public final void updateProductInfo() {
      // Refresh the product info and wait for it to finish
      Checks.runBlocking(new ReloadStoreContinuation(getBillingModule(), null));
   }

   /**
    * Same registration as in getProductInfo but with the last flag true, and without refreshing or
    * returning anything.
    */
   @JavascriptInterface
   public final void addProductId(String idList[]) {
      BillingModule billingModule = this.getBillingModule();
      billingModule.addProductIds(idList, false, true);
   }

   /**
    * Prints the id, then passes it to the billing module.
    */
   @JavascriptInterface
   public final void consumeProduct(String productId) {
      String pages = "3: ".concat(productId);
      System.out.println(pages);
      getBillingModule().consumeProduct(productId);
   }

   /**
    * Builds a review-request task: a failed task right away when the client has no service,
    * otherwise one completed through the service connector; ReviewFlowListener is attached in both
    * cases.
    */
   @JavascriptInterface
   public final void leaveReview() {
      Log.d("JSCommunication", "leaveReview");
      MainActivity activity = getActivity();
      Log.i(activity.tag, "leaveReview");
      // The activity's review manager must be initialized first, or this raises.
      ValueHolder manager = activity.manager;
      if (manager == null) {
         Checks.throwUninitializedPropertyAccessException("manager");
         throw null;
      }
      Object[] logArgs = new Object[1];
      ReviewClient reviewClient = (ReviewClient) manager.value;
      PlayCoreLogger logger = ReviewClient.logger;
      logArgs[0] = reviewClient.packageName;
      logger.info("requestInAppReview (%s)", logArgs);
      ResultTask reviewTask;
      if (reviewClient.service == null) {
         // No review service available: complete the task with an error right away
         Object[] noArgs = new Object[0];
         // Level 6 is Log.ERROR; the message is formatted only when that level is loggable.
         if (Log.isLoggable("PlayCore", 6)) {
            Log.e("PlayCore",
                    PlayCoreLogger.format(logger.tag,
                    "Play Store app is either not installed or not the official version", noArgs));
         }
         StoreUnavailableError error = new StoreUnavailableError();
         reviewTask = new ResultTask();
         // Under the task's lock it checks that the task is not already complete, then marks it
         // complete with the error; listeners are dispatched after the lock is released.
         synchronized (reviewTask.lock) {
            reviewTask.ensureNotComplete();
            reviewTask.complete = true;
            reviewTask.error = error;
         }
         reviewTask.listeners.dispatch(reviewTask);
      } else {
         TaskCompletion completion = new TaskCompletion();
         ServiceConnector connector = reviewClient.service;
         ServiceRequest request = new ServiceRequest(reviewClient, completion, completion, 2);
         synchronized (connector.lock) {
            // The completion is tracked by the connector and gets a listener, both under one lock
            // so they stay consistent.
            connector.pendingCompletions.add(completion);
            completion.task.addListener(new ValueHolder(connector, 24, completion));
         }
         synchronized (connector.lock) {
            // The counter goes up on every request; a value above zero before the increment means
            // an earlier request already counted, which is only logged at Log.DEBUG level 3.
            if (connector.bindCount.getAndIncrement() > 0) {
               PlayCoreLogger connectorLogger = connector.logger;
               Object[] noArgs = new Object[0];
               if (Log.isLoggable("PlayCore", 3)) {
                  Log.d("PlayCore", PlayCoreLogger.format(connectorLogger.tag, "Already connected to the service.", noArgs));
               }
            }
         }
         // The request is wrapped and posted to the connector's handler, so the service call
         // happens there and not on the bridge thread.
         ServiceRequest connectRequest = new ServiceRequest(connector, completion, request, 0);
         connector.getHandler().post(connectRequest);
         reviewTask = completion.task;
      }
      reviewTask.addListener(new ReviewFlowListener(activity, 0));
   }

   @JavascriptInterface
   public final void pingStore() {
      String TAG = "JSCommunication";
      Log.d(TAG, "Android pinged");
   }


}
