package net.syronix.metatrader4.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List whose items can be reordered by dragging their drag mark
 */
public class OrderEditList extends ListView {
	/**
	 * Adapter that is notified about items being moved by drag
	 */
	public static interface DragListener extends ListAdapter {
		/**
		 * Called when the drag ends.
		 * This is called after any {@link #moveItem(int, int)} calls of the drag
		 * @param from   Original position of item
		 * @param delta  Length of move
		 */
		void onDrop(int from, int delta);

		/**
		 * Called when an item originally at {@code from} should be moved to {@code to}.<br/>
		 * This may be called multiple times before {@link #onDrop(int, int)}
		 */
		void moveItem(int from, int to);
	}

	/** Wrapper for {@link DragListener} that hides the dragged item and keeps all items enabled */
	private class AdapterWrapper implements DragListener {
		final DragListener delegate;

		public AdapterWrapper(final DragListener delegate) {
			super();
			this.delegate = delegate;
		}

		public boolean areAllItemsEnabled() { return delegate.areAllItemsEnabled(); }
		/**
		 * Every row reports enabled, whatever the delegate says.
		 */
		public boolean isEnabled(final int position) { return true; }

		@Override public void onDrop(final int from, final int delta) { delegate.onDrop(from, delta); }
		@Override public void moveItem(final int from, final int to) { delegate.moveItem(from, to); }

		@Override public int getCount() { return delegate.getCount(); }
		@Override public Object getItem(final int position) { return delegate.getItem(position); }
		@Override public long getItemId(final int position) { return delegate.getItemId(position); }
		@Override public int getItemViewType(final int position) { return delegate.getItemViewType(position); }

		/**
		 * Hide view if {@code position==}{@link OrderEditList#dragPosition}
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final View view = delegate.getView(position, convertView, parent);
			if (view != null) {
				// Rows are recycled, so visibility must be set both ways, or a row that once held
				// the dragged item would stay hidden.
				view.setVisibility(position == dragPosition ? View.INVISIBLE : View.VISIBLE);
			}
			return view;
		}

		@Override public int getViewTypeCount() { return delegate.getViewTypeCount(); }
		@Override public boolean hasStableIds() { return delegate.hasStableIds(); }
		@Override public boolean isEmpty() { return delegate.isEmpty(); }

		@Override public void registerDataSetObserver(final DataSetObserver observer) { delegate.registerDataSetObserver(observer); }
		@Override public void unregisterDataSetObserver(final DataSetObserver observer) { delegate.unregisterDataSetObserver(observer); }
	}

	private int touchSlop;

	private int scrollLowerBound;
	private int scrollUpperBound;

	private boolean dragEnabled = true;

	private int listHeight;

	private int dragMarkId;

	public OrderEditList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initWindowParams();
	}

	public OrderEditList(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		initWindowParams();
	}


	/**
	 * Update the scroll bounds (upper&lower bounds) according to the current positon of the dragged item.
	 * @param dragY the position of the dragged item's Y value.
	 */
	private void updateScrollBounds(final int dragY) {
		// Restore the thirds once the image crosses them. With listHeight 900, the bounds become
		// 300 and 600.
		final int upperBound = listHeight/3;
		final int lowerBound = listHeight *2/3;

		if (dragY >= upperBound) {
			// Once the dragged item is below the upper third, reset the scroll upper bound
			scrollUpperBound = upperBound;
		}
		if (dragY <= lowerBound) {
			// Once the dragged item is above the lower third, reset the scroll lower bound
			scrollLowerBound = lowerBound;
		}
	}

	/**
	 * Translate touch {@code y} to the index of the child under the dragged item
	 * @param y Touch y relative to the list
	 * @return the child index, or -1 if none
	 */
	private int pointToDragPosition(final int y) {
		// Shift the touch by grabOffsetY so the hit test uses the top edge of the dragged image
		// rather than the finger. Children at or before dragStartPosition map one index down, a
		// point above every child maps to 0, and anything else stays -1.
		final int adjustY = y - grabOffsetY + getScrollY();
		final int i = findChildIndexAt(0, adjustY);
		return i >= 0
				? i + getFirstVisiblePosition() <= dragStartPosition
					? i + 1
					: i
				: adjustY < 0 ? 0 : i;
	}

