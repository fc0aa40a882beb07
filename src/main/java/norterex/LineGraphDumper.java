package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * Writes a line graph to the log, revision by revision with the labels of their lines, to
 * diagnose a failed consistency check.
 */
final class LineGraphDumper {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.annotate.graph");

    private LineGraphDumper() {
    }

    static void dump(@NotNull LineGraph graph, @NotNull Map nodeById) {
        final StringBuilder text = new StringBuilder("Line graph of ").append(nodeById.size()).append(" revisions:\n");
        for (LineGraph.RevisionNode node : graph.getNodes()) {
            text.append(node.getLabel()).append('[').append(node.getIndex()).append(']');
            if (node.isMerge()) {
                text.append(" merge");
            }
            text.append(':');
            for (int i = 0; i < node.getLineCount(); i++) {
                text.append(' ').append(node.getLine(i));
            }
            text.append('\n');
        }
        log.warn(text.toString());
    }
}
