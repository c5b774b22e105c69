/*
 * Starts or resumes a suspendable block while routing any throwable raised during the start back
 * to a completion object. startCoroutineCancellable builds the call from receiver, to and
 * completion and hands it on together with onCancellation; resumeWithUnit does the same for an
 * existing continuation but reports failures to caller. Both failure paths go through
 * resumeWithException, which always ends by throwing.
 */
package app.coroutines;

import a6.m_2;
import a6.n_2;
import a6.t_2;

import a7.k_2;

import c6.d_2;

import d6.b_2;

import l6.l_2;
import l6.p_2;

public final class CancellableCoroutinesKt {

    public static final <R, T> void startCoroutineCancellable(p_2<? super R, ? super d_2<? super T>, ? extends Object> receiver, R to, d_2<? super T> completion, l_2<? super Throwable, t_2> onCancellation) {
        try {
            d_2 intercepted = b_2.b(b_2.a(receiver, to, completion));
            m_2.a_2 completion2 = m_2.m;
            k_2.b(intercepted, m_2.a(t_2.a), onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * The mask flags omitted arguments: bit value 4 marks onCancellation as omitted and replaces
     * it with null, e.g. mask 4 or 5 drops it while mask 3 keeps it.
     */
    public static void startCoroutineCancellable$default(p_2 receiver, Object to, d_2 continuation, l_2 onCancellation, int mask, Object marker) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(receiver, to, continuation, onCancellation);
    }

    /**
     * Delivers the exception to continuation.e and then throws it again; if e itself throws, that
     * newer throwable is the one propagated, in both cases unchecked through sneakyThrow.
     */
    private static final void resumeWithException(d_2<?> continuation, Throwable exception) {
        try {
            m_2.a_2 completion = m_2.m;
            continuation.e(m_2.a(n_2.a(exception)));
            throw exception;
        } catch (Throwable rethrown) {
            throw sneakyThrow(rethrown);
        }
    }

    public static final void resumeWithUnit(d_2<? super t_2> continuation, d_2<?> caller) {
        try {
            d_2 intercepted = b_2.b(continuation);
            m_2.a_2 completion = m_2.m;
            k_2.c(intercepted, m_2.a(t_2.a), null, 2, null);
        } catch (Throwable e) {
            // A failure here is reported to caller, not to the continuation being resumed, and is
            // then rethrown.
            resumeWithException(caller, e);
        }
    }

    // Rethrows any throwable without declaring it in a throws clause.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
