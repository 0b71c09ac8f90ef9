/*
 * Hooks dependency injection into activity creation. The constructor registers a context-available
 * listener that calls inject. inject then asks the activity's generated component to fill
 * MainActivity's fields, exactly once.
 */
package net.syronix.metatrader4.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

import unnamed.ActivityInjector;
import unnamed.ComponentManager;

abstract class InjectableActivity extends MetaTraderBaseActivity {

    private boolean injected14 = false;

    InjectableActivity() {
        registerInjector();
    }

    private void registerInjector() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        // This flag limits injection to one run per instance, even if inject is reached again.
        if (!injected14) {
            // Both casts assume this object is a MainActivity that is also a ComponentManager; any
            // other subclass throws ClassCastException here.
            injected14 = true;
            ((ActivityInjector) ((ComponentManager) UnsafeCasts.unsafeCast(this)).generatedComponent())
                    .injectMainActivity((MainActivity) UnsafeCasts.unsafeCast(this));
        }
    }
}
