/*
 * Builds an OpenHelperImpl by passing five fields of the given configuration, in order, to its
 * constructor.
 */
package unnamed

class ConfigurationFactory : OpenHelper.Factory {
  public override fun create(configuration: OpenHelper.Configuration): OpenHelper {
    return OpenHelperImpl(
      configuration.contextName,
      configuration.useContentHash,
      configuration.debugEnabled,
      configuration.propertyLoadTimeout,
      configuration.useProperties
    );
  }
}
