/*
 * Random-access list that can be frozen, asked whether it can still change, and copied with a
 * given capacity.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public interface ProtoList extends List, RandomAccess {

    void makeImmutable();

    boolean isModifiable();

    ProtoList mutableCopyWithCapacity(int capacity);
}
