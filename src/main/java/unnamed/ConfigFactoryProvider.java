/*
 * Builds a new ConfigStore.Loader on every call from a set of persisted config names and a storage
 * client.
 */
package unnamed;

import java.util.Set;

public final class ConfigFactoryProvider implements ObjectFactory {

  public static ConfigStore.Loader createFactory(
      Set<String> persistedConfigs,
      StorageClient storageClient) {
    return new ConfigStore.Loader(
        persistedConfigs,
        storageClient);
  }
}
