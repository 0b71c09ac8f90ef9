package unnamed;

import java.io.File;

/**
 * Resolves files under the cache and data directories by subpath and base name.
 */
public interface FileLocator {
    File getCacheFile(String subPath, String baseName);

    File getDataFile(String subPath, String baseName);
}
