// Stands in for the Play Billing library's internal immutable list, under the short name the
// app's code uses.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.List;

public final class f_2 extends AbstractList {

    private final Object[] items;

    private f_2(Object[] items) {
        this.items = items;
    }

    /** An immutable copy of the list. */
    public static f_2 l(List list) {
        return new f_2(list.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
