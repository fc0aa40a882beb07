package norterex;

import java.io.IOException;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.treewalk.CanonicalTreeParser;
import org.jetbrains.annotations.NotNull;

/**
 * Looks up the elements of a tracked path in the tree of one commit, one level per path element,
 * caching the ids and modes in the path entry. A missing element has the zero id.
 */
final class PathLookup {

    /** The path elements, outermost first. */
    final String[] levels;
    @NotNull
    private final PathEntry entry;
    @NotNull
    private final ObjectReader reader;
    @NotNull
    private final HistoryCommitInfo commitInfo;

    PathLookup(@NotNull PathEntry entry, @NotNull ObjectReader reader, @NotNull HistoryCommitInfo commitInfo) {
        this.levels = entry.path;
        this.entry = entry;
        this.reader = reader;
        this.commitInfo = commitInfo;
        if (entry.ids == null || entry.ids.length != levels.length) {
            entry.ids = new ObjectId[levels.length];
            entry.modes = new FileMode[levels.length];
        }
    }

    /** The id of the element at the level, {@link ObjectId#zeroId()} itself when it is missing. */
    @NotNull
    ObjectId getObjectId(int level) throws MissingObjectException {
        resolve(level);
        return entry.ids[level];
    }

    @NotNull
    FileMode getFileMode(int level) throws MissingObjectException {
        resolve(level);
        return entry.modes[level];
    }

    private void resolve(int level) throws MissingObjectException {
        for (int i = 0; i <= level; i++) {
            if (entry.ids[i] != null) {
                continue;
            }
            final ObjectId parent = i == 0 ? commitInfo.commit.getTree() : entry.ids[i - 1];
            final boolean parentIsTree = i == 0 || entry.modes[i - 1] == FileMode.TREE;
            if (parent == ObjectId.zeroId() || !parentIsTree) {
                entry.ids[i] = ObjectId.zeroId();
                entry.modes[i] = FileMode.MISSING;
            }
            else {
                findInTree(parent, i);
            }
        }
    }

    @SneakyThrows(IOException.class)
    private void findInTree(@NotNull ObjectId tree, int level) throws MissingObjectException {
        final CanonicalTreeParser parser = new CanonicalTreeParser(null, reader, tree);
        for (; !parser.eof(); parser.next()) {
            if (levels[level].equals(parser.getEntryPathString())) {
                entry.ids[level] = parser.getEntryObjectId();
                entry.modes[level] = parser.getEntryFileMode();
                return;
            }
        }
        entry.ids[level] = ObjectId.zeroId();
        entry.modes[level] = FileMode.MISSING;
    }
}
