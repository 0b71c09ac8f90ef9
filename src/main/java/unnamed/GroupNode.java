/*
 * Tree node that keeps an ordered list of children and keeps each child's parent link in step.
 * addChild moves a node out of any previous GroupNode parent into this one, and removeChild clears
 * the link. reset and applyGraphics reach the children as well as the node itself.
 */
package unnamed;

import java.util.ArrayList;

public class GroupNode extends TreeNode {
    /**
     * Public and mutable, so outside code can change the list without any parent links being
     * updated.
     */
    public ArrayList<TreeNode> children = new ArrayList<TreeNode>();

    public ArrayList<TreeNode> getChildren() {
        return children;
    }

    /**
     * Recurses only into nested groups; nothing on the nodes themselves is changed here.
     */
    public void updateAll() {
        if (children == null) {
            return;
        }
        int size = children.size();
        for (int i = 0; i < size; i++) {
            TreeNode child = children.get(i);
            if (child instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) child;
                groupNode.updateAll();
            }
        }
    }

    public void removeChild(TreeNode node) {
        children.remove(node);
        node.setParent(null);
    }

    /**
     * Unlike removeChild, this leaves each child's parent still pointing at this node.
     */
    public void removeAllChildren() {
        children.clear();
    }

    @Override
    public void reset() {
        children.clear();
        super.reset();
    }

    public void addChild(TreeNode child) {
        children.add(child);
        // The old parent is cast to GroupNode, so any other parent type throws ClassCastException.
        // Removal runs after the add, so re-adding a child to its current parent removes its first
        // entry and leaves the new one: [a, b] plus a gives [b, a].
        if (child.getParent() != null) {
            GroupNode parentNode = ((GroupNode) child.getParent());
            // Detach the node from its previous parent
            parentNode.removeChild(child);
        }
        child.setParent(this);
    }

    @Override
    public void applyGraphics(NodeGraphics graphics) {
        // The node's own graphics are applied first, then each child's in list order.
        super.applyGraphics(graphics);

        int length = children.size();
        for (int i = 0; i < length; i++) {
            children.get(i).applyGraphics(graphics);
        }
    }
}
