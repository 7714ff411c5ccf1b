/*
 * Subscribes to source from a task run by scheduler. g gives the observer a SubscribeOnObserver
 * first, then schedules a SubscribeTask that calls source.a with that same object, which forwards
 * every signal to the original observer unchanged.
 */
package app.rx.operators;

import c7.h_2;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscribeOnOperator<T> extends UpstreamOperator<T, T> {

    final h_2 scheduler;

    public SubscribeOnOperator(c7.d_2<T> source, h_2 scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    protected void g(c7.c_2<? super T> observer) {
        SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer);
        // The observer receives parent before the task is scheduled, so it can call e() even
        // before source is subscribed.
        observer.a(parent);

        // scheduler.b's result is kept in parent.task, which is how parent's e() reaches the
        // scheduled work.
        parent.task.a(scheduler.b(new SubscribeTask<>(parent, this.source)));
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<f7.b_2> implements c7.c_2<T>, f7.b_2 {

        final c7.c_2<? super T> downstream;

        final i7.e_2 task;

        SubscribeOnObserver(c7.c_2<? super T> actual) {
            this.downstream = actual;
            this.task = new i7.e_2();
        }

        @Override
        public void a(f7.b_2 d) {
            i7.b_2.k(this, d);
        }

        @Override
        public void b(T t) {
            this.downstream.b(t);
        }

        @Override
        public void c(Throwable t) {
            this.downstream.c(t);
        }

        @Override
        public void d() {
            this.downstream.d();
        }

        @Override
        public void e() {
            // Passes this to i7.b_2.f and then calls task.e(), covering both what a() received and
            // the scheduled task's result.
            i7.b_2.f(this);
            this.task.e();
        }
    }

    static final class SubscribeTask<T> implements Runnable {

        final c7.c_2<? super T> downstream;

        final c7.d_2<T> source;

        SubscribeTask(c7.c_2<? super T> downstream, c7.d_2<T> source) {
            this.downstream = downstream;
            this.source = source;
        }

        @Override
        public void run() {
            source.a(downstream);
        }
    }
}
