/*
 * Moves signals from source onto a scheduler. Each b, c or d stores its payload in the observer
 * and hands the observer itself to scheduler.b as a Runnable, and run then replays the stored
 * signal downstream.
 */
package app.rx.operators;

import c7.h_2;

import java.util.concurrent.atomic.AtomicReference;

public final class ObserveOnOperator<T> extends UpstreamOperator<T, T> {

    final h_2 scheduler;

    public ObserveOnOperator(c7.d_2<T> source, h_2 scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    protected void g(c7.c_2<? super T> observer) {
        source.a(new ObserveOnObserver<>(observer, scheduler));
    }

    static final class ObserveOnObserver<T> extends AtomicReference<f7.b_2>
            implements c7.c_2<T>, f7.b_2, Runnable {

        final c7.c_2<? super T> downstream;

        final h_2 scheduler;

        T value;
        Throwable error;

        ObserveOnObserver(c7.c_2<? super T> actual, h_2 scheduler) {
            this.downstream = actual;
            this.scheduler = scheduler;
        }

        @Override
        public void a(f7.b_2 d) {
            if (i7.b_2.k(this, d)) {
                downstream.a(this);
            }
        }

        @Override
        public void b(T t) {
            this.value = t;
            // scheduler.b's result goes to i7.b_2.g with this observer, the same reference e()
            // passes to i7.b_2.f.
            i7.b_2.g(this, scheduler.b(this));
        }

        @Override
        public void c(Throwable t) {
            this.error = t;
            i7.b_2.g(this, scheduler.b(this));
        }

        @Override
        public void d() {
            i7.b_2.g(this, scheduler.b(this));
        }

        @Override
        public void e() {
            i7.b_2.f(this);
        }

        // Delivers the stored signal on the scheduler's thread
        @Override
        public void run() {
            Throwable ex = error;

            // error is checked first and cleared before delivery, so a run after c sends only the
            // error.
            if (ex != null) {
                error = null;
                downstream.c(ex);
                return;
            }
            T v = value;

            // A null value stands for completion: after b("x") run sends b("x") and clears value,
            // while after d() value is null and run calls downstream.d().
            if (v != null) {
                value = null;
                downstream.b(v);
            } else {
                downstream.d();
            }
        }
    }
}
