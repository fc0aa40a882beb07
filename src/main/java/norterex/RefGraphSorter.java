/*
 * Draws through the delegate scheme, then marks the node and other pair. The pair is highlighted
 * when either one is linked to the other; otherwise it gets level 1 when either has a draft
 * changeset.
 */
package norterex;

import java.util.List;

public class RefGraphSorter extends ForwardingColorScheme {

    public RefGraphSorter(RefChangeListener delegate) {
        super(delegate);
    }

    @Override
    public void drawNode(DrawContext context, List nodes, boolean focused, boolean selected, DrawOptions options) {
        super.drawNode(context, nodes, focused, selected, options);
        GraphRef node = (GraphRef)context.getNode();
        GraphRef other = (GraphRef)context.getOther();

        if (node.isLinkedTo(other) || other.isLinkedTo(node)) {
            options.setHighlighted(true);
        } else if (this.isTracked(node) || this.isTracked(other)) {
            options.setLevel(1);
        }

    }

    private boolean isTracked(GraphRef node) {
        HgChangeset info = node.getInfo();
        // A node without changeset info never counts as draft.
        return info == null ? false : info.getChanges() == ChangesetPhase.DRAFT;
    }
}
