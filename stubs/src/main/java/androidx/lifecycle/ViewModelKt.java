// Stand-in for androidx.lifecycle.ViewModelKt (lifecycle-viewmodel-ktx): the ViewModel's coroutine scope.
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.Map;
import java.util.WeakHashMap;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.SupervisorKt;

public final class ViewModelKt {

    private static final Map<ViewModel, CoroutineScope> SCOPES = new WeakHashMap<>();

    private ViewModelKt() {
    }

    /** A scope on the main thread that is cancelled when the ViewModel is cleared. */
    public static synchronized CoroutineScope getViewModelScope(ViewModel viewModel) {
        CoroutineScope scope = SCOPES.get(viewModel);
        if (scope == null) {
            CoroutineScope created = CoroutineScopeKt.CoroutineScope(
                    SupervisorKt.SupervisorJob(null).plus(MainDispatcher.INSTANCE));
            scope = created;
            SCOPES.put(viewModel, created);
            viewModel.addCloseable((Closeable) () -> CoroutineScopeKt.cancel(created, null));
        }
        return scope;
    }

    private static final class MainDispatcher extends CoroutineDispatcher {
        static final MainDispatcher INSTANCE = new MainDispatcher();
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void dispatch(CoroutineContext context, Runnable block) {
            // Always posts, even when called on the main thread; the library's viewModelScope uses
            // Dispatchers.Main.immediate, which runs such work at once.
            handler.post(block);
        }
    }
}
