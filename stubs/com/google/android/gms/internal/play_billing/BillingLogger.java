// Stands in for the Play Billing library's internal logger and service Bundle reader.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class BillingLogger {

    private BillingLogger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }

    /** The RESPONSE_CODE of a service Bundle; ERROR (6) when there is none. */
    public static int getResponseCode(Bundle bundle, String tag) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        if (code instanceof Number number) {
            return number.intValue();
        }
        warn(tag, "No response code in the service's answer.");
        return 6;
    }

    /** The DEBUG_MESSAGE of a service Bundle, or "". */
    public static String getDebugMessage(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }
}
