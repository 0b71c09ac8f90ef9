package unnamed;

/**
 * Setters return the builder, so calls can be chained before build.
 */
public interface ComponentBuilder {
  /**
   * Sets the {@link ComponentModule} instance.
   */
  ComponentBuilder setModule(ComponentModule module);
  /**
   * Sets the {@link ComponentDependencies} instance.
   */
  ComponentBuilder setDependencies(ComponentDependencies dependencies);
  /**
   * Returns a new instance of the component.
   */
  BuiltComponent build();
}
