/*
 * Cuts a name at its first '@', so "a@b" gives "a"; null, a name without '@' or one starting with
 * '@' comes back unchanged.
 */
package unnamed;

public class NameTrimmer {

    public String stripAtSuffix(String fullName) {
        if (fullName == null) {
            return fullName;
        }
        final int index = fullName.indexOf("@");
        return index > 0 ? fullName.substring(0, index) : fullName;
    }
}
