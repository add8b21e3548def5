// Stand-in for two small helpers of the Play libraries, under the short name the app's code uses:
// the parameters object of a billing call (new t_2(kind, 0), b = purchase token or product type)
// and the Play Core logger (tag b, d(fmt, args), static e(tag, fmt, args)).
package androidx.emoji2.text;

import android.util.Log;

import java.util.Locale;

public final class t_2 {

    public final int kind;
    public String b;

    public t_2(int kind, int unused) {
        this.kind = kind;
    }

    /** A logger with the given tag. */
    public t_2(String tag) {
        this.kind = 0;
        this.b = tag;
    }

    /** The purchase token of consume and acknowledge parameters. */
    public String c() {
        return b;
    }

    public void d(String format, Object... args) {
        if (Log.isLoggable("PlayCore", Log.INFO)) {
            Log.i("PlayCore", e(b, format, args));
        }
    }

    public static String e(String tag, String format, Object... args) {
        String message = args.length > 0 ? String.format(Locale.US, format, args) : format;
        return tag + " : " + message;
    }
}
