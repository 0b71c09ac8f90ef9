/*
 * Copies a Bundle into a PersistableBundle, keeping only values that are Integer, int[] or String.
 */
package unnamed;

import android.os.Bundle;
import android.os.PersistableBundle;

import java.util.Iterator;
import java.util.Set;

/**
 * 将 Bundle 数据持久化
 */
public class BundleConverter {
    /**
     * 转换 Bundle 到 PersistableBundle
     *
     * @param bundle Bundle
     * @return PersistableBundle
     */
    public static PersistableBundle toPersistableBundle(Bundle bundle) {
        PersistableBundle persistableBundle = new PersistableBundle();

        // A null bundle yields an empty, non-null result.
        if (bundle == null) {
            return persistableBundle;
        }

        Set<String> keys = bundle.keySet();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            Object obj = bundle.get(key);
            // Any other value type, such as long, boolean or a nested bundle, is skipped without
            // notice, and a null value matches no branch and is dropped too.
            if (obj instanceof Integer) {
                persistableBundle.putInt(key, ((Integer) obj).intValue());
            } else if (obj instanceof int[]) {
                persistableBundle.putIntArray(key, (int[]) obj);
            } else if (obj instanceof String) {
                persistableBundle.putString(key, (String) obj);
            }
        }
        return persistableBundle;
    }

}
