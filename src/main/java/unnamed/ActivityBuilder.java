/*
 * Dagger Hilt builder for the activity component, narrowed so build returns this app's
 * ActivityInjector.
 */
package unnamed;

import android.app.Activity;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;

/**
 * Builds the component of one activity.
 */
public interface ActivityBuilder extends ActivityComponentBuilder {
    @Override
    ActivityBuilder activity(Activity activity);

    @Override
    ActivityInjector build();
}
