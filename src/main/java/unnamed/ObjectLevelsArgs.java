package unnamed;

import android.os.Bundle;

import net.syronix.metatrader4.types.ObjectInfo;

/**
 * Typed arguments carrying an {@link ObjectInfo}.
 */
public class ObjectLevelsArgs extends DialogArguments {

    public ObjectLevelsArgs(ObjectInfo objectInfo) {
        super(new Bundle());
        // A null info leaves OBJECT_INFO unset, so getObjectInfo then returns null.
        if (objectInfo != null) {
            args.putSerializable("OBJECT_INFO", objectInfo);
        }
    }

    /**
     * Returns the object info set in the arguments, or {@code null} if absent.
     */
    public ObjectInfo getObjectInfo() {
        return (ObjectInfo) args.getSerializable("OBJECT_INFO");
    }

    /**
     * Wraps an existing bundle as is; no OBJECT_INFO key is added here.
     */
    public ObjectLevelsArgs(Bundle bundle) {
        super(bundle);
    }
}
