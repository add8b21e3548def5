// Stand-in for an internal helper of the billing client library, under the short name the app's
// code uses: the marker type of its builders' constructors, and a cast check that lets null pass.
package androidx.activity;

public final class f_2 {

    private f_2() {
    }

    /** Checks that a value of a list that is always empty here is null, as a cast would. */
    public static void l(Object value) {
        if (value != null) {
            throw new ClassCastException(value.getClass().getName());
        }
    }
}
