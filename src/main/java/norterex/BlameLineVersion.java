/*
 * Holds one line of a blamed file version: its raw bytes, its revision and placement, its
 * neighbours, and links to the line it originates from and the range of lines it continues. After
 * construction, the blame builder fills these links through the setters. collectClosure then walks
 * the links from a set of lines, following originating nodes, children and ranges, so that each
 * related line is gathered once. Lines start live, and kill marks them dead. decode turns the
 * bytes into text without the trailing line feed.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlameLineVersion
{
    /**
     * Raw bytes of the line, possibly ending in a line feed. decode drops that byte, copyContent
     * returns a copy, and getRawContent returns this array itself.
     */
    private final byte[] content;
    private final SourceInfo sourceInfo;
    /**
     * When this is null, decode uses the charset its caller passes.
     */
    private final Charset charset;
    private final int uniqueIndex;
    private final long birth;
    @Nullable
    private RevisionId revisionId;
    private BlameFileVersion placement;
    private BlameFileVersion targetPlacement;
    private BlameLineVersion predecessor;
    private BlameLineVersion successor;
    private BlameFileVersion linkPlacement;
    @Nullable
    private BlameLineVersion originatingNode;
    @Nullable
    private BlameFileVersion originPlacement;
    @Nullable
    private BlameLineVersion startNode;
    @Nullable
    private BlameLineVersion endNode;
    /**
     * The version in which startNode and endNode are looked up; setLinks allows it only together
     * with a start node.
     */
    @Nullable
    private BlameFileVersion rangeList;
    private boolean merged;
    @Nullable
    private List children;
    private boolean live;
    private boolean replacement;
    
    /**
     * Collects the given lines plus related lines, each once. These are the originating nodes of
     * the given lines and, for every collected line, its children when expand is set. They also
     * include either its start node (without expand) or every line of its range list from start to
     * end (with expand).
     */
    public static List collectClosure(@NotNull final Collection collection, final boolean expand) {
        if (collection == null) {
            throwNullArgument(0);
        }
        // Holds every line ever queued, so no line is appended twice and cycles end.
        final Set set = new HashSet(collection);
        final List list = new ArrayList();
        // highest unique index first
        final SortedSet<BlameLineVersion> set2 = new TreeSet<BlameLineVersion>((first, second) -> -Integer.compare(first.uniqueIndex, second.uniqueIndex));
        set2.addAll(collection);
        // Only the input lines have their originating node followed; lines reached later do not.
        for (final BlameLineVersion revision : (Collection<BlameLineVersion>) collection) {
            final BlameLineVersion originatingNode = revision.originatingNode;
            if (originatingNode != null && set.add(originatingNode)) {
                set2.add(originatingNode);
            }
        }
        // Each round takes the highest unique index still queued. Lines queued later can have a
        // higher index than lines already taken, so the result is not strictly sorted.
        while (set2.size() > 0) {
            final BlameLineVersion node = set2.iterator().next();
            set2.remove(node);
            list.add(node);
            if (expand && node.children != null) {
                for (final BlameLineVersion child : (List<BlameLineVersion>) node.children) {
                    if (set.add(child)) {
                        set2.add(child);
                    }
                }
            }
            // Range links are followed only when start, end and range list are all set.
            if (node.startNode == null || node.endNode == null || node.rangeList == null) {
                continue;
            }
            if (!expand) {
                final BlameLineVersion start = node.startNode;
                if (!set.add(start)) {
                    continue;
                }
                set2.add(start);
            }
            else {
                // With expand, the whole range between start and end is added. For example, a
                // start at index 2 and an end at 4 add the lines at 2, 3 and 4. If either line is
                // missing (-1) or the start comes after the end, nothing is added.
                final int index = node.rangeList.indexOf(node.startNode);
                final int index2 = node.rangeList.indexOf(node.endNode);
                if (index == -1 || index2 == -1 || index > index2) {
                    continue;
                }
                for (int l = index; l <= index2; ++l) {
                    final BlameLineVersion item = node.rangeList.get(l);
                    if (set.add(item)) {
                        set2.add(item);
                    }
                }
            }
        }
        return list;
    }
    
    BlameLineVersion(@NotNull final byte[] content, @NotNull final SourceInfo sourceInfo, @NotNull final GraphData graph, @Nullable final Charset charset, final int uniqueIndex) {
        super();
        if (content == null) {
            throwNullArgument(1);
        }
        if (sourceInfo == null) {
            throwNullArgument(2);
        }
        if (graph == null) {
            throwNullArgument(3);
        }
        this.content = content;
        this.sourceInfo = sourceInfo;
        this.charset = charset;
        this.uniqueIndex = uniqueIndex;
        this.birth = graph.nextCounter();
        // Lines begin live; kill is the only method that clears this flag.
        this.live = true;
    }
    
    @Override
    public String toString() {
        return this.revisionId + " " + this.decode(Charset.defaultCharset()) + "(birth=" + this.birth + ";originatingNode=" + ((this.originatingNode != null) ? this.originatingNode.revisionId : null) + ";replacement=" + this.replacement + ";uniqueIndex=" + this.uniqueIndex + ")";
    }
    
    @Nullable
    public RevisionId getRevisionId() {
        return this.revisionId;
    }
    
    @Nullable
    public BlameFileVersion getPlacement() {
        return this.placement;
    }
    
    /**
     * Sets revision and placement together; the revision may be null but the placement may not.
     */
    public void setRevision(@Nullable final RevisionId revisionId, @NotNull final BlameFileVersion placement) {
        if (placement == null) {
            throwNullArgument(4);
        }
        this.revisionId = revisionId;
        this.placement = placement;
    }
    
    public BlameFileVersion getTargetPlacement() {
        return this.targetPlacement;
    }
    
    public void setTargetPlacement(@NotNull final BlameFileVersion targetPlacement) {
        if (targetPlacement == null) {
            throwNullArgument(5);
        }
        this.targetPlacement = targetPlacement;
    }
    
    @Nullable
    public GitRevision getLocalFile() {
        // A line with an originating node reports that node's file and expects its revision to be
        // set. Otherwise it reports its own revision's file, or null when it has no revision.
        return (this.originatingNode != null) ? Assertions.requireNonNull(this.originatingNode.revisionId).getFileName() : ((this.revisionId != null) ? this.revisionId.getFileName() : null);
    }
    
    @Nullable
    public RevisionId getEffectiveRevisionId() {
        // Makes the same choice as getLocalFile: the originating node's revision wins over the
        // line's own.
        return (this.originatingNode != null) ? this.originatingNode.revisionId : this.revisionId;
    }
    
    @Nullable
    public BlameLineVersion getOriginatingNode() {
        return this.originatingNode;
    }
    
    @Nullable
    public BlameFileVersion getOriginPlacement() {
        return this.originPlacement;
    }
    
    @Nullable
    public BlameLineVersion getStartNode() {
        return this.startNode;
    }
    
    @Nullable
    public BlameLineVersion getEndNode() {
        return this.endNode;
    }
    
    @Nullable
    public BlameFileVersion getRangeList() {
        return this.rangeList;
    }
    
    public boolean isMerged() {
        return this.merged;
    }
    
    public void setLinks(@Nullable final BlameLineVersion originatingNode, @Nullable final BlameFileVersion originPlacement, @Nullable final BlameLineVersion startNode, @Nullable final BlameLineVersion endNode, @Nullable final BlameFileVersion rangeList, final boolean merged) {
        // A start node needs an end node, and a range list needs a start node. collectClosure
        // relies on this when it looks up both ends in the range list.
        Assertions.check(startNode == null || endNode != null);
        Assertions.check(startNode != null || rangeList == null);
        this.originatingNode = originatingNode;
        this.originPlacement = originPlacement;
        this.startNode = startNode;
        this.endNode = endNode;
        this.rangeList = rangeList;
        this.merged = merged;
    }
    
    public void addChild(@NotNull final BlameLineVersion child) {
        if (child == null) {
            throwNullArgument(6);
        }
        // The child list is created on the first child; collectClosure treats null as no children.
        if (this.children == null) {
            this.children = new ArrayList();
        }
        this.children.add(child);
    }
    
    // a trailing line feed is not part of the decoded text
    public String decode(@NotNull final Charset charset) {
        if (charset == null) {
            throwNullArgument(7);
        }
        // The length leaves out a final byte 10 (line feed). For example, 3 bytes ending in one
        // decode as 2 bytes, and empty content decodes to an empty string. The line's own charset
        // takes precedence over the argument, which must still be non-null.
        return new String(this.content, 0, (this.content.length > 0 && this.content[this.content.length - 1] == 10) ? (this.content.length - 1) : this.content.length, (this.charset != null) ? this.charset : charset);
    }
    
    public BlameLineVersion getPredecessor() {
        return this.predecessor;
    }
    
    public BlameLineVersion getSuccessor() {
        return this.successor;
    }
    
    public BlameFileVersion getLinkPlacement() {
        return this.linkPlacement;
    }
    
    public void setNeighbours(final BlameLineVersion predecessor, final BlameLineVersion successor, final BlameFileVersion linkPlacement) {
        // A line may not be its own predecessor or successor.
        Assertions.check(predecessor != this);
        Assertions.check(successor != this);
        this.predecessor = predecessor;
        this.successor = successor;
        this.linkPlacement = linkPlacement;
    }
    
    public boolean isLive() {
        return this.live;
    }
    
    public void kill() {
        this.live = false;
    }
    
    public boolean isReplacement() {
        return this.replacement;
    }
    
    public void setReplacement(final boolean replacement) {
        this.replacement = replacement;
    }
    
    public byte[] copyContent() {
        // Returns a fresh array, so callers cannot change the stored bytes; getRawContent hands
        // out the stored array within the package.
        final byte[] array = new byte[this.content.length];
        System.arraycopy(this.content, 0, array, 0, this.content.length);
        return array;
    }
    
    public SourceInfo getSourceInfo() {
        return this.sourceInfo;
    }
    
    public int getUniqueIndex() {
        return this.uniqueIndex;
    }
    
    byte[] getRawContent() {
        return this.content;
    }
    
    // Reports a violated @NotNull contract; the index tells which parameter.
    private static void throwNullArgument(final int i) {
        final Object[] array = new Object[1];
        // Maps the call site's index to the zero-based position of the null parameter: 2 and 4
        // report argument 1, 3 reports argument 2, and all others report argument 0.
        switch (i) {
            case 2:
            case 4: {
                array[0] = "1";
                break;
            }
            case 3: {
                array[0] = "2";
                break;
            }
            default: {
                array[0] = "0";
                break;
            }
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", array));
    }
}
