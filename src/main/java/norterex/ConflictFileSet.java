/*
 * Immutable holder for the paths, display titles and content readers of a conflict's left, base,
 * right and merged files. It also carries a flag telling whether left and right stand for Git's
 * sides in swapped order. The getters return the constructor arguments unchanged.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The files of a conflict: the left, base and right versions exported for solving, and the
 * merged working tree file, each with its revision label and how its text is read.
 */
public final class ConflictFileSet {

    @NotNull
    private final Path leftFile;
    @NotNull
    private final String leftTitle;
    @NotNull
    private final Path baseFile;
    @NotNull
    private final String baseTitle;
    @NotNull
    private final Path rightFile;
    @NotNull
    private final String rightTitle;
    /**
     * The working tree file, which has a content reader but no title here.
     */
    @NotNull
    private final Path mergedFile;
    /**
     * One content reader per file, matched to its path by name; the constructor takes them in
     * base, right, left, merged order, unlike the left, base, right order of the paths, so call
     * sites must pass them in that order.
     */
    @NotNull
    private final LocalContent baseContent;
    @NotNull
    private final LocalContent rightContent;
    @NotNull
    private final LocalContent leftContent;
    @NotNull
    private final LocalContent mergedContent;
    /**
     * Fixed at construction; the getters do not reorder left and right by it, so callers that need
     * ours and theirs must check isSwapped themselves.
     */
    private final boolean swapped;

    public ConflictFileSet(@NotNull Path leftFile, @NotNull String leftTitle, @NotNull Path baseFile, @NotNull String baseTitle,
                           @NotNull Path rightFile, @NotNull String rightTitle, @NotNull Path mergedFile,
                           @NotNull LocalContent baseContent, @NotNull LocalContent rightContent,
                           @NotNull LocalContent leftContent, @NotNull LocalContent mergedContent, boolean swapped) {
        this.leftFile = leftFile;
        this.leftTitle = leftTitle;
        this.baseFile = baseFile;
        this.baseTitle = baseTitle;
        this.rightFile = rightFile;
        this.rightTitle = rightTitle;
        this.mergedFile = mergedFile;
        this.baseContent = baseContent;
        this.rightContent = rightContent;
        this.leftContent = leftContent;
        this.mergedContent = mergedContent;
        this.swapped = swapped;
    }

    @NotNull
    public Path getLeftFile() {
        return leftFile;
    }

    @NotNull
    public String getLeftTitle() {
        return leftTitle;
    }

    @NotNull
    public LocalContent getLeftContent() {
        return leftContent;
    }

    @NotNull
    public Path getBaseFile() {
        return baseFile;
    }

    @NotNull
    public String getBaseTitle() {
        return baseTitle;
    }

    @NotNull
    public LocalContent getBaseContent() {
        return baseContent;
    }

    @NotNull
    public Path getRightFile() {
        return rightFile;
    }

    @NotNull
    public String getRightTitle() {
        return rightTitle;
    }

    @NotNull
    public LocalContent getRightContent() {
        return rightContent;
    }

    @NotNull
    public Path getMergedFile() {
        return mergedFile;
    }

    @NotNull
    public LocalContent getMergedContent() {
        return mergedContent;
    }

    /** Whether the left file is Git's "theirs" and the base file "ours" (ConflictFiles.isSwapped()). */
    public boolean isSwapped() {
        return swapped;
    }
}
