// Stand-in for the Play in-app review library's review manager: finds the Play Store's review
// service and holds the connector to it.
package review;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import service.ServiceConnector;

public class ReviewClient {

    public static final String ACTION = "com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final PlayCoreLogger logger = new PlayCoreLogger("ReviewService");

    public final String packageName;
    /** The connector to the Play Store's review service; null when none resolves. */
    public final ServiceConnector service;

    public ReviewClient(Context context) {
        packageName = context.getPackageName();
        Intent intent = new Intent(ACTION).setPackage(STORE_PACKAGE);
        ServiceConnector found = null;
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            if (info.serviceInfo != null) {
                intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
                found = new ServiceConnector(context, intent, logger);
                break;
            }
        }
        service = found;
    }
}
