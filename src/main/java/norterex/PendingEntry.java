/*
 * Records one file or directory node to add or open later, by path, and replays it on an
 * SvnEditor. applyRevision issues the add or open call, and applyChecksum issues the matching
 * close. Equality, hashing and ordering use the path alone, so entries sort in path order and two
 * entries for one path are equal.
 */
package norterex;

class PendingEntry implements PendingEdit {

    private final String path;
    private boolean file;
    private final boolean add;
    private final String copyFromPath;
    private final long revision;

    PendingEntry(String path, boolean file, boolean add, String copyFromPath, long revision) {
        this.path = path;
        this.file = file;
        this.add = add;
        this.copyFromPath = copyFromPath;
        this.revision = revision;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean isFile() {
        return file;
    }

    @Override
    public boolean isDirectory() {
        return !file;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PendingEntry entry = (PendingEntry) o;
        return path.equals(entry.path);
    }

    @Override
    public String toString() {
        return (add ? "add" : "open") + (file ? " file " : " dir ") + path;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public void applyRevision(SvnEditor editor, long revision) {
        if (file) {
            if (add) {
                editor.addFile(path, copyFromPath, this.revision);
            } else {
                editor.openFile(path, revision);
            }
        } else {
            if (add) {
                editor.addDir(path, copyFromPath, this.revision);
            } else {
                editor.openDir(path, revision);
            }
        }
    }

    @Override
    public void applyToEditor(SvnEditor editor) {
    }

    @Override
    public void applyChecksum(SvnEditor editor, String textChecksum) throws EditorException {
        // Files close with the given checksum, and directories close with closeDir.
        if (file) {
            editor.closeFile(path, textChecksum);
        } else {
            editor.closeDir();
        }
    }

    public int compareWith(PendingEdit o) {
        // A null entry compares as smaller, so any entry sorts after it.
        if (o == null) {
            return 1;
        }

        return path.compareTo(o.getPath());
    }

    @Override
    public int compareTo(Object o) {
        // Casts the argument, so comparing with anything but a PendingEdit throws
        // ClassCastException.
        return compareWith((PendingEdit) o);
    }
}
