/*
 * Builds a ComponentSpec from a new anonymous ComponentMarker instance on each call, paired with
 * the ComponentMarker class.
 */
package unnamed;

public class TypeTokens {
    public static ComponentSpec<?> createTypeToken() {
        return
                ComponentSpec.of(
                        new ComponentMarker() {},
                        ComponentMarker.class);
    }
}
