package content;

import android.content.Context;

/** Permission checks for the bridge. */
public final class Permissions {

    private Permissions() {
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this app. */
    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
