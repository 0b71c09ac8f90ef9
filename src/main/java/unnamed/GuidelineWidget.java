/*
 * A layout node that acts as one guide line inside a WidgetContainer. It is horizontal at
 * orientation 0 and vertical at 1. It is placed by at most one of three values: an offset from the
 * parent's start edge, an offset from its end edge, or a fraction of the parent. addToSolver turns
 * that value into constraints on the guide's single active anchor. resolve reads the solved anchor
 * value back and spans the parent as a zero-thickness line. setOrientation decides which inherited
 * anchor is active.
 */
package unnamed;

import java.util.HashMap;

/**
 * A guideline that can be placed on the grid
 */
public class GuidelineWidget extends TreeNode {
    protected float guidePercent = -1f;
    protected int guideBegin = -1;
    protected int guideEnd = -1;
    /**
     * Starts as the horizontal anchor, matching the default orientation 0.
     */
    private WidgetAnchor anchor = this.horizontalAnchor;

    private int orientation = 0;
    private int lastOrientation = 0;


    public GuidelineWidget() {
        // Replaces the inherited anchor list with just the active anchor and points every slot of
        // anchors at it, so any anchor lookup through these collections reaches the guide's one
        // anchor.
        anchorList.clear();
        anchorList.add(anchor);
        int len = anchors.length;
        for (int i = 0; i < len; i++) {
            anchors[i] = anchor;
        }
    }

    @Override
    public void resolve(LayoutSolver system) {
        TreeNode parent = getParent();
        // Without a parent there is no size to span, so the geometry is left as it is.
        if (parent == null) {
            return;
        }
        int position = system.getAnchorValue(anchor);
        // Example of a vertical guide: a solved position of 120 in a parent 800 high gives x 120,
        // y 0, width 0 and height 800.
        if (orientation == 1) {
            setX(position);
            setY(0);
            setHeight(getParent().getHeight());
            setWidth(0);
        } else {
            setX(0);
            setY(position);
            setWidth(getParent().getWidth());
            setHeight(0);
        }
    }

    public int getOrientation() {
        return orientation;
    }

    public int getGuideBegin() {
        return guideBegin;
    }

    public int getGuideEnd() {
        return guideEnd;
    }

    public float getGuidePercent() {
        return guidePercent;
    }


    /**
     * Values of -1 or less are ignored. A valid value resets the other two modes to the -1
     * sentinel, so addToSolver sees only this mode. The two setters below follow the same rule.
     */
    public void setGuideBegin(int value) {
        if (value > -1) {
            guidePercent = -1;
            guideBegin = value;
            guideEnd = -1;
        }
    }

    public void setGuideEnd(int value) {
        if (value > -1) {
            guidePercent = -1;
            guideBegin = -1;
            guideEnd = value;
        }
    }

    public void setGuidePercent(float value) {
        if (value > -1) {
            guidePercent = value;
            guideBegin = -1;
            guideEnd = -1;
        }
    }

