/*
 * Final, empty subclass of StubBase that adds no members.
 */
package unnamed;

public final class FinalStub extends StubBase {

}
