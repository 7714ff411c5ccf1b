/*
 * Base for operators that wrap one c7.d_2 source and subscribe to it from their g.
 */
package app.rx.operators;

abstract class UpstreamOperator<T, R> extends c7.b_2<R> {

    protected final c7.d_2<T> source;

    UpstreamOperator(c7.d_2<T> source) {
        this.source = source;
    }
}
