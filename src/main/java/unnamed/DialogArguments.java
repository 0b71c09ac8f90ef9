/*
 * Typed view over a dialog's argument Bundle. Setters write straight into the bundle and getters
 * read back from it, returning null for an absent key so that "unset" is not confused with 0.
 * Subclasses get the bundle through the protected args field.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DialogArguments {

    private final String cancelableKey = "DIALOG_CANCELABLE";
    private final String aspectRatioKey = "DIALOG_ASPECT_RATIO";
    private final String scaleKey = "DIALOG_SCALE";

    protected final Bundle args;

    /**
     * A null bundle is replaced by an empty one, so args is never null.
     */
    public DialogArguments(Bundle args) {
        if (args == null) {
            this.args = new Bundle();
        } else {
            // The caller's Bundle is stored as the same reference, so later setter calls change
            // that caller's object too.
            this.args = args;
        }
    }

    protected void setAspectRatio(double aspectRatio) {
        args.putDouble(aspectRatioKey, aspectRatio);
    }

    protected void setScale(int scale) {
        args.putInt(scaleKey, scale);
    }

    /**
     * The set is stored as an ArrayList because a Bundle holds integer lists, not sets; a null set
     * throws NullPointerException in the ArrayList constructor.
     */
    protected void setNavTopLevels(Set<Integer> navTopLevels) {
        ArrayList<Integer> arrayList = new ArrayList<>(navTopLevels);
        args.putIntegerArrayList("NAV_TOP_LEVELS", arrayList);
    }

    public Bundle getArgs() {
        return args;
    }

    public Integer getNavGraph() {
        // containsKey comes first because getInt returns 0 for a missing key, which would look
        // like a real value.
        return args.containsKey("NAV_GRAPH") ?
                args.getInt("NAV_GRAPH") :
                null;
    }

    public Integer getScale() {
        return args.containsKey(scaleKey) ?
                args.getInt(scaleKey) :
                null;
    }

    public Double getAspectRatio() {
        return args.containsKey(aspectRatioKey) ?
                args.getDouble(aspectRatioKey) :
                null;
    }

    public Set<Integer> getNavTopLevels() {
        ArrayList<Integer> arrayList = args.getIntegerArrayList("NAV_TOP_LEVELS");
        // A fresh HashSet is built on each call, so duplicates collapse, the stored order is lost,
        // and editing the result leaves the bundle unchanged.
        return arrayList != null ? new HashSet<>(arrayList) : null;
    }

    public boolean isCancelable() {
        // When the key is absent, the dialog counts as cancelable.
        return args.getBoolean(cancelableKey, true);
    }
}
