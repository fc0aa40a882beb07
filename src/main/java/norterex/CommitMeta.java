package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * State shown with a log row's commit, e.g. the refs pointing at it.
 */
public interface CommitMeta {

    /** The refs that point at the commit, in ref order. */
    @NotNull
    List<GitRef> getRefs();
}
