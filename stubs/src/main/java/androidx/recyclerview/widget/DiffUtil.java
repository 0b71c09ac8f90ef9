// Stands in for androidx.recyclerview.widget.DiffUtil: works out the changes between two lists (longest common subsequence) and hands them to an adapter or a ListUpdateCallback.
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.List;

public class DiffUtil {
    private DiffUtil() {
    }

    public abstract static class Callback {
        public abstract int getOldListSize();

        public abstract int getNewListSize();

        public abstract boolean areItemsTheSame(int oldItemPosition, int newItemPosition);

        public abstract boolean areContentsTheSame(int oldItemPosition, int newItemPosition);

        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return null;
        }
    }

    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public Object getChangePayload(T oldItem, T newItem) {
            return null;
        }
    }

    public static DiffResult calculateDiff(Callback cb) {
        return calculateDiff(cb, true);
    }

    /** Moves are reported as a removal and an insertion. */
    public static DiffResult calculateDiff(Callback cb, boolean detectMoves) {
        // detectMoves is ignored here, so onMoved is never called; the library reports moves
        // through onMoved when detectMoves is true.
        int n = cb.getOldListSize(), m = cb.getNewListSize();
        // lcs[i][j]: length of the longest common subsequence of old[i..] and new[j..]
        int[][] lcs = new int[n + 1][m + 1];
        for (int i = n - 1; i >= 0; i--) {
            for (int j = m - 1; j >= 0; j--) {
                lcs[i][j] = cb.areItemsTheSame(i, j) ? lcs[i + 1][j + 1] + 1 : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
            }
        }
        List<int[]> ops = new ArrayList<>(); // {kind, position, oldIndex, newIndex}: 0 change, 1 remove, 2 insert
        int i = 0, j = 0, at = 0;
        while (i < n || j < m) {
            if (i < n && j < m && cb.areItemsTheSame(i, j) && lcs[i][j] == lcs[i + 1][j + 1] + 1) {
                if (!cb.areContentsTheSame(i, j)) ops.add(new int[]{0, at, i, j});
                i++;
                j++;
                at++;
            } else if (i < n && (j >= m || lcs[i + 1][j] >= lcs[i][j + 1])) {
                ops.add(new int[]{1, at, i, -1});
                i++;
            } else {
                ops.add(new int[]{2, at, -1, j});
                j++;
                at++;
            }
        }
        return new DiffResult(cb, ops);
    }

    public static class DiffResult {
        private final Callback callback;
        private final List<int[]> ops;

        DiffResult(Callback callback, List<int[]> ops) {
            this.callback = callback;
            this.ops = ops;
        }

        public void dispatchUpdatesTo(RecyclerView.Adapter<?> adapter) {
            dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    adapter.notifyItemRangeInserted(position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    adapter.notifyItemRangeRemoved(position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    adapter.notifyItemRangeChanged(position, count, payload);
                }
            });
        }

        /**
         * Each changed item is sent as its own onChanged call with count 1, and updates go out
         * from the start of the list. The library merges adjacent changes that carry the same
         * payload and dispatches from the end of the lists backwards.
         */
        public void dispatchUpdatesTo(ListUpdateCallback updateCallback) {
            int k = 0;
            while (k < ops.size()) {
                int[] op = ops.get(k);
                int count = 1;
                if (op[0] != 0) {
                    // Consecutive removals stay at one position; consecutive insertions advance one by one.
                    while (k + count < ops.size() && ops.get(k + count)[0] == op[0]
                            && ops.get(k + count)[1] == op[1] + (op[0] == 2 ? count : 0)) {
                        count++;
                    }
                }
                switch (op[0]) {
                    case 0:
                        updateCallback.onChanged(op[1], 1, callback.getChangePayload(op[2], op[3]));
                        break;
                    case 1:
                        updateCallback.onRemoved(op[1], count);
                        break;
                    default:
                        updateCallback.onInserted(op[1], count);
                        break;
                }
                k += count;
            }
        }
    }
}