	/**
	 * Helper to setup {@link #dragLayoutParams} and {@link #windowManager}
	 */
	private void initWindowParams() {
		final WindowManager.LayoutParams params = dragLayoutParams = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP|Gravity.LEFT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The window is not touchable, so touches keep reaching the list underneath.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.format = PixelFormat.TRANSLUCENT;
		params.windowAnimations = 0;

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Move {@link #dragView} to the specified coordinate
	 * @param y Touch y relative to the list
	 */
	private void updateDragViewPosition(final int y) {
		// Keep the grab point under the finger, then convert list coordinates to screen
		// coordinates. For example, y 120 minus offset 30 plus raw offset 200 gives 290.
		dragLayoutParams.y = y - grabOffsetY + rawOffsetY;
		windowManager.updateViewLayout(dragView, dragLayoutParams);
	}

	/**
	 * Find child of this list by coordinate <b>(x, y)</b> relative to the list
	 * @return index of the child containing the point, or -1 if none
	 */
	private int findChildIndexAt(final int x, final int y) {
		final Rect hitRect = this.hitRect;
		for (int i=getChildCount(); --i>=0;) {
			getChildAt(i).getHitRect(hitRect);
			if (hitRect.contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Instantiate {@link #dragView} and insert to <b>WindowManager</b>
	 * @param bitmap The draggable image
	 * @param y Initial touch <i>y</i> relative to the list
	 */
	private void startDrag(final Bitmap bitmap, final int y) {
		// Remove any earlier drag window first. This also reports that drag's drop if it was still
		// active.
		stopDrag();

		final int[] loc = new int[2];
		getLocationOnScreen(loc);

		dragLayoutParams.x = loc[0];
		dragLayoutParams.y = y - grabOffsetY + rawOffsetY;

		final ImageView v = new ImageView(getContext());
		v.setImageBitmap(bitmap);
		this.dragBitmap = bitmap;

		dragView = v;

		windowManager.addView(v, dragLayoutParams);
	}

	/**
	 * Remove draggable view from window and release its bitmap. Notify the adapter with drag result
	 */
	private void stopDrag() {
		if (dragView != null) {
			dragView.setVisibility(INVISIBLE);
			dragView.setImageDrawable(null);
			windowManager.removeView(dragView);
			dragView = null;
		}
		if (dragBitmap != null) {
			// The bitmap is a copy made for this drag, so it is released here.
			dragBitmap.recycle();
			dragBitmap = null;
		}
		// onDrop fires only while a drag is active. A drag from 2 to 5 reports delta 3.
		if (dragPosition != INVALID_POSITION) {
			((DragListener)getAdapter()).onDrop(dragStartPosition, dragPosition-dragStartPosition);
		}
		// Resetting both positions means a second stopDrag does not report the drop twice.
		dragStartPosition = INVALID_POSITION;
		dragPosition = INVALID_POSITION;
	}

	// Base behaviors

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			final int x = (int) ev.getX();
			final int y = (int) ev.getY();

			// Setup for possible item move
			final int itemnum = pointToPosition(x, y);
			if (itemnum == INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// pointToPosition gives an adapter position, while getChildAt needs a child index.
			final ViewGroup itemView = (ViewGroup) getChildAt(itemnum - getFirstVisiblePosition());

			if (itemView == null) {
				// dummy call for an unlikely NPE case
				return super.onInterceptTouchEvent(ev);
			}

			grabOffsetY = y - itemView.getTop();
			rawOffsetY = (int)ev.getRawY() - y;

			if (dragItemHeight == -1) {
				dragItemHeight = itemView.getMeasuredHeight();
			}

			final View dragHandle = itemView.findViewById(dragMarkId);

			if (!dragEnabled) {
				return super.onInterceptTouchEvent(ev);
			}

			if (dragHandle.getLeft() < x && x < dragHandle.getRight()) {
				itemView.setSelected(true);
				listHeight = getHeight();
				itemView.setDrawingCacheEnabled(true);
				// Create a copy of the drawing cache so that it does not get recycled
				// by the framework when the list tries to clean up memory
				startDrag(Bitmap.createBitmap(itemView.getDrawingCache()), y);
				itemView.setDrawingCacheEnabled(false);

				dragStartPosition = itemnum;
				dragPosition = getPositionForView(itemView);

				// The first bounds are pushed at least touchSlop away from the touch. This stops a
				// drag that starts near an edge from scrolling at once. With listHeight 900, y 100
				// and slop 16, the upper bound is min(84, 300) = 84.
				scrollUpperBound = Math.min(y - touchSlop, listHeight/3);
				scrollLowerBound = Math.max(y + touchSlop, listHeight * 2/3);

				itemView.setSelected(false);
				itemView.setVisibility(View.INVISIBLE);
				// Intercepting sends the rest of the gesture to onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * @see AbsListView#onTouchEvent(MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// restore origin visibility of the dragged view
				final View child = getChildAt(dragPosition - getFirstVisiblePosition());
				if (child != null) {
					child.setVisibility(View.VISIBLE);
				}
				stopDrag();
				break;

			case MotionEvent.ACTION_MOVE:
				final int y = (int) ev.getY();
				updateDragViewPosition(y);
				final int item = pointToDragPosition(y);

				if (item >= 0 && item < getChildCount()) {
					final View adjView = getChildAt(item);
					int adjPos = item +getFirstVisiblePosition();

					// A neighbour only takes the dragged slot once the finger passes its vertical
					// midpoint, so the order does not flicker at row borders; the adjPos > 0 check
					// keeps the target from going negative.
					if (adjPos > dragPosition && (adjView.getTop() +adjView.getMeasuredHeight() /2) > y && adjPos > 0) {
						adjPos--;
					} else if (adjPos < dragPosition && (adjView.getTop() +adjView.getMeasuredHeight() /2) < y) {
						adjPos++;
					}

					// moveItem fires once per slot change, and dragPosition follows the item, so
					// onDrop later gets the net delta.
					if (adjPos != dragPosition) {
						((DragListener)getAdapter()).moveItem(dragPosition, adjPos);
						dragPosition = adjPos;
					}

					// make sure scroll bounds are go with the current direction of the drag
					updateScrollBounds(y);

					// Calculate scrolling speed
					int scrollspeed = 0;
					if (y > scrollLowerBound) {
						// Scroll 16 px per move past the halfway point between the bound and the
						// list edge, otherwise 4 px. With lower bound 600 and height 900, any y
						// above 750 gives 16.
						scrollspeed = y > (listHeight + scrollLowerBound) /2 ? 16 : 4;
					} else if (y < scrollUpperBound) {
						scrollspeed = y < scrollUpperBound /2 ? -16 : -4;
					}

					if (scrollspeed != 0) {
						// If the middle of the list falls on a divider, retry a little lower so
						// there is a row to anchor the scroll.
						int position = pointToPosition(0, listHeight /2);
						if (position == INVALID_POSITION) {
							position = pointToPosition(0, listHeight /2+getDividerHeight()+64);
						}

						final View view = getChildAt(position - getFirstVisiblePosition());
						if (view != null) {
							// Re-pinning the anchor row scrollspeed pixels higher scrolls the list
							// by that amount.
							setSelectionFromTop(position, view.getTop() - scrollspeed);
						}
					}
				}
				break;
		}
		// All events are consumed while dragging, so the list does not scroll by itself.
		return true;
	}

	// Implementation of draggable behavior

	/** Dragged item's bitmap */
	private Bitmap dragBitmap;
	/** Dragged item to be rendered by window manager */
	private ImageView dragView;
	/** Window layout params of {@link #dragView} */
	private WindowManager.LayoutParams dragLayoutParams;
	/** Measured height of the first grabbed item */
	private int dragItemHeight = -1;
	/** Relative vertical position of the point where finger started dragging */
	private int grabOffsetY;
	/** Offset between raw window Y and absolute view Y */
	private int rawOffsetY;
	/** Rectangle for checking collision with child views */
	private final Rect hitRect = new Rect();

	// State variable for monitoring current drag progress

	private int dragStartPosition;
	private int dragPosition = INVALID_POSITION;

	private WindowManager windowManager;

	// Item getters and setters

	public void setDragEnabled(final boolean enabled) {
		this.dragEnabled = enabled;
	}

	public void setDragMarkId(final int dragMarkId) {
		this.dragMarkId = dragMarkId;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		try {
			// Adapters must implement DragListener; otherwise a RuntimeException is thrown.
			super.setAdapter(new AdapterWrapper((DragListener) adapter));
		} catch (final ClassCastException e) {
			throw new RuntimeException("Adapter should implements IOrderedListAdapter");
		}
	}
}
