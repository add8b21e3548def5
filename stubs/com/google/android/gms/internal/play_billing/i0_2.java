// Stands in for a Kotlin runtime helper inlined into the Play Billing library, under the short
// name the app's code uses: kotlin.ResultKt.throwOnFailure.
package com.google.android.gms.internal.play_billing;

import kotlin.ResultKt;

public final class i0_2 {

    private i0_2() {
    }

    public static void o(Object result) {
        ResultKt.throwOnFailure(result);
    }
}
