/*
 * Writes debug dumps of a blame computation to disk, but only when the "blame.debug.output"
 * setting names an existing directory. dumpBlame builds a commit graph from the given files and
 * creates a fresh subdirectory for the dump. It writes a "_graph" table with writeGraph and a
 * "_overview" listing with writeOverview, then one file per graph row with writeNodeLines, in the
 * order writeGraph returned the rows. The overview and per-node writers share one column scheme:
 * each link shows its position, unique index, placement commit and five side columns (predecessor,
 * successor, originating, range start, range end). Column widths are digit counts derived with
 * log10 from counts on the graph data.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameDebugWriter {
    private static final JdkLogger logger = LoggerFactory.getLogger("blame.debug");

    /**
     * Resolved once when the class loads; while it is null, dumpBlame returns at once and writes
     * nothing.
     */
    @Nullable
    private static final Path outputDir;

    static {
        // The null default leaves outputDir null when the setting is absent, which turns dumping
        // off.
        String output = Settings.getString("blame.debug.output", (String) null);
        outputDir = (output != null) ? Paths.get(output) : null;
    }

    /**
     * Returns quietly when dumping is off or the directory is missing; an IOException is logged
     * and not rethrown, so a failed dump never reaches the caller, and files written before the
     * failure stay on disk.
     */
    public static void dumpBlame (GraphData data, Map files) {
        if (outputDir == null) {
            return;
        }

        // The configured directory is never created here; it must already exist.
        if (!Files.isDirectory(outputDir)) {
            logger.warn("Output directory '" + outputDir + "' does not exist.");
            return;
        }

        try {
            BlamePosition repositoryInfo = data.getRootInfo();
            PathAtCommit rootRef = repositoryInfo.getRootRef();

            BlameCommitGraph graph = BlameCommitGraph.build(files,repositoryInfo);

            // Each dump gets its own uniquely named directory, prefixed with the root ref name with
            // path separators replaced by "_", so repeated dumps never overwrite each other.
            Path dir = Files.createTempDirectory(outputDir,rootRef.getRef().getName().replace('/','_').replace('\\','_'));

            // Filled inside the first try block and reused afterwards, so the per-node files
            // follow the same row order as the "_graph" table.
            List<BlameCommitRow> nodes;

            try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("_graph"))) {
                // No highlights and showIndices true, so each row carries its role marker and
                // commit index.
                nodes = writeGraph(graph,new PrintWriter(writer),null,true);
            }

            try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("_overview"))) {
                // showLines is false, so the overview holds only root and commit headers; the
                // per-link lines go to the per-node files written below.
                writeOverview(data,new PrintWriter(writer),false);
            }

            int index = 0;

            for (BlameCommitRow node : nodes) {
                PathAtCommit commitRef = node.getCommitRef();

                // The row index is padded with '0' to width 5 and followed by the short SHA, e.g.
                // row 3 gives "nodes00003.<short sha>", so the names sort in row order.
                try (BufferedWriter writer = Files.newBufferedWriter(dir.resolve("nodes" + StringHelpers.padAt(String.valueOf(index),5,0,'0') + "." + CommitIdFormat.shorten(commitRef.getCommitId())))) {
                    // showContent is false, so each line carries a hash of the link content
                    // instead of the text itself.
                    writeNodeLines(data.getNode(commitRef),data.getNodeCount(),data.getPositionCount(),new PrintWriter(writer),false);
                }

                index++;
            }
        } catch (IOException e) {
            logger.error(e.getMessage(),e);
        }
    }

    /**
     * Writes the nodes of the graph as a table, one row per commit, and returns them.
     */
    public static List<BlameCommitRow> writeGraph (@NotNull BlameCommitGraph graph, @NotNull PrintWriter writer, @Nullable HistoryHighlightSets highlights, boolean showIndices) {
        // highlights may be null; the returned list is the same one the table is built from, which
        // lets dumpBlame name its per-node files in row order.
        List<BlameCommitRow> nodes = graph.getNodes(highlights,false);

        // Rows are sorted with CommitComparator; the first column is the full SHA and the second
        // the role marker, optional index and ref labels.
        Table table = TableWriter.format(nodes, new CommitComparator(),
                (Function<BlameCommitRow, String>) (node) -> node.getCommitRef().getCommitId().getSha(),
                (Function<BlameCommitRow, String>) (node) -> {
                    NodeRole role = node.getRole();
                    // S marks selected, h history, "." auxiliary; any other role gets no marker.
                    String state = role == NodeRole.selected ? "S" : role == NodeRole.history ? "h" : role == NodeRole.auxiliary ? "." : "";
                    // E.g. a selected row with index 7 and one head decoration: "S" + " 7" + "
                    // [*label]" gives "S 7 [*label]".
                    return state + (showIndices ? " " + node.getCommitInfo().getIndex() : "") + formatRefLabels(node);
                }, true
        );

        TableWriter.write(table,writer,false);

        return nodes;
    }


    /**
     * Writes each root followed by its chain of commits; with showLines also the links of every commit.
     */
    public static void writeOverview (@NotNull GraphData graph, @NotNull PrintWriter writer, boolean showLines) {
        // FIFO work list of chain roots; it starts with the root position's commit, and the
        // children of every printed commit are queued as further roots.
        List<PathAtCommit> todo = new ArrayList<>();
        todo.add(graph.getRootPosition().getCommitPath());

        // Holds every root and every chain member already printed, so a commit queued as a child
        // after it appeared in an earlier chain is not printed again.
        Set<PathAtCommit> done = new HashSet<>();

        boolean firstRoot = true;

        // The largest per-node count sets the width of the line-number column, e.g. 250 gives
        // (int)2.39 + 1 = 3 digits.
        int maxIndex = 0;

        for (PathAtCommit commitRef : graph.getCommitPaths()) {
            maxIndex = Math.max(maxIndex,graph.getNode(commitRef).getCount());
        }

        int l1 = (int)Math.log10(maxIndex) + 1;
        int l2 = (int)Math.log10(graph.getNodeCount()) + 1;
        int l3 = (int)Math.log10(graph.getPositionCount()) + 1;

        while (todo.size() > 0) {
            // Taking from the front processes roots breadth-first, in the order they were queued.
            PathAtCommit root = todo.remove(0);

            // add returns false for a commit seen before, so duplicates in the queue are skipped.
            if (!done.add(root)) {
                continue;
            }

            // A blank line separates root sections; none is written before the first.
            if (firstRoot) {
                firstRoot = false;
            } else {
                writer.println("");
            }

            writer.println("=== Root   " + formatId(root) + " ===");

            BlameFileVersion next;

            // Follows the chain through getNextCommit(false) until it returns null; next is
            // assigned at the end of each pass, before the update clause reads it.
            for (PathAtCommit curr = root; curr != null; curr = next != null ? next.getCommitRef() : null) {
                // Chain members are marked too, not only roots, so a commit that is later queued
                // as a child is skipped.
                done.add(curr);

                BlameFileVersion info = graph.getNode(curr);

                List<PathAtCommit> blockMerges = new ArrayList<>();

                for (BlameFileVersion blockMerge : info.getChildren()) {
                    blockMerges.add(blockMerge.getCommitRef());
                }

                // Children are only queued here; their own chains are printed after the current
                // chain ends.
                todo.addAll(blockMerges);

                BlameFileVersion mergedInto = info.getMergedInto();

                StringBuilder line = new StringBuilder();
                // E.g. "=== Commit [4] <short sha> (merged into <short sha>) binary ===".
                line.append("=== Commit [").append(info.getIndex()).append("] ").append(formatId(curr));

                if (mergedInto != null) {
                    line.append(" (merged into ").append(formatId(mergedInto.getCommitRef())).append(")");
                }

                if (blockMerges.size() > 0) {
                    // The list is printed through List.toString, so it appears as "[a, b]" using
                    // each PathAtCommit's toString.
                    line.append(" (merging ").append(blockMerges).append(")");
                }

                if (info.isBinary()) {
                    line.append(" binary");
                }

                if (!info.isValid()) {
                    line.append(" invalid");
                }

                line.append(" ===");

                writer.println(line.toString());

                if (showLines) {
                    List<BlameLineVersion> nodes = info.getLinks();

                    for (int i = 0; i < nodes.size(); i++) {
                        BlameLineVersion link = nodes.get(i);

                        BlameLineVersion predecessor = link.getPredecessor();
                        BlameLineVersion successor = link.getSuccessor();
                        BlameFileVersion linkPlacement = link.getLinkPlacement();

                        BlameLineVersion originating = link.getOriginatingNode();
                        BlameFileVersion originPlacement = link.getOriginPlacement();

                        // A link that is its own origin has an empty originating column.
                        if (originating == link) {
                            originating = null;
                            originPlacement = null;
                        }

                        BlameLineVersion startNode = link.getStartNode();
                        BlameLineVersion endNode = link.getEndNode();
                        BlameFileVersion rangePlacement = link.getRangeList();

                        // Range ends that are the same object as the neighbouring link are
                        // blanked, so only ranges differing from the neighbours are shown.
                        if (startNode == predecessor) {
                            startNode = null;
                        }

                        if (endNode == successor) {
                            endNode = null;
                        }

                        StringBuilder sb = new StringBuilder();
                        sb.append(StringHelpers.padAt(String.valueOf(i + 1),l1,0,' ')); // line number
                        sb.append(" [").append(StringHelpers.padAt(String.valueOf(link.getUniqueIndex()),l2,0,' ')).append("]"); // unique link index
                        sb.append(" ").append(formatId(link.getPlacement() != null ? link.getPlacement().getCommitRef() : null)); // target id
                        sb.append(" ").append(formatSideColumn(predecessor,linkPlacement,"p",l2,l3)); // left side
                        // When predecessor and successor are the same object, it is shown once, in
                        // the left column.
                        sb.append(" ").append(formatSideColumn(predecessor != successor ? successor : null,linkPlacement,"p",l2,l3)); // right side
                        sb.append(" ").append(formatSideColumn(originating,originPlacement,"o",l2,l3)); // originating side
                        sb.append(" ").append(formatSideColumn(startNode,rangePlacement,"c",l2,l3)); // range start
                        // A range with start and end on the same node shows only the start.
                        sb.append(" ").append(formatSideColumn(endNode != startNode ? endNode : null,rangePlacement,"c",l2,l3)); // range end
                        sb.append(" ").append(new String(link.copyContent(), StandardCharsets.UTF_8)); // target content

                        writer.println(sb.toString());
                    }
                }

                // Read by the loop update to advance; null ends the chain.
                next = info.getNextCommit(false);
            }
        }
    }

    /**
     * Prints one line per link of a single file version using the overview's column rules, but
     * through formatSideDetail, which spells out short commit ids as well as indices; showContent
     * chooses between the text and a hash column.
     */
    private static void writeNodeLines (@NotNull BlameFileVersion node, int nodeCount, int positionCount, @NotNull PrintWriter writer, boolean showContent) {
        // Line-number width comes from this version's count, index and position widths from the
        // whole graph's counts.
        int l1 = (int)Math.log10(node.getCount()) + 1;
        int l2 = (int)Math.log10(nodeCount) + 1;
        int l3 = (int)Math.log10(positionCount) + 1;

        List<BlameLineVersion> nodes = node.getLinks();

        for (int i = 0; i < nodes.size(); i++) {
            BlameLineVersion link = nodes.get(i);

            BlameLineVersion predecessor = link.getPredecessor();
            BlameLineVersion successor = link.getSuccessor();
            BlameFileVersion linkPlacement = link.getLinkPlacement();

            BlameLineVersion originating = link.getOriginatingNode();
            BlameFileVersion originPlacement = link.getOriginPlacement();

            if (originating == link) {
                originating = null;
                originPlacement = null;
            }

            BlameLineVersion startNode = link.getStartNode();
            BlameLineVersion endNode = link.getEndNode();
            BlameFileVersion rangePlacement = link.getRangeList();

            if (startNode == predecessor) {
                startNode = null;
            }

            if (endNode == successor) {
                endNode = null;
            }

            StringBuilder sb = new StringBuilder();
            // Decoded on every pass because the hash column is also computed from it when
            // showContent is false.
            String content = new String(link.copyContent(), StandardCharsets.UTF_8);

            sb.append(StringHelpers.padAt(String.valueOf(i + 1),l1,0,' ')); // line number
            sb.append(" [").append(StringHelpers.padAt(String.valueOf(link.getUniqueIndex()),l2,0,' ')).append("]"); // unique link index
            sb.append(" ").append(formatId(link.getPlacement() != null ? link.getPlacement().getCommitRef() : null)); // target id
            if (!showContent) {
                // The absolute hashCode in uppercase hex, padded with '0' to 10 characters; equal
                // content gives equal hashes across dumps without printing the text.
                sb.append(" ").append(StringHelpers.padAt(Integer.toHexString(Math.abs(content.hashCode())).toUpperCase(),10,0,'0'));
            }
            sb.append(" ").append(formatSideDetail(predecessor,linkPlacement,"p",l2,l3)); // left side
            sb.append(" ").append(formatSideDetail(predecessor != successor ? successor : null,linkPlacement,"p",l2,l3)); // right side
            sb.append(" ").append(formatSideDetail(originating,originPlacement,"o",l2,l3)); // originating side
            sb.append(" ").append(formatSideDetail(startNode,rangePlacement,"c",l2,l3)); // range start
            sb.append(" ").append(formatSideDetail(endNode != startNode ? endNode : null,rangePlacement,"c",l2,l3)); // range end
            if (showContent) {
                sb.append(" ").append(content); // target content
            }

            writer.println(sb);
        }
    }

    /**
     * A null ref yields SHORT_SHA_LENGTH spaces, so the columns stay aligned whether or not a
     * commit is present.
     */
    @NotNull
    private static String formatId (@Nullable PathAtCommit ref) {
        if (ref == null) {
            return StringHelpers.padRight("",CommitIdFormat.SHORT_SHA_LENGTH,' ');
        }

        return CommitIdFormat.shorten(ref.getCommitId());
    }

    /**
     * Produces the type letter, the link's unique index, a slash and the placement index, e.g.
     * "p12/3", padded to 1 + len1 + 1 + len2; a null node gives a blank of the same width, and
     * placementNode must be non-null whenever node is.
     */
    private static String formatSideColumn (@Nullable BlameLineVersion node, @Nullable BlameFileVersion placementNode, @NotNull String type, int len1, int len2) {
        if (node == null) {
            return StringHelpers.padAt("",1 + len1 + 1 + len2,0,' ');
        }

        return StringHelpers.padAt(type + node.getUniqueIndex() + "/" + Assertions.notNull(placementNode).getIndex(),1 + len1 + 1 + len2,0,' ');
    }

    /**
     * Produces "<short sha>[link index]/<short sha>[placement index]" padded to slen; a null link
     * gives blanks of the same width, and placementNode must be non-null whenever link is.
     */
    private static String formatSideDetail (@Nullable BlameLineVersion link, @Nullable BlameFileVersion placementNode, @NotNull String type, int len1, int len2) {
        Assertions.isTrue(type.length() < 10);

        // Width breakdown: short SHA, "[", len1 digits, "]", "/", short SHA, "[", len2 digits,
        // "]".
        int slen = CommitIdFormat.SHORT_SHA_LENGTH + 1 + len1 + 1 + 1 + CommitIdFormat.SHORT_SHA_LENGTH + 1 + len2 + 1;

        if (link == null) {
            return StringHelpers.padAt("",slen,0,' ');
        }

        return StringHelpers.padAt(
                formatId(link.getPlacement() != null ? link.getPlacement().getCommitRef() : null) + "[" + link.getUniqueIndex() + "]" +
                        "/" +
                        formatId(Assertions.notNull(placementNode).getCommitRef()) + "[" + Assertions.notNull(placementNode).getIndex() + "]",
                slen,0,' ');
    }

    /**
     * Builds the label suffix in two passes so untyped head names come first; the result is ""
     * when there are no decorations, otherwise the labels with one leading space.
     */
    private static String formatRefLabels (@NotNull BlameCommitRow node) {
        StringBuilder sb = new StringBuilder();

        for (RefDecoration decoration : node.getDecorations()) {
            BlameRefName name = decoration.getName();

            if (name != null && name.getType() == null && name.isHead()) {
                name = Assertions.notNull(name);

                sb.append("[");
                appendMarker(name,sb);
                sb.append(decoration.getLabel());
                sb.append("]");
            }
        }

        // Second pass: every named decoration not printed in the first pass, then unnamed ones as
        // a target, plain-text or percent label.
        for (RefDecoration decoration : node.getDecorations()) {
            BlameRefName name = decoration.getName();

            if (name != null) {
                BlameRefType type = name.getType();

                // Exactly the complement of the first pass's condition, so each named decoration
                // is printed once; typed names open with "<" but still close with "]".
                if (type != null || !name.isHead()) {
                    name = Assertions.notNull(name);

                    sb.append(type != null ? "<" : "[");
                    appendMarker(name,sb);
                    sb.append(decoration.getLabel());
                    sb.append("]");
                }
            } else if (decoration.hasTarget()) {
                sb.append("[");
                appendMarker(Assertions.notNull(decoration.getTarget()),sb);
                sb.append(decoration.getTargetLabel());
                sb.append("]");
            } else if (decoration.isPlain()) {
                sb.append("[");
                sb.append(decoration.getPlainText());
                sb.append("]");
            } else if (decoration.isPercent()) {
                sb.append("[");
                appendMarker(Assertions.notNull(decoration.getTarget()),sb);
                sb.append(decoration.getPlainText());
                sb.append(" % ");
                sb.append(decoration.getTargetLabel());
                sb.append("]");
            } else {
                // An unnamed decoration that is none of the known kinds aborts the whole dump.
                throw new WrappedException();
            }
        }

        if (sb.length() == 0) {
            return "";
        }

        // The leading space separates the labels from the index column in writeGraph.
        return " " + sb.toString().trim();
    }

    /**
     * Head names get a "*" before the label, in both passes.
     */
    private static void appendMarker (@NotNull BlameRefName name, @NotNull StringBuilder result) {
        if (name.isHead()) {
            result.append("*");
        }
    }
}
