/*
 * Lists commits, maps table data to a commit, and tells whether a commit may be edited and why
 * not.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface EditableCommitSource {
    boolean isEditable(Object commit);

    @Nullable
    String getDisabledReason(Object commit);

    @Nullable
    Object toCommit(Object dataSource);

    List getCommits();

    @Nullable
    String getMessage(Object commit);
}
