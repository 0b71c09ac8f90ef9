/*
 * Orders script values for a sort. Undefined values go last, and the rest are compared either by
 * their text form or by a comparison function called in the given scope.
 */
package unnamed;

import java.util.Arrays;
import java.util.Comparator;

final class SortComparator implements Comparator {
    final NamedModule evaluator;
    final ScriptScope context;

    SortComparator(NamedModule evaluator, ScriptScope context) {
        this.evaluator = evaluator;
        this.context = context;
    }

    public final int compare(Object arg0, Object arg1) {
        JsValue v0 = (JsValue) arg0;
        JsValue v1 = (JsValue) arg1;
        NamedModule evaluator = this.evaluator;
        ScriptScope context = this.context;

        // Two undefined values compare equal, and an undefined left side sorts after anything
        // else.
        if (v0 instanceof UndefinedValue) return v1 instanceof UndefinedValue ? 0 : 1;
        if (v1 instanceof UndefinedValue) return -1;

        if (evaluator == null) {
            // Without a function the comparison is lexicographic on text, so the text "10" sorts
            // before "9".
            return v0.toText().compareTo(v1.toText());
        }

        // The function result becomes a number and only its sign is used, so a result like 0.5
        // counts as greater.
        double result = evaluator.call(context, Arrays.asList(v0, v1)).toNumber().doubleValue();
        // A NaN result fails both tests and counts as equal.
        return result < 0 ? -1 : (result > 0 ? 1 : 0);
    }
}
