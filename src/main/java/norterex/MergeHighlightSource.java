package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Highlights merges from the commits selected in the graph, which seed the merge highlight.
 */
public class MergeHighlightSource extends BranchHighlightSource {

    public MergeHighlightSource(TreeHost host, @NotNull GraphController graph, RefColors colors, DisplayRef preferences) {
        super(host, graph, colors, preferences);
    }
}
