/*
 * Runs one of three stored callbacks for each b, c or d signal. A throw from a callback is passed
 * to g7.b_2.b and s7.a_2.n and does not escape to the caller.
 */
package app.rx.operators;

import java.util.concurrent.atomic.AtomicReference;

/**
 * An Observer with callback methods.
 *
 * @param <T> the value type
 */
public final class CallbackObserver<T> extends AtomicReference<f7.b_2> implements c7.c_2<T>, f7.b_2 {

    final h7.c_2<? super T> onNext;

    final h7.c_2<? super Throwable> onError;

    final h7.a_2 onComplete;

    public CallbackObserver(
            h7.c_2<? super T> onNext,
            h7.c_2<? super Throwable> onError,
            h7.a_2 onComplete) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    public void a(f7.b_2 d) {
        // The received f7.b_2 goes to i7.b_2.k together with this object, the same reference e()
        // later passes to i7.b_2.f.
        i7.b_2.k(this, d);
    }



    @Override
    public void b(T t) {
        lazySet(i7.b_2.DISPOSED);
        try {
            onNext.a(t);
        } catch (Throwable ex) {
            g7.b_2.b(ex);
            s7.a_2.n(ex);
        }
    }

    @Override
    public void c(Throwable t) {
        lazySet(i7.b_2.DISPOSED);
        try {
            onError.a(t);
        } catch (Throwable ex) {
            g7.b_2.b(ex);
            // The original throwable and the callback's own throw travel together in one g7.a_2,
            // so neither is lost.
            s7.a_2.n(new g7.a_2(t, ex));
        }
    }

    @Override
    public void d() {
        lazySet(i7.b_2.DISPOSED);
        try {
            onComplete.run();
        } catch (Throwable ex) {
            g7.b_2.b(ex);
            s7.a_2.n(ex);
        }
    }

    @Override
    public void e() {
        i7.b_2.f(this);
    }


}
