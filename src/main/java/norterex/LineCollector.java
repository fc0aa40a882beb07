package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.function.Consumer;

/**
 * Appends the loaded lines of one file to the shared line list, and a node per line, which knows
 * the file and the line number, to the node list.
 */
final class LineCollector implements Consumer<List<String>> {

    private final List<Object> lines;
    private final List<Object> nodes;
    private final int fileIndex;

    LineCollector(@NotNull List lines, @NotNull List nodes, int fileIndex) {
        this.lines = lines;
        this.nodes = nodes;
        this.fileIndex = fileIndex;
    }

    @Override
    public void accept(@NotNull List<String> fileLines) {
        for (int i = 0; i < fileLines.size(); i++) {
            lines.add(fileLines.get(i));
            nodes.add(new LineNode(i, "file" + fileIndex, fileLines.get(i)));
        }
    }
}
