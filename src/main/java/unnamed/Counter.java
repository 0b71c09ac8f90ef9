/*
 * Holds a mutable int count; the constructor ignores its NoOpCallback argument.
 */
package unnamed;

final class Counter {

  int count;

  private Counter() {}

  Counter(NoOpCallback tag) {}
}
