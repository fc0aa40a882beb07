package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the blame table below a position: a commit of the position's history.
 */
public interface BlameRow {

    /** The key the row keeps its identity by while the table is rebuilt. */
    @NotNull
    Object getRowKey();

    @NotNull
    BlamePosition getRepository();

    @NotNull
    CommitId getCommitId();

    /** The path of the file in the commit, null while the commit's details are not loaded. */
    @Nullable
    String getPath();

    /** The author of the commit, null while unknown. */
    @Nullable
    PersonInfo getPerson();

    /** The names of the refs that point to the commit. */
    @NotNull
    List getRefNames();

    /** The blamed line the row stands for, null if it stands for none. */
    @Nullable
    BlamedLine getLine();

    void setCommit(@Nullable GitCommitInfo commit);
}
