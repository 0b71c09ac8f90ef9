/*
 * Receives position-based notices of insertions, removals, moves and changes in a list.
 */
package unnamed;

public interface ListChangeListener
{
    void onInserted(int startPosition, int count);

    void onRemoved (int startPosition, int count);

    void onMoved   (int fromPosition,  int toPosition);

    void onChanged (int startPosition, int count, Object payload);
}
