/*
 * Static entry points for building and combining IndexedValue futures, each forwarding its
 * arguments unchanged and returning the result as is. The two factory methods delegate to
 * FutureSources and the other eight to FuturesSupport, so all of the behaviour, including failure
 * and cancellation handling, comes from those classes.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

/**
 * Extending FuturesSupport also makes that class's static members reachable through Futures.
 */
public final class Futures extends FuturesSupport {

  public static IndexedValue fromIterator(Iterator iterator) {
    return FutureSources.fromIterator(iterator);
  }

  public static IndexedValue fromValue(Object obj, Predicate predicate) {
    return FutureSources.fromValue(obj, predicate);
  }

  public static IndexedValue nonCancellationPropagating(IndexedValue future) {
    return FuturesSupport.nonCancellationPropagating(future);
  }

  public static Object getDone(IndexedValue future) {
    return FuturesSupport.getDone(future);
  }

  public static Object getUnchecked(IndexedValue future) {
    return FuturesSupport.getUnchecked(future);
  }

  public static IndexedValue catching(IndexedValue future, Predicate fn) {
    return FuturesSupport.catching(future, fn);
  }

  public static IndexedValue catchingAsync(IndexedValue future, Predicate fn) {
    return FuturesSupport.catchingAsync(future, fn);
  }

  public static IndexedValue transform(IndexedValue future, Predicate fn) {
    return FuturesSupport.transform(future, fn);
  }

  public static List successfulAsList(IndexedValue futures) {
    return FuturesSupport.successfulAsList(futures);
  }

  public static List inCompletionOrder(IndexedValue futures) {
    return FuturesSupport.inCompletionOrder(futures);
  }
}
