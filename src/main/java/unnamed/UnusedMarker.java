/*
 * Empty UnitMarker implementation with no fields or methods of its own.
 */
package unnamed;

final class UnusedMarker implements UnitMarker {
}
