// Registers the Play Store review service stand-in with Robolectric, so that the app's
// ReviewClient resolves it and bindService delivers its binder.
package playstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.shadows.ShadowPackageManager;

import review.ReviewClient;

public final class PlayStoreReview {

    private PlayStoreReview() {
    }

    /** Installs the stand-in; call before the ReviewClient is made. */
    public static ReviewService install(Application app) {
        ComponentName name = new ComponentName(ReviewClient.STORE_PACKAGE, ReviewService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(name);
        packages.addIntentFilterForService(name, new IntentFilter(ReviewClient.ACTION));
        ReviewService service = new ReviewService(app);
        Intent bind = new Intent(ReviewClient.ACTION).setPackage(ReviewClient.STORE_PACKAGE).setComponent(name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        return service;
    }
}
