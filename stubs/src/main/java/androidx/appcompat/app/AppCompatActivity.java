// Stands in for androidx.appcompat.app.AppCompatActivity (AppCompat), on FragmentActivity and the platform Activity.
package androidx.appcompat.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

/**
 * Puts AppCompatDelegate's default night mode into the activity's configuration and is recreated
 * when that mode changes while it lives.
 */
public class AppCompatActivity extends FragmentActivity {

    public AppCompatActivity() {
        super();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        int night = AppCompatDelegate.nightModeUiBits();
        if (night != Configuration.UI_MODE_NIGHT_UNDEFINED) {
            Configuration override = new Configuration();
            override.uiMode = night;
            applyOverrideConfiguration(override);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.addActiveActivity(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.removeActiveActivity(this);
        super.onDestroy();
    }

    /** The window's own action bar, when the theme gives the activity one; null otherwise. */
    public ActionBar getSupportActionBar() {
        // Each call wraps the platform action bar in a new object; AppCompat hands back its own
        // bar, the same one across calls.
        final android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        return new ActionBar() {
            @Override
            public void show() {
                bar.show();
            }

            @Override
            public void hide() {
                bar.hide();
            }
        };
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** Recreates the activity when the default night mode no longer matches its configuration. */
    void applyNightMode() {
        int desired = AppCompatDelegate.nightModeUiBits();
        if (desired == Configuration.UI_MODE_NIGHT_UNDEFINED) {
            desired = getApplicationContext().getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
        }
        int current = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (desired != current && !isFinishing()) {
            recreate();
        }
    }
}
