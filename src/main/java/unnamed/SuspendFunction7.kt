/*
 * Adds no members to FunctionBase and carries seven parameter types, P1 to P7, and the result type
 * R.
 */
package unnamed

import kotlin.jvm.internal.FunctionBase

public interface SuspendFunction7<P1, P2, P3, P4, P5, P6, P7, R> : FunctionBase<R> {
}
