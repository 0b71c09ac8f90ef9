// Stands in for the native library libmt4: chart objects of the in-memory core (none are drawn).
package net.syronix.metatrader4.shadows;

import java.util.List;

import net.syronix.metatrader4.terminal.TerminalObject;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.ObjectInfoLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TerminalObject.class)
public class ShadowTerminalObject extends ShadowTerminalHistory {
    @Implementation
    protected boolean objectsInfoGet(List<ObjectInfoLight> objects) {
        if (objects != null) {
            objects.clear();
        }
        return objects != null;
    }

    @Implementation protected ObjectInfo objectInfoGet(String name) { return null; }
    @Implementation protected ObjectInfo objectDefaultGet(String name) { return null; }
    @Implementation protected boolean objectSelect(int index) { return false; }
    @Implementation protected int objectSelected() { return 0; }
    @Implementation protected String objectTapTest(float x, float y) { return null; }

    @Implementation
    protected boolean objectValidateName(String name) {
        return name != null && !name.trim().isEmpty() && name.length() <= 63;
    }

    @Implementation protected boolean updateObject(String name, ObjectInfo info) { return false; }
    @Implementation protected boolean deleteObject(String name) { return false; }
}
