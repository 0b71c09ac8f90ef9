package unnamed;

import android.content.Context;

public final class ContextSupplier implements Provider {

  public final Context context;

  public ContextSupplier(Context context) {
    this.context = context;
  }

  /**
   * Reads the field first so Flag's static initializer runs before the context is created.
   */
  @Override
  public final Object get() {
    Context context = this.context;
    // Reading the field makes sure Flag is initialized first
    int flags = Flag.sequence;
    return FlagContextFactory.create(context);
  }
}
