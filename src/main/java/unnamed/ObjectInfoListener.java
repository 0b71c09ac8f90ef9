/*
 * Callback that receives an ObjectInfoFragment.
 */
package unnamed;

import net.syronix.metatrader4.ui.objects.ObjectInfoFragment;

public interface ObjectInfoListener {
    void onObjectInfo(ObjectInfoFragment fragment);
}
