/*
 * Hilt's builder for the per-fragment component, narrowed so that building yields a
 * FragmentInjector.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import dagger.hilt.android.internal.builders.FragmentComponentBuilder;

/**
 * Builds the component of one fragment.
 */
public interface FragmentBuilder extends FragmentComponentBuilder {
    @Override
    FragmentBuilder fragment(Fragment fragment);

    @Override
    FragmentInjector build();
}
