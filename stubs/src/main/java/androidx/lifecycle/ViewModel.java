// Stand-in for androidx.lifecycle.ViewModel (lifecycle-viewmodel).
package androidx.lifecycle;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ViewModel {

    private final List<Closeable> closeables = new ArrayList<>();
    private boolean cleared;

    public ViewModel() {
    }

    public void addCloseable(Closeable closeable) {
        if (cleared) {
            closeQuietly(closeable);
            return;
        }
        closeables.add(closeable);
    }

    protected void onCleared() {
    }

    final void clear() {
        cleared = true;
        for (Closeable closeable : closeables) {
            closeQuietly(closeable);
        }
        closeables.clear();
        onCleared();
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
