package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers the Play Store billing stand-in with Robolectric as com.android.vending's billing service,
 * beside the Play Store's checkout page.
 */
public final class PlayStoreBilling {

    private PlayStoreBilling() {
    }

    /** The stand-in, so a test can tell it to pay (setPaying) and end a checkout (checkoutResult). */
    public static PlayStoreBillingService register(Application app) throws Exception {
        ComponentName cn = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        PlayStoreBillingService store = new PlayStoreBillingService(app);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForService(cn,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(cn.getPackageName()).setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn, store);
        // Its checkout page, which the buy intent opens
        ComponentName checkout = new ComponentName("com.android.vending", "com.android.vending.billing.Checkout");
        IntentFilter purchase = new IntentFilter("com.android.vending.billing.PURCHASE");
        purchase.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(checkout);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(checkout, purchase);
        return store;
    }
}
