package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the index editor shows of a file: its text in the repository (HEAD), in the Index and in
 * the working tree, each read in its own format.
 */
final class IndexEditorInput {
    @NotNull
    private final String headText;
    @NotNull
    private final String indexText;
    @NotNull
    private final String workingTreeText;

    IndexEditorInput(@NotNull String headText, @NotNull String indexText, @NotNull String workingTreeText) {
        this.headText = headText;
        this.indexText = indexText;
        this.workingTreeText = workingTreeText;
    }

    @NotNull
    String getHeadText() {
        return headText;
    }

    @NotNull
    String getIndexText() {
        return indexText;
    }

    @NotNull
    String getWorkingTreeText() {
        return workingTreeText;
    }
}
