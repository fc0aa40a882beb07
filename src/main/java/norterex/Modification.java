package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a working tree file differs from its Index version.
 */
public final class Modification {
    private final boolean contentModified;
    private final boolean eolModified;
    private final boolean fileModeModified;
    private final boolean fileTypeModified;
    private final boolean equalToHead;
    private final boolean inaccessible;

    private Modification(boolean contentModified, boolean eolModified, boolean fileModeModified, boolean fileTypeModified,
                         boolean equalToHead, boolean inaccessible) {
        this.contentModified = contentModified;
        this.eolModified = eolModified;
        this.fileModeModified = fileModeModified;
        this.fileTypeModified = fileTypeModified;
        this.equalToHead = equalToHead;
        this.inaccessible = inaccessible;
    }

    /** The modification of the file; null when it is not modified at all. */
    @Nullable
    public static Modification create(boolean modified, boolean contentModified, boolean eolModified, boolean fileModeModified,
                                      boolean fileTypeModified, boolean equalToHead, boolean inaccessible) {
        if (!modified && !fileModeModified && !fileTypeModified) {
            return null;
        }
        return new Modification(contentModified, eolModified, fileModeModified, fileTypeModified, equalToHead, inaccessible);
    }

    public boolean isContentModified() {
        return contentModified;
    }

    /** Only the line endings differ when the content does not. */
    public boolean isEolModified() {
        return eolModified;
    }

    public boolean isFileModeModified() {
        return fileModeModified;
    }

    public boolean isFileTypeModified() {
        return fileTypeModified;
    }

    /** The file equals its HEAD version though the Index differs. */
    public boolean isEqualToHead() {
        return equalToHead;
    }

    public boolean isInaccessible() {
        return inaccessible;
    }
}
