/*
 * Static facade over collection helpers: each public method passes its arguments unchanged to the
 * same-named static method on py, gy, hy, iy or my, and returns that call's result as is. No
 * method here keeps state, checks input or catches errors, so null, empty or failing input behaves
 * exactly as it does in the called helper. The signatures use raw types, so element types are not
 * checked at compile time and callers cast the results themselves.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends py {
    /**
     * All ten arguments go through to py.H in the same order, including the mask and marker
     * values; the Appendable that py.H returns is handed back without being inspected.
     */
    public static Appendable H(Iterable iterable, Appendable buffer, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kk0 transform, int mask, Object marker) {
        return py.H(iterable, buffer, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    /**
     * Takes the same argument list as H minus the buffer; the String result comes straight from
     * py.J.
     */
    public static String J(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kk0 transform, int mask, Object marker) {
        return py.J(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static Object K(List list) {
        return py.K(list);
    }

    public static Object S(Iterable iterable) {
        return py.S(iterable);
    }

    public static List U(Iterable iterable) {
        return py.U(iterable);
    }

    public static List V(Iterable iterable, int n) {
        return py.V(iterable, n);
    }

    public static int[] X(Collection collection) {
        return py.X(collection);
    }

    public static List Y(Iterable iterable) {
        return py.Y(iterable);
    }

    public static boolean A(Iterable iterable, Object o) {
        return py.A(iterable, o);
    }

    public static Object C(List list) {
        return py.C(list);
    }

    public static Set F(Iterable iterable, Iterable iterable2) {
        return py.F(iterable, iterable2);
    }

    /**
     * a, c and d are the wrappers that forward to gy rather than py.
     */
    public static List a(List list) {
        return gy.a(list);
    }

    public static List a0(Collection collection) {
        return py.a0(collection);
    }

    public static List c() {
        return gy.c();
    }



    public static Set c0(Iterable iterable) {
        return py.c0(iterable);
    }

    public static List d(Object element) {
        return gy.d(element);
    }

    public static List d0(Iterable iterable, Iterable iterable2) {
        return py.d0(iterable, iterable2);
    }

    /**
     * f through k, m and n forward to hy; o below goes to iy, and q, u, v and w go to my.
     */
    public static List f() {
        return hy.f();
    }

    public static ou0 g(Collection collection) {
        return hy.g(collection);
    }

    public static int h(List  list) {
        return hy.h(list);
    }

    /**
     * i, j and k take varargs and pass the array on as one argument, so a call with no elements
     * hands an empty array to hy.
     */
    public static List i(Object ...elements) {
        return hy.i(elements);
    }
    public static List j(Object... elements) {
        return hy.j(elements);
    }

    public static List k(Object... elements) {
        return hy.k(elements);
    }

    public static Object D(List  list) {
        return py.D(list);
    }

    public static Object L(List  list) {
        return py.L(list);
    }

    public static Comparable M(Iterable iterable) {
        return py.M(iterable);
    }

    public static Comparable N(Iterable iterable) {
        return py.N(iterable);
    }

    public static List O(Iterable iterable, Object element) {
        return py.O(iterable, element);
    }

    public static List P(Collection collection, Iterable elements) {
        return py.P(collection, elements);
    }

    public static List Q(Collection collection, Object element) {
        return py.Q(collection, element);
    }

    public static List R(Iterable iterable) {
        return py.R(iterable);
    }

    /**
     * m and n take nothing and return nothing; any effect they have lies entirely in hy.
     */
    public static void m() {
        hy.m();
    }

    public static void n() {
        hy.n();
    }

    public static int o(Iterable iterable, int index) {
        return iy.o(iterable, index);
    }

    public static boolean q(Collection collection, Iterable  elements) {
        return my.q(collection, elements);
    }

    public static boolean u(Iterable iterable, kk0  predicate) {
        return my.u(iterable, predicate);
    }

    public static boolean v(List  list, kk0 predicate) {
        return my.v(list, predicate);
    }

    public static jw1 z(Iterable iterable) {
        return py.z(iterable);
    }

    public static Object w(List list) {
        return my.w(list);
    }
}
