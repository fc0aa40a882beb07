package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Chooses how the graph is colored; checked while the graph uses this coloring.
 */
public class GraphAction extends ActionBase {

    @NotNull
    private final GraphController graph;
    @NotNull
    private final RefChangeListener coloring;

    public GraphAction(@NotNull GraphController graph, @NotNull RefChangeListener coloring) {
        this.graph = graph;
        this.coloring = coloring;
        setCheckable(true);
        updateState();
        graph.addViewListener(view -> updateState());
    }

    @Override
    protected void execute() {
        graph.setColoring(coloring);
        // chosen again, the coloring stays marked
        updateState();
    }

    private void updateState() {
        setChecked(graph.getTheme() == coloring);
    }
}
