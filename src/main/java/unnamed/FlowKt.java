package unnamed;

public final class FlowKt {
    /**
     * Takes a source flow, a scope, a start mode and a replay count, and yields an ey1 rather than
     * a uh0.
     */
    public static final <T> ey1<T> A(uh0<? extends T> flow, c40 scope, ly1 started, int replay) {
        return ii0.f(flow, scope, started, replay);
    }

    public static final <T> uh0<T> B(uh0<? extends T> flow, yk0<? super T, ? super j30<? super Boolean>, ? extends Object> predicate) {
        return fi0.b(flow, predicate);
    }

    /**
     * In t the transform is given a T and a continuation of R. Here the transform is handed a
     * collector of R along with each T.
     */
    public static final <T, R> uh0<R> C(uh0<? extends T> flow, al0<? super vh0<? super R>, ? super T, ? super j30<? super ab2>, ? extends Object> transform) {
        return gi0.d(flow, transform);
    }

    public static final <T> uh0<qr0<T>> D(uh0<? extends T> flow) {
        return ji0.c(flow);
    }

    public static final <T> ey1<T> a(b81<T> source) {
        return ii0.a(source);
    }

    public static final <T> k02<T> b(c81<T> source) {
        return ii0.b(source);
    }

    public static final <T> uh0<T> c(uh0<? extends T> flow, int capacity, lg overflow) {
        return ci0.a(flow, capacity, overflow);
    }

    /**
     * The only raw-typed overload. Besides capacity and overflow, it passes an int mask and an
     * Object marker on to ci0.b.
     */
    public static uh0 d(uh0 flow, int capacity, lg overflow, int mask, Object marker) {
        return ci0.b(flow, capacity, overflow, mask, marker);
    }

    public static final Object e(uh0<?> flow, j30<? super ab2> continuation) {
        return bi0.a(flow, continuation);
    }

    public static final <T> Object f(uh0<? extends T> flow, yk0<? super T, ? super j30<? super ab2>, ? extends Object> action, j30<? super ab2> continuation) {
        return bi0.b(flow, action, continuation);
    }

    public static final <T> uh0<T> g(uh0<? extends T> flow) {
        return ci0.c(flow);
    }

    public static final <T> uh0<T> h(mp1<? extends T> channel) {
        return ai0.b(channel);
    }

    public static final <T> uh0<T> i(uh0<? extends T> flow) {
        return di0.a(flow);
    }

    public static final <T> uh0<T> j(uh0<? extends T> flow, int count) {
        return fi0.a(flow, count);
    }

    /**
     * k and l share a collector-first argument order. k reads from a uh0 through bi0, and l reads
     * from an mp1 through ai0.
     */
    public static final <T> Object k(vh0<? super T> collector, uh0<? extends T> flow, j30<? super ab2> continuation) {
        return bi0.c(collector, flow, continuation);
    }

    public static final <T> Object l(vh0<? super T> collector, mp1<? extends T> channel, j30<? super ab2> continuation) {
        return ai0.c(collector, channel, continuation);
    }

    public static final void m(vh0<?> collector) {
        ei0.b(collector);
    }

    public static final <T> uh0<T> n(uh0<? extends T> flow) {
        return ji0.a(flow);
    }

    /**
     * o and p take identical arguments and differ only in forwarding to hi0.a or to hi0.b.
     */
    public static final <T> Object o(uh0<? extends T> flow, yk0<? super T, ? super j30<? super Boolean>, ? extends Object> predicate, j30<? super T> continuation) {
        return hi0.a(flow, predicate, continuation);
    }

    public static final <T> Object p(uh0<? extends T> flow, yk0<? super T, ? super j30<? super Boolean>, ? extends Object> predicate, j30<? super T> continuation) {
        return hi0.b(flow, predicate, continuation);
    }

    public static final <T> uh0<T> q(yk0<? super vh0<? super T>, ? super j30<? super ab2>, ? extends Object> block) {
        return zh0.a(block);
    }

    /**
     * r wraps one value and s wraps a varargs array. Both forward to zh0, as does the block-based
     * q.
     */
    public static final <T> uh0<T> r(T value) {
        return zh0.b(value);
    }

    public static final <T> uh0<T> s(T... values) {
        return zh0.c(values);
    }

    public static final <T, R> uh0<R> t(uh0<? extends T> flow, yk0<? super T, ? super j30<? super R>, ? extends Object> transform) {
        return gi0.a(flow, transform);
    }

    /**
     * u and v forward the same kind of flows to gi0.b and gi0.c, given as an Iterable or as
     * varargs.
     */
    public static final <T> uh0<T> u(Iterable<? extends uh0<? extends T>> iterable) {
        return gi0.b(iterable);
    }

    public static final <T> uh0<T> v(uh0<? extends T>... flows) {
        return gi0.c(flows);
    }

    public static final <T> uh0<T> w(uh0<? extends T> flow, al0<? super vh0<? super T>, ? super Throwable, ? super j30<? super ab2>, ? extends Object> action) {
        return ei0.d(flow, action);
    }

    public static final <T> uh0<T> x(uh0<? extends T> flow, yk0<? super T, ? super j30<? super ab2>, ? extends Object> action) {
        return ji0.b(flow, action);
    }

    public static final <T> uh0<T> y(uh0<? extends T> flow, yk0<? super vh0<? super T>, ? super j30<? super ab2>, ? extends Object> action) {
        return ei0.e(flow, action);
    }

    /**
     * The only method that both takes and returns an ey1; it passes the flow and the action on to
     * ii0.e.
     */
    public static final <T> ey1<T> z(ey1<? extends T> flow, yk0<? super vh0<? super T>, ? super j30<? super ab2>, ? extends Object> action) {
        return ii0.e(flow, action);
    }
}
