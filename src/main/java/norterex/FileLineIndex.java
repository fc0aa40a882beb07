/*
 * Gathers the lines of a slice of paths through line-loading callbacks, with per-file start
 * markers. build records the size of offsetList before attaching each file's LineCollector and
 * appends one final marker. The lines array is taken from rawLines when build returns, so it holds
 * only what the callbacks had added by then.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class FileLineIndex {
    private final String[] lines;
    private final List nodes;
    private final List offsets;
    private final int startIndex;

    public static FileLineIndex build(List paths, LineLoader service, int startBegin, int endIndex) {
        List rawLines = new ArrayList();
        List offsetList = new ArrayList();
        List progressNodes = new ArrayList();

        for(int i = startBegin; i < endIndex; ++i) {
            String path = (String)paths.get(i);
            LoadResult completion = service.load(path, Integer.MAX_VALUE);
            // position of the first node of this file
            progressNodes.add(offsetList.size());
            completion.addCallback(new LineCollector(rawLines, offsetList, i));
        }

        progressNodes.add(offsetList.size());
        return new FileLineIndex((String[])rawLines.toArray(new String[0]), offsetList, progressNodes, startBegin);
    }

    private FileLineIndex(String[] lines, List nodes, List offsets, int startIndex) {
        this.lines = lines;
        this.nodes = nodes;
        this.offsets = offsets;
        this.startIndex = startIndex;
    }

    public String[] getLines() {
        return this.lines;
    }

    public int size() {
        return this.lines.length;
    }

    public LineNode getNode(int index) {
        return (LineNode)this.nodes.get(index);
    }

    public int getOffset(int index) {
        // Callers pass absolute file indexes; with startBegin 5, index 7 reads marker 2.
        return (Integer)this.offsets.get(index - this.startIndex);
    }
}
