/*
 * Holds typed extras. One constructor copies another a_2's entries in, put adds one keyed value,
 * and the no-argument form starts from a_2.a_3.b.
 */
package app.extras;

import m6.g_2;
import m6.l_2;
import app.extras.a_2;

public final class TypedExtras extends a_2 {

    public TypedExtras() {
        this(null, 1, null);
    }

    public TypedExtras(a_2 initialExtras) {
        l_2.e(initialExtras, "initialExtras");
        a().putAll(initialExtras.a());
    }

    public final <T> void put(a_2.b_2<T> key, T t) {
        l_2.e(key, "key");
        a().put(key, t);
    }

    // default-argument constructor: bit 0 of the mask selects the empty extras
    public TypedExtras(a_2 packagedExtras, int i, g_2 marker) {
        this((i & 1) != 0 ? a_2.a_3.b : packagedExtras);
    }
}
