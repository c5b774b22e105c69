/*
 * Invokes a suspendable block directly in the current call and then settles its outcome.
 * startCoroutineUndispatched runs the block with its completion and delivers the result itself
 * unless the block returned the b_2.c() value. startUndispatchedOrReturn instead feeds the outcome
 * to the given coroutine and returns a value to its caller. Throwables from the block are captured
 * as results rather than escaping, except when the coroutine's resulting state is a u_2, whose
 * throwable is rethrown.
 */
package app.coroutines;

import a6.m_2;
import a6.n_2;

import a7.d0_2;
import a7.l0_2;

import c6.d_2;
import c6.g_2;

import d6.b_2;

import e6.h;

import l6.p_2;

import m6.w_2;

import v6.p1_2;
import v6.u_2;

public final class UndispatchedCoroutinesKt {
    public static final <R, T> void startCoroutineUndispatched(p_2<? super R, ? super d_2<? super T>, ? extends Object> block, R receiver, d_2<? super T> completion) {
        Object result;
        d_2 probeCompletion = h.a(completion);
        try {
            g_2 context = completion.getContext();
            // The context value is swapped before the block runs and restored on both the normal
            // and the failing path, so the caller's value is back in place whether or not the
            // block throws.
            Object oldValue = l0_2.c(context, null);
            try {
                result = ((p_2) w_2.c(block, 2)).i(receiver, probeCompletion);
                l0_2.a(context, oldValue);
            } catch (Throwable e) {
                l0_2.a(context, oldValue);
                throw e;
            }
        } catch (Throwable e) {
            m_2.a_2 companion = m_2.m;
            // A throwable becomes the result, wrapped by n_2.a, so it reaches the completion like
            // a normal value instead of propagating.
            result = n_2.a(e);
        }
        // When the block returns the value of b_2.c(), nothing is delivered to probeCompletion
        // here.
        if (result != b_2.c()) {
            m_2.a_2 companion2 = m_2.m;
            probeCompletion.e(m_2.a(result));
        }
    }

    public static final <T, R> Object startUndispatchedOrReturn(d0_2<? super T> coroutine, R receiver, p_2<? super R, ? super d_2<? super T>, ? extends Object> block) {
        Object scopeCompletedCancelling;
        try {
            scopeCompletedCancelling = ((p_2) w_2.c(block, 2)).i(receiver, coroutine);
        } catch (Throwable e) {
            // A throwable from the block is wrapped in a new u_2 so it goes through i0 like any
            // other outcome.
            scopeCompletedCancelling = new u_2(e, false, 2, null);
        }
        if (scopeCompletedCancelling == b_2.c()) {
            return b_2.c();
        }
        // Both a b_2.c() result and a p1_2.b state return b_2.c() to the caller; a u_2 state
        // rethrows its field a unchecked; any other state is passed through p1_2.h.
        Object state = coroutine.i0(scopeCompletedCancelling);
        if (state == p1_2.b) {
            return b_2.c();
        }
        if (state instanceof u_2) {
            throw sneakyThrow(((u_2) state).a);
        }
        return p1_2.h(state);
    }

    // Rethrows any throwable without declaring it in a throws clause.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
