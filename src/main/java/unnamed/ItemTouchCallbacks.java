/*
 * Callbacks for onDraw and onDrawOver of a RecyclerView item during touch, with its offsets,
 * action state and active flag, plus hooks for selecting and clearing an item.
 */
package unnamed;

public interface ItemTouchCallbacks {
    void onDraw(android.graphics.Canvas c, androidx.recyclerview.widget.RecyclerView recyclerView, android.view.View viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onDrawOver(android.graphics.Canvas c, androidx.recyclerview.widget.RecyclerView recyclerView, android.view.View viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);

    void onItemSelected(android.view.View viewHolder);

    void onItemClear(android.view.View viewHolder);

}
