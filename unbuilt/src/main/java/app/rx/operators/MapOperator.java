/*
 * Applies mapper to each value from source before passing it on. g subscribes a MapObserver to
 * source, and MapObserver forwards c and d unchanged while b sends mapper's result downstream.
 */
package app.rx.operators;

public final class MapOperator<T, R> extends UpstreamOperator<T, R> {

    final h7.d_2<? super T, ? extends R> mapper;

    public MapOperator(c7.d_2<T> source, h7.d_2<? super T, ? extends R> mapper) {
        super(source);
        this.mapper = mapper;
    }

    @Override
    protected void g(c7.c_2<? super R> observer) {
        source.a(new MapObserver<>(observer, mapper));
    }

    static final class MapObserver<T, R> implements c7.c_2<T>, f7.b_2 {

        final c7.c_2<? super R> downstream;

        final h7.d_2<? super T, ? extends R> mapper;

        f7.b_2 upstream;

        MapObserver(c7.c_2<? super R> actual,
                    h7.d_2<? super T, ? extends R> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
        }

        @Override
        public void a(f7.b_2 d) {
            // d is stored only when i7.b_2.l accepts it, and then this object is handed to
            // downstream, so downstream's e() reaches upstream through it.
            if (i7.b_2.l(upstream, d)) {
                this.upstream = d;

                downstream.a(this);
            }
        }

        @Override
        public void b(T t) {
            R v;

            try {
                // A mapper throw, or a null result rejected by j7.b_2.d with the given message,
                // goes to downstream.c, and no value is sent.
                v = j7.b_2.d(mapper.a(t), "The mapper returned a null item");
            } catch (Throwable ex) {
                g7.b_2.b(ex);
                downstream.c(ex);
                return;
            }

            downstream.b(v);
        }

        @Override
        public void c(Throwable t) {
            downstream.c(t);
        }

        @Override
        public void d() {
            downstream.d();
        }

        @Override
        public void e() {
            f7.b_2 d = upstream;
            // upstream is switched to DISPOSED before d.e() runs, so this object no longer refers
            // to the live upstream.
            upstream = i7.b_2.DISPOSED;
            d.e();
        }
    }
}
