/*
 * Backs a RecyclerView that shows one favorites row at position 0, followed by one row per
 * ObjectInfoLight. Adapter position p above 0 maps to objects index p - 1, and getItemCount,
 * getItemId, binding and the diff dispatch in setObjects all apply that offset. In DELETE mode a
 * click on an object row toggles it in the selected list and shows a checkbox; switching back to
 * NORMAL clears the selection. Clicks reach the caller through the item and favorite listeners,
 * which onBindViewHolder hands to the holders on each bind.
 */
package net.syronix.metatrader4.ui.objects;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader4.R;
import net.syronix.metatrader4.types.ObjectInfo;
import net.syronix.metatrader4.types.ObjectInfoLight;

import unnamed.DrawingToolIcons;
import unnamed.ObjectTypeTracker;

public class ObjectsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the single favorites row at position 0; every other position uses TYPE_OBJECT.
     */
    private final int TYPE_FAVORITE = 0;
    private final int TYPE_OBJECT = 1;

    private OnFavoriteClickListener favoriteClickListener;
    private OnItemClickListener itemClickListener;

    public interface OnFavoriteClickListener {
        void onFavoriteClick(int id);
    }

    public interface OnItemClickListener {
        void onItemClick(int id, ObjectInfoLight obj);
    }

    public enum SelectionMode {
        NORMAL,
        DELETE,
    }

    /**
     * Current rows in display order, replaced as a whole by setObjects. Selection membership is
     * tested with equals through contains and remove.
     */
    private List<ObjectInfoLight> objects = new ArrayList<>();
    private SelectionMode mode = SelectionMode.NORMAL;
    private final List<ObjectInfoLight> selected = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        RecyclerView.ViewHolder holder;
        switch (type) {
            case TYPE_FAVORITE:
                view = inflater.inflate(R.layout.record_favorite_object, parent, false);
                holder = new FavoritesViewHolder(view);
                break;
            case TYPE_OBJECT:
                view = inflater.inflate(R.layout.record_object, parent, false);
                holder = new ObjectViewHolder(view);
                break;
            default:
                // Only the two view types returned by getItemViewType can reach this switch.
                throw new IllegalArgumentException(String.format("ViewType [%d] not supported", type));
        }
        return holder;
    }

    /**
     * id is an adapter position, so it already includes the favorites offset. The selection is
     * toggled only in DELETE mode, but the row is rebound and the listener is called in either
     * mode.
     */
    private void onItemClicked(int id, ObjectInfoLight obj) {
        if (mode == SelectionMode.DELETE) {
            if (selected.contains(obj)) {
                selected.remove(obj);
            } else {
                selected.add(obj);
            }
        }
        notifyItemChanged(id);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(id, obj);
        }
    }

    /**
     * The rebound range covers every position, favorites row included; with 4 objects that is
     * positions 0 to 4.
     */
    public void selectAll() {
        selected.clear();
        selected.addAll(objects);
        notifyItemRangeChanged(0, getItemCount());
    }

    public void clearSelection() {
        selected.clear();
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns the adapter's own live list, so later selection changes show through, and edits made
     * by the caller change the adapter's selection.
     */
    public List<ObjectInfoLight> getSelected() {
        return selected;
    }

    /**
     * The incoming list is copied, so later changes to the caller's list don't reach the adapter
     * until setObjects is called again.
     */
    public final void setObjects(List<ObjectInfoLight> newObjects) {
        ArrayList<ObjectInfoLight> list = new ArrayList<>(newObjects);
        // Diff positions cover objects only; the favorites row at position 0 is not part of either
        // list, so each position is shifted by one when dispatched.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ObjectsDiffCallback(objects, list));
        // The swap comes before dispatch because the notifications can trigger binds that read
        // objects.
        this.objects = list;
        result.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                // Example: an object inserted at diff index 2 is reported at adapter position 3,
                // below the favorites row and the first two objects.
                notifyItemRangeInserted(position + 1, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + 1, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + 1, count, payload);
            }
        });
    }

    public void setFavoriteClickListener(OnFavoriteClickListener listener) {
        favoriteClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Entering NORMAL discards the selection, while entering DELETE keeps it. All rows are rebound
     * so the checkboxes appear or hide.
     */
    public void setMode(SelectionMode mode) {
        this.mode = mode;
        if (mode == SelectionMode.NORMAL) {
            selected.clear();
        }
        notifyItemRangeChanged(0, getItemCount());
    }

    @Override
    public int getItemCount() {
        // The extra row is the favorites row, so an empty object list still yields a count of 1.
        return objects.size() + 1;
    }

    @Override
    public long getItemId(int id) {
        // The favorites row gets id -1 and position 3 gets id 2. Ids follow the position, not the
        // object shown there.
        return id == 0 ? -1 : id - 1;
    }

    @Override
    public int getItemViewType(int id) {
        return id == 0 ? TYPE_FAVORITE : TYPE_OBJECT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int id) {
        if(holder instanceof ObjectViewHolder) {
            // Position 1 reads objects.get(0); the favorites row never reaches this lookup.
            ObjectInfoLight obj = objects.get(id - 1);
            boolean isChecked = selected.contains(obj);
            ((ObjectViewHolder) holder).setListener(this::onItemClicked);
            ((ObjectViewHolder) holder).bind(id, obj, mode, isChecked);
        } else if(holder instanceof FavoritesViewHolder) {
            ((FavoritesViewHolder) holder).setListener(favoriteClickListener);
        }
    }

    /**
     * Row of up to six favorite tool icons. The icons show the favorites list as read when the
     * holder is created, since binding only replaces the listener.
     */
    private static class FavoritesViewHolder extends RecyclerView.ViewHolder {

        private OnFavoriteClickListener listener;

        public FavoritesViewHolder(View itemView) {
            super(itemView);

            List<Integer> list = ObjectTypeTracker.getFavorites();

            int[] resIds = new int[]{
                    R.id.first_fav,
                    R.id.second_fav,
                    R.id.third_fav,
                    R.id.fourth_fav,
                    R.id.fifth_fav,
                    R.id.six_fav
            };

            // Slot i shows favorite i only when the list has more than i entries. With three
            // favorites, the fourth to sixth slots are GONE, and a null list hides every slot.
            // Each visible slot stores its tool id in the view tag for onClick.
            for (int i = 0; i < resIds.length; i++) {
                ImageView img = itemView.findViewById(resIds[i]);
                if (img != null) {
                    if (list != null && list.size() > i) {
                        img.setVisibility(View.VISIBLE);
                        img.setTag(list.get(i));
                        img.setImageResource(DrawingToolIcons.getToolIconRes(list.get(i)));
                    } else {
                        img.setVisibility(View.GONE);
                    }

                    // Hidden slots get the listener too, but onClick ignores a slot whose tag was
                    // never set.
                    img.setOnClickListener(this::onClick);
                }
            }
        }

        private void onClick(View v) {
            Object item = v.getTag();
            if(item == null) {return;}
            // The tag is the favorites list entry stored in the constructor, read back as an int.
            int id = ((Number) item).intValue();
            if (listener != null) {
                listener.onFavoriteClick(id);
            }
        }

        public void setListener(OnFavoriteClickListener l) {
            listener = l;
        }
    }

    /**
     * Row for one object. Its icon and description come from the object's type and its title from
     * its name. The checkbox is shown only in DELETE mode.
     */
    private static class ObjectViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        private final TextView  name;
        private final TextView  description;
        private final CheckBox  check;
        private OnItemClickListener listener;

        public ObjectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.obj_icon);
            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.description);
            check = itemView.findViewById(R.id.check);
        }

        /**
         * The view argument is unused; the position and object come from the lambda built in bind.
         */
        private void onClick(int id, ObjectInfoLight obj, @SuppressWarnings("unused") View v) {
            if (listener != null) {
                listener.onItemClick(id, obj);
            }
        }

        public void bind(int id, ObjectInfoLight obj, SelectionMode mode, boolean isChecked) {
            icon.setImageResource(DrawingToolIcons.getToolIconRes(obj.type));
            name.setText(obj.name);
            description.setText(ObjectInfo.getObjectName(itemView.getContext(), obj.type));
            // In NORMAL mode the checkbox is GONE, so isChecked has no visible effect.
            if (mode == SelectionMode.DELETE) {
                check.setVisibility(View.VISIBLE);
                check.setChecked(isChecked);
            } else {
                check.setVisibility(View.GONE);
            }

            // The listener is rebuilt on every bind so a recycled holder reports its current
            // object; the position is read at click time, as rows can move without a rebind.
            itemView.setOnClickListener(v -> onClick(getBindingAdapterPosition(), obj, v));
        }

        public void setListener(OnItemClickListener l) {
            listener = l;
        }
    }

    /**
     * Compares object lists only: the adapter's previous list against the copied new one, with no
     * favorites row in either.
     */
    private static class ObjectsDiffCallback extends DiffUtil.Callback {

        private final List<ObjectInfoLight> newList;
        private final List<ObjectInfoLight> oldList;

        public ObjectsDiffCallback(List<ObjectInfoLight> oldList, List<ObjectInfoLight> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            ObjectInfoLight oldItem = oldList.get(oldItemPosition);
            ObjectInfoLight newItem = newList.get(newItemPosition);

            // Two entries count as the same item when both name, compared null-safely by
            // TextUtils.equals, and type match.
            return TextUtils.equals(oldItem.name, newItem.name) && oldItem.type == newItem.type;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            ObjectInfoLight oldItem = oldList.get(oldItemPosition);
            ObjectInfoLight newItem = newList.get(newItemPosition);

            // Uses the same test as areItemsTheSame, so any pair judged the same item is also
            // judged unchanged. Name and type are the only fields compared.
            return TextUtils.equals(oldItem.name, newItem.name) && oldItem.type == newItem.type;
        }
    }
}
