package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The selected commits of a commit list, top row first, as the actions on them see them.
 */
public final class TreeModelView {
    @NotNull
    private final List commits;

    public TreeModelView(@NotNull List commits) {
        this.commits = Collections.unmodifiableList(new ArrayList(commits));
    }

    @NotNull
    public List getCommits() {
        return commits;
    }
}