    /**
     * Returns early when the orientation is unchanged. Otherwise it makes verticalAnchor
     * (orientation 1) or horizontalAnchor the active anchor and rewires anchorList and anchors as
     * the constructor does. The guide values are kept.
     */
    public void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        anchorList.clear();
        if (this.orientation == 1) {
            this.anchor = this.verticalAnchor;
        } else {
            this.anchor = this.horizontalAnchor;
        }
        anchorList.add(this.anchor);
        int len = anchors.length;
        for (int i = 0; i < len; i++) {
            anchors[i] = anchor;
        }
    }

    @Override
    public void addToSolver(LayoutSolver system) {
        // The parent is cast to WidgetContainer; without a parent, no constraints are added.
        WidgetContainer parent = (WidgetContainer) getParent();
        if (parent == null) {
            return;
        }

        WidgetAnchor parentLeft = parent.getAnchor(WidgetAnchor.Type.LEFT);
        WidgetAnchor parentRight = parent.getAnchor(WidgetAnchor.Type.RIGHT);
        // Set when the parent wraps its content along the guide's axis. This adds inequalities
        // that keep the guide between the parent's edges.
        boolean guidelineUseOriented = false;


        // the anchor we are constrained against
        WidgetAnchor begin = parentLeft;

        // Index 0 of dimensionBehaviour is checked for vertical guides; the horizontal branch
        // below re-evaluates the flag with index 1.
        if (parentNode != null && parentNode.dimensionBehaviour[0] == Behaviour.WRAP_CONTENT) {
            guidelineUseOriented = true;
        }

        if (this.orientation == 0) {
            // A horizontal guide is measured along y, so its start and end edges become TOP and
            // BOTTOM.
            parentLeft = parent.getAnchor(WidgetAnchor.Type.TOP);
            parentRight = parent.getAnchor(WidgetAnchor.Type.BOTTOM);
            begin = parentLeft;

            guidelineUseOriented = false;
            if (parentNode != null && parentNode.dimensionBehaviour[1] == Behaviour.WRAP_CONTENT) {
                guidelineUseOriented = true;
            }
        }
        if (guideBegin != -1) {

            LayoutVariable variable = system.createObjectVariable(anchor);
            // guide = start edge + guideBegin, with strength argument 8. For example, a guideBegin
            // of 40 puts the guide 40 units past the parent's start edge.
            system.addEquality(variable, system.createObjectVariable(begin),
                    guideBegin, 8);
            if (guidelineUseOriented) {
                // Requires the end edge to be at or beyond the guide.
                system.addGreaterThan(
                        system.createObjectVariable(parentRight),
                        variable, 0, 5);
            }
        } else if (guideEnd != -1) {
            LayoutVariable variable = system.createObjectVariable(anchor);
            LayoutVariable variable1 = system.createObjectVariable(parentRight);
            // guide = end edge - guideEnd. For example, an end edge at 500 with a guideEnd of 30
            // puts the guide at 470.
            system.addEquality(variable, variable1,
                    -guideEnd, 8);
            if (guidelineUseOriented) {
                // Under wrap content, the guide must lie between the start and end edges.
                system.addGreaterThan(variable, system.createObjectVariable(parentLeft),
                        0, 5);
                system.addGreaterThan(variable1, variable, 0, 5);
            }

        } else if (guidePercent != -1) {
            LayoutVariable beginVariable = system.createObjectVariable(anchor);
            LayoutVariable endVariable = system.createObjectVariable(parentRight);
            // The equation is built by LayoutSolver.createRowDimensionPercent from the guide's
            // anchor, the parent's end anchor and the fraction. The begin anchor is not passed to
            // it.
            system.addConstraint(
                    LayoutSolver.createRowDimensionPercent(system, beginVariable, endVariable, guidePercent));
        }
    }

    @Override
    public boolean isGuideline() {
        return true;
    }

    @Override
    public void copy(TreeNode src, HashMap<TreeNode, TreeNode> map) {
        super.copy(src, map);
        // The three guide values are copied directly. Orientation goes through setOrientation so
        // the anchors are rewired, although nothing is rewired when the orientation already
        // matches.
        GuidelineWidget win = (GuidelineWidget) src;
        guidePercent = win.guidePercent;
        guideBegin = win.guideBegin;
        guideEnd = win.guideEnd;
        setOrientation(win.orientation);
    }

    @Override
    public WidgetAnchor getAnchor(WidgetAnchor.Type anchorType) {
        // A vertical guide answers LEFT and RIGHT, and a horizontal guide answers TOP and BOTTOM,
        // both with its single anchor. Center, baseline and NONE give null. Asking for an edge on
        // the other axis falls through and throws an AssertionError carrying the type name.
        switch (anchorType) {
            case LEFT:
            case RIGHT: {
                if (orientation == 1) {
                    return anchor;
                }
                break;
            }
            case TOP:
            case BOTTOM: {
                if (orientation == 0) {
                    return anchor;
                }
                break;
            }
            case BASELINE:
            case CENTER:
            case CENTER_X:
            case CENTER_Y:
            case NONE:
                return null;
            default:
                break;
        }
        throw new AssertionError(anchorType.name());
    }
}
