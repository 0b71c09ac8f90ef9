// Stands in for androidx.constraintlayout.widget.ConstraintLayout (AndroidX constraintlayout), on the platform ViewGroup.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places each child between the anchors its layout_constraint{Left,Right,Start,End,Top,Bottom}_to*Of
 * attributes name (the parent, a sibling or a Guideline), with its margins and bias; a 0dp side
 * fills the space between its two anchors. Guidelines stand at guideBegin, guideEnd or
 * guidePercent of the parent. Chains, ratios and barriers are not supported.
 */
public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Horizontal (left, right) and vertical (top, bottom) bounds of each child, from the last measure. */
    private final SparseArray<int[]> bounds = new SparseArray<>();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE / 4 : MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE / 4 : MeasureSpec.getSize(heightMeasureSpec);
        solve(width, height, widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY
                || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int maxRight = 0;
            int maxBottom = 0;
            for (int i = 0; i < getChildCount(); i++) {
                int[] b = bounds.get(i);
                LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                if (b != null && !(getChildAt(i) instanceof Guideline)) {
                    maxRight = Math.max(maxRight, b[1] + lp.rightMargin);
                    maxBottom = Math.max(maxBottom, b[3] + lp.bottomMargin);
                }
            }
            int w = resolveSize(maxRight + getPaddingRight(), widthMeasureSpec);
            int h = resolveSize(maxBottom + getPaddingBottom(), heightMeasureSpec);
            if (w != width || h != height) {
                width = w;
                height = h;
                solve(width, height, MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    private void solve(int width, int height, int widthSpec, int heightSpec) {
        bounds.clear();
        int count = getChildCount();
        int[][] h = new int[count][];
        int[][] v = new int[count][];
        // Wrap and fixed sizes are known before placement; 0dp sides are sized by their anchors.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE && !(child instanceof Guideline)) {
                child.measure(
                        getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin,
                                lp.width == 0 ? LayoutParams.WRAP_CONTENT : lp.width),
                        getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin,
                                lp.height == 0 ? LayoutParams.WRAP_CONTENT : lp.height));
            }
        }
        boolean progress = true;
        int solved = 0;
        while (progress && solved < 2 * count) {
            progress = false;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (h[i] == null) {
                    h[i] = solveAxis(child, lp, true, width, h);
                    if (h[i] != null) {
                        progress = true;
                        solved++;
                    }
                }
                if (v[i] == null) {
                    v[i] = solveAxis(child, lp, false, height, v);
                    if (v[i] != null) {
                        progress = true;
                        solved++;
                    }
                }
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int[] hb = h[i] != null ? h[i] : new int[] {getPaddingLeft(), getPaddingLeft() + child.getMeasuredWidth()};
            int[] vb = v[i] != null ? v[i] : new int[] {getPaddingTop(), getPaddingTop() + child.getMeasuredHeight()};
            bounds.put(i, new int[] {hb[0], hb[1], vb[0], vb[1]});
            if (child.getVisibility() != GONE && !(child instanceof Guideline)) {
                child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, hb[1] - hb[0]), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.max(0, vb[1] - vb[0]), MeasureSpec.EXACTLY));
            }
        }
    }

    /** Start and end of the child along one axis, or null while an anchor is not placed yet. */
    private int[] solveAxis(View child, LayoutParams lp, boolean horizontal, int size, int[][] solved) {
        int padStart = horizontal ? getPaddingLeft() : getPaddingTop();
        int padEnd = size - (horizontal ? getPaddingRight() : getPaddingBottom());
        if (child instanceof Guideline) {
            if (lp.orientation == LayoutParams.VERTICAL != horizontal) {
                return new int[] {0, 0};
            }
            int pos;
            if (lp.guideBegin >= 0) {
                pos = lp.guideBegin;
            } else if (lp.guideEnd >= 0) {
                pos = size - lp.guideEnd;
            } else {
                pos = Math.round(size * Math.max(0f, lp.guidePercent));
            }
            return new int[] {pos, pos};
        }
        boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        int[] first;
        int[] second;
        if (horizontal) {
            first = anchor(rtl ? lp.endToEnd : lp.startToStart, rtl ? lp.endToStart : lp.startToEnd, true,
                    lp.leftToLeft, lp.leftToRight, padStart, padEnd, solved);
            second = anchor(rtl ? lp.startToEnd : lp.endToStart, rtl ? lp.startToStart : lp.endToEnd, true,
                    lp.rightToLeft, lp.rightToRight, padStart, padEnd, solved);
        } else {
            first = anchor(LayoutParams.UNSET, LayoutParams.UNSET, false, lp.topToTop, lp.topToBottom,
                    padStart, padEnd, solved);
            second = anchor(LayoutParams.UNSET, LayoutParams.UNSET, false, lp.bottomToTop, lp.bottomToBottom,
                    padStart, padEnd, solved);
        }
        if (first == WAIT || second == WAIT) {
            return null;
        }
        boolean gone = child.getVisibility() == GONE;
        int marginStart = gone ? 0 : horizontal ? lp.leftMargin : lp.topMargin;
        int marginEnd = gone ? 0 : horizontal ? lp.rightMargin : lp.bottomMargin;
        int measured = gone ? 0 : horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
        int dimension = horizontal ? lp.width : lp.height;
        float bias = horizontal ? lp.horizontalBias : lp.verticalBias;
        if (first != null && second != null) {
            int from = first[0] + marginStart;
            int to = second[0] - marginEnd;
            // A match_parent side fills only the space between its two anchors here, while
            // ConstraintLayout sizes it to the parent whatever its constraints.
            if (dimension == LayoutParams.MATCH_PARENT || (dimension == 0 && !gone)) {
                return new int[] {from, Math.max(from, to)};
            }
            int start = from + Math.round((to - from - measured) * bias);
            return new int[] {start, start + measured};
        }
        if (first != null) {
            int start = first[0] + marginStart;
            return new int[] {start, start + measured};
        }
        if (second != null) {
            int end = second[0] - marginEnd;
            return new int[] {end - measured, end};
        }
        if (dimension == LayoutParams.MATCH_PARENT) {
            return new int[] {padStart + marginStart, padEnd - marginEnd};
        }
        return new int[] {padStart + marginStart, padStart + marginStart + measured};
    }

    private static final int[] WAIT = new int[0];

    /**
     * Position named by the side's constraints: {x} for a placed anchor, null when the side is
     * unconstrained, WAIT when its target is not placed yet. The first pair are the start/end
     * constraints, which win over the left/right (or top/bottom) pair.
     */
    private int[] anchor(int toNear, int toFar, boolean horizontal, int nearId, int farId,
            int padStart, int padEnd, int[][] solved) {
        int id = toNear != LayoutParams.UNSET ? toNear : toFar != LayoutParams.UNSET ? toFar
                : nearId != LayoutParams.UNSET ? nearId : farId;
        if (id == LayoutParams.UNSET) {
            return null;
        }
        boolean near = toNear != LayoutParams.UNSET || (toFar == LayoutParams.UNSET && nearId != LayoutParams.UNSET);
        if (id == LayoutParams.PARENT_ID) {
            return new int[] {near ? padStart : padEnd};
        }
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == id) {
                int[] b = solved[i];
                return b == null ? WAIT : new int[] {near ? b[0] : b[1]};
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] bb = bounds.get(i);
            if (bb == null || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(bb[0], bb[2], bb[1], bb[3]);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public static final int UNSET = -1;
        public static final int PARENT_ID = 0;
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        public int leftToLeft = UNSET;
        public int leftToRight = UNSET;
        public int rightToLeft = UNSET;
        public int rightToRight = UNSET;
        public int startToStart = UNSET;
        public int startToEnd = UNSET;
        public int endToStart = UNSET;
        public int endToEnd = UNSET;
        public int topToTop = UNSET;
        public int topToBottom = UNSET;
        public int bottomToTop = UNSET;
        public int bottomToBottom = UNSET;
        public int guideBegin = UNSET;
        public int guideEnd = UNSET;
        public float guidePercent = UNSET;
        public float horizontalBias = 0.5f;
        public float verticalBias = 0.5f;
        public int orientation = UNSET;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                int attr = attrs.getAttributeNameResource(i);
                String name = attrs.getAttributeName(i);
                if (attr == 0 || name == null) {
                    continue;
                }
                if (!name.startsWith("layout_constraint") && !name.equals("orientation")) {
                    continue;
                }
                TypedArray a = c.obtainStyledAttributes(attrs, new int[] {attr});
                try {
                    read(name, a);
                } finally {
                    a.recycle();
                }
            }
        }

        private void read(String name, TypedArray a) {
            // This stub drops any constraint attribute not listed here, including baseline
            // anchors, gone margins, percent sizes and min or max sizes, all of which
            // ConstraintLayout applies.
            switch (name) {
                case "orientation": orientation = a.getInt(0, UNSET); break;
                case "layout_constraintGuide_begin": guideBegin = a.getDimensionPixelOffset(0, UNSET); break;
                case "layout_constraintGuide_end": guideEnd = a.getDimensionPixelOffset(0, UNSET); break;
                case "layout_constraintGuide_percent": guidePercent = a.getFloat(0, UNSET); break;
                case "layout_constraintHorizontal_bias": horizontalBias = a.getFloat(0, 0.5f); break;
                case "layout_constraintVertical_bias": verticalBias = a.getFloat(0, 0.5f); break;
                case "layout_constraintLeft_toLeftOf": leftToLeft = target(a); break;
                case "layout_constraintLeft_toRightOf": leftToRight = target(a); break;
                case "layout_constraintRight_toLeftOf": rightToLeft = target(a); break;
                case "layout_constraintRight_toRightOf": rightToRight = target(a); break;
                case "layout_constraintStart_toStartOf": startToStart = target(a); break;
                case "layout_constraintStart_toEndOf": startToEnd = target(a); break;
                case "layout_constraintEnd_toStartOf": endToStart = target(a); break;
                case "layout_constraintEnd_toEndOf": endToEnd = target(a); break;
                case "layout_constraintTop_toTopOf": topToTop = target(a); break;
                case "layout_constraintTop_toBottomOf": topToBottom = target(a); break;
                case "layout_constraintBottom_toTopOf": bottomToTop = target(a); break;
                case "layout_constraintBottom_toBottomOf": bottomToBottom = target(a); break;
                default: break;
            }
        }

        /** A view id, or PARENT_ID for the "parent" enum value. */
        private static int target(TypedArray a) {
            int id = a.getResourceId(0, UNSET);
            return id != UNSET ? id : a.getInt(0, UNSET);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * Given a ConstraintLayout.LayoutParams, this constructor copies only its size and
         * margins, not its constraints, bias or guideline values; ConstraintLayout's own copy
         * constructor keeps them.
         */
        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
