package net.syronix.metatrader4.ui;

import android.content.Context;

import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;

import unnamed.ComponentManager;
import unnamed.HiltComponentLocator;
import unnamed.Initializer;
import unnamed.MainActivityInjector;

/**
 * Activity base that runs injection once through an initializer registered in the constructor.
 */
abstract class InjectableActivity extends MetaTraderBaseActivity {

    private boolean injected14 = false;

    InjectableActivity() {
        registerInjector();
    }

    private void registerInjector() {
        // Registered in the constructor so injection is set up before the activity is used.
        Q(new Initializer() {
            @Override
            public void initialize(Context context) {
                inject();
            }
        });
    }

    @Override
    protected void inject() {
        // Guard makes repeated calls a no-op, so the fields are injected only once.
        if (!injected14) {
            injected14 = true;
            ((MainActivityInjector) ((ComponentManager) HiltComponentLocator.cast(this)).getComponent())
                    .injectMainActivity((MainActivity) HiltComponentLocator.cast(this));
        }
    }
}
