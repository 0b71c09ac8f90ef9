/*
 * Builds a ManagedService from five providers each time get is called. Four of the providers are
 * resolved with get before construction, while the token provider is passed through unresolved.
 * The static create and newInstance methods repeat the constructor and the construction step for
 * callers that have no instance.
 */
package unnamed;

public final class ServiceFactory implements Factory<ManagedService> {
  private final DependencyProvider<TimeSource> serviceProvider;
  private final DependencyProvider<TimeSource> clientProvider;
  private final DependencyProvider<ServiceSettings> settingsProvider;
  private final DependencyProvider<ServiceEndpoint> endpointProvider;
  private final DependencyProvider<String> tokenProvider;

  public ServiceFactory(DependencyProvider<TimeSource> serviceProvider,
      DependencyProvider<TimeSource> clientProvider, DependencyProvider<ServiceSettings> settingsProvider,
      DependencyProvider<ServiceEndpoint> endpointProvider, DependencyProvider<String> tokenProvider) {
    this.serviceProvider = serviceProvider;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.endpointProvider = endpointProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public ManagedService get() {
    // Nothing is cached: every get resolves fresh values and constructs a new ManagedService.
    return newInstance(serviceProvider.get(), clientProvider.get(), settingsProvider.get(), endpointProvider.get(), tokenProvider);
  }

  public static ServiceFactory create(DependencyProvider<TimeSource> serviceProvider,
      DependencyProvider<TimeSource> clientProvider, DependencyProvider<ServiceSettings> settingsProvider,
      DependencyProvider<ServiceEndpoint> endpointProvider, DependencyProvider<String> tokenProvider) {
    return new ServiceFactory(serviceProvider, clientProvider, settingsProvider, endpointProvider, tokenProvider);
  }

  /**
   * settings and endpoint are typed as Object and cast, so a value of the wrong type fails here
   * with ClassCastException.
   */
  public static ManagedService newInstance(TimeSource service, TimeSource client, Object settings, Object endpoint, DependencyProvider<String> token) {
    return new ManagedService(service, client, (ServiceSettings) settings, (ServiceEndpoint) endpoint, token);
  }
}
