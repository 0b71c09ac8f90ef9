/*
 * ContentObserver that sets GservicesQuery.changed on any change. The handler argument is unused,
 * and super gets null, so onChange is not posted through a Handler.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

final class SettingsObserver extends ContentObserver {

  SettingsObserver(Handler handler) {
    super(null);
  }

  @Override
  public final void onChange(boolean selfChange) {
    GservicesQuery.changed.set(true);
  }
}
