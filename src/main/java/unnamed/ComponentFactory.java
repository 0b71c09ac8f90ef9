/*
 * Factory contract that names the factories it depends on and builds its value from a Context.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface ComponentFactory<T> {
  List<Class<? extends ComponentFactory<?>>> getDependencies();

  T create(Context context);
}
