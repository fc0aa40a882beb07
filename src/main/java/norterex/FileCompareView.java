package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A compare window for a file of the working tree and another version of it: when exactly one
 * side is a repository revision, or a side is a working tree file, that side can be edited and saved.
 */
public final class FileCompareView extends TextCompareWindow {

    @NotNull
    private final String title;
    private final boolean editable;

    /**
     * @param editable whether the side without a revision can be edited
     */
    public FileCompareView(@NotNull WindowContext appContext, @NotNull String title, @NotNull ComparedFile left,
                           @NotNull ComparedFile right, @Nullable DialogParent parent, boolean editable,
                           @Nullable Object viewState, @NotNull CompareSettings compareSettings,
                           @NotNull ContextProvider context, @NotNull ViewRefresher refresher, @NotNull FileAccess fileAccess,
                           @NotNull CompareServices repositoryContext, @NotNull CommandRunner commandRunner) {
        super(appContext, left, right, parent, viewState, compareSettings, context, refresher, fileAccess, repositoryContext,
              commandRunner);
        this.title = title;
        this.editable = editable;
    }

    @Override
    @NotNull
    protected String getTitle() {
        return title;
    }

    /** A Git side of the working tree carries its editable content instead of a revision. */
    @Override
    protected boolean isEditable(@NotNull ComparedFile side) {
        return side.getRevision() == null && (editable || side instanceof SideContent && ((SideContent) side).getEditableContent() != null);
    }
}
