package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selected commits of a commit list, top row first, as the actions on them see them, e.g. the
 * run of commits a squash combines.
 */
public final class TreeModelView implements ItemInfo {
    @NotNull
    private final List commits;

    public TreeModelView(@NotNull List commits) {
        this.commits = Collections.unmodifiableList(new ArrayList(commits));
    }

    @NotNull
    public List getCommits() {
        return commits;
    }

    /** The selection belongs to no commit of its own. */
    @Nullable
    @Override
    public EditableCommit getOwner() {
        return null;
    }

    @NotNull
    @Override
    public List getChildren() {
        return commits;
    }

    @Nullable
    @Override
    public String getLabel() {
        return null;
    }
}
