package unnamed;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;

/**
 * Builds the retained component of one activity.
 */
public interface RetainedBuilder extends ActivityRetainedComponentBuilder {
    /**
     * Narrows the return type so callers get a RetainedInjector without a cast.
     */
    @Override
    RetainedInjector build();
}
