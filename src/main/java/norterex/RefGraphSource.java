package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref state a log graph is built from, read from the refs of a repository: the commit of each
 * ref, the refs pointing to each commit, the details of annotated tags and the branch of HEAD.
 */
final class RefGraphSource implements GraphSource {
    @NotNull
    private final CommentGraph<CommitId, GitRef> refsByCommit;
    @NotNull
    private final Map<GitRef, CommitId> commitsByRef;
    @NotNull
    private final Map<GitRef, TagInfo> tagsByRef;
    @Nullable
    private final GitRef head;

    RefGraphSource(@NotNull RefDatabase refs) {
        refsByCommit = CommentGraph.create();
        commitsByRef = new HashMap<>();
        tagsByRef = new HashMap<>();
        for (GitRef name : refs.getRefNames()) {
            final CommitId commit = refs.getCommit(name);
            if (commit == null) {
                continue;
            }
            commitsByRef.put(name, commit);
            refsByCommit.put(commit, name);
            final TagInfo tag = refs.getTag(name);
            if (tag != null) {
                tagsByRef.put(name, tag);
            }
        }
        head = refs.getHeadRef();
    }

    @NotNull
    @Override
    public CommentGraph<CommitId, GitRef> getGraph() {
        return refsByCommit;
    }

    @NotNull
    @Override
    public Map<GitRef, CommitId> getParents() {
        return commitsByRef;
    }

    @NotNull
    @Override
    public Map<GitRef, TagInfo> getChildren() {
        return tagsByRef;
    }

    @Nullable
    @Override
    public GitRef getHead() {
        return head;
    }
}
