/*
 * Generic pair of hooks to attach a view and later detach it.
 */
package unnamed;

import android.view.View;

public interface ViewCallback<T extends View> {
   void bindView(T view);

   void unbindView(T view);
}
