/*
 * Factory that, on each get, takes a Context from the provider and returns ContextValues.getString
 * for that Context after passing it through Preconditions.checkNotNull.
 */
package unnamed;

import android.content.Context;

/**
 * A {@link Factory} of a {@link String} obtained from a {@link Context}.
 */
public final class ContextStringFactory implements Factory<String> {
  private final InstanceProvider<Context> contextProvider;

  public ContextStringFactory(InstanceProvider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static ContextStringFactory create(InstanceProvider<Context> contextProvider) {
    return new ContextStringFactory(contextProvider);
  }

  public static String provideFromContext(Context context) {
    // This static form lets callers pass a Context directly; the string goes through checkNotNull
    // with the @Provides message before it is returned.
    return Preconditions.checkNotNull(ContextValues.getString(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideFromContext(contextProvider.get());
  }
}
