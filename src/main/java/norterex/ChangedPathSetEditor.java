package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards an update drive to an editor and replays the known changed paths (deletions, branch
 * copies) when the drive reaches them.
 */
public class ChangedPathSetEditor extends EditorDelegate {

    public ChangedPathSetEditor(SvnEditor editor) {
        super(editor);
    }

    /**
     * A known deletion of a branch directory; it is sent as deleteEntry when the drive closes the
     * directory above it.
     */
    public void addEntry(@NotNull ChangedPath deletion) {
        addEntry(new Deletion(deletion.getPath(), deletion.getRevision()));
    }

    /**
     * Deletes its path and opens nothing, so there is nothing to close afterwards.
     */
    private static final class Deletion implements PendingEdit {
        private final String path;
        private final long revision;

        Deletion(String path, long revision) {
            this.path = path;
            this.revision = revision;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public boolean isFile() {
            return false;
        }

        @Override
        public boolean isDirectory() {
            return true;
        }

        @Override
        public void applyRevision(SvnEditor editor, long revision) {
            editor.deleteEntry(path, this.revision);
        }

        @Override
        public void applyToEditor(SvnEditor editor) {
        }

        @Override
        public void applyChecksum(SvnEditor editor, String checksum) {
        }

        // Ordered by path like PendingEntry, so parents come before children in flushPending.
        @Override
        public int compareTo(Object o) {
            return o == null ? 1 : path.compareTo(((PendingEdit) o).getPath());
        }

        @Override
        public String toString() {
            return "delete " + path;
        }
    }
}
