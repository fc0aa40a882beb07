/*
 * Pairs a remote repository with a branch ref as a value with equality on both, and picks a
 * default target branch from a set of them. findBestMatch first looks for the branch whose toKey
 * equals the stored preference, then ranks branches by fixed preference lists, favouring other
 * repositories over the given one.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteBranch {
    @Nullable
    public static RemoteBranch findBestMatch(@Nullable GitRef preferredBranch, @NotNull GitRef baseBranch,
                                             @NotNull Preferences storage, @NotNull String storageKey,
                                             @NotNull RemoteRepo repository, @NotNull Set<RemoteBranch> branches) {
        // a remembered choice wins
        String stored = storage.getString(storageKey, "");
        if (stored != null) {
            // The first branch whose key matches is returned, ahead of any preference ranking.
            for(RemoteBranch branch: branches) {
                if (toKey(branch).equals(stored)) {
                    return branch;
                }
            }
        }

        List<GitRef> prefer1 = new ArrayList<>();
        if (preferredBranch != null) {
            prefer1.add(preferredBranch);
        }
        // Ranking for the given repository: preferred branch if any, then develop, then master;
        // other repositories also accept the base branch, ranked first.
        prefer1.add(developBranch);
        prefer1.add(GitRef.MASTER);

        List<GitRef> prefer2 = new ArrayList<>();
        prefer2.add(baseBranch);
        prefer2.addAll(prefer1);

        // a match in another repository is preferred over one in the given repository
        RemoteBranch best = null;
        RemoteBranch otherBest = null;
        for(RemoteBranch branch: branches) {
            GitRef there = branch.branch;
            if (Objects.equals(branch.getRepository(), repository)) {
                // A lower list index wins; among equal ranks the branch met first in set iteration
                // stays.
                if (prefer1.contains(there) && (best == null || prefer1.indexOf(there) < prefer1.indexOf(best.branch))) {
                    best = branch;
                }
            } else {
                if (prefer2.contains(there) && (otherBest == null || prefer2.indexOf(there) < prefer2.indexOf(otherBest.branch))){
                    otherBest = branch;
                }
            }
        }

        // E.g. develop in the given repository loses to master in another one; null when neither
        // loop found a listed branch.
        if (otherBest != null) {
            return otherBest;
        } else {
            return best;
        }
    }

    @NotNull
    public static String toKey(RemoteBranch branch) {
        return branch.getRepository().getPath() + "/" + branch.branch.getNameWithoutRemote();
    }

    private final RemoteRepo repository;
    private final GitRef branch;

    private static final GitRef developBranch = GitRef.branch("develop");

    public RemoteBranch(@NotNull RemoteRepo repository, @NotNull GitRef branch) {
        this.repository = repository;
        this.branch = branch;
    }

    @Override
    public int hashCode() {
        return branch.hashCode() ^ repository.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        // An exact class check keeps subclasses from ever being equal to a RemoteBranch.
        if (other == null || other.getClass() != RemoteBranch.class) {
            return false;
        } else {
            RemoteBranch another = (RemoteBranch) other;
            return Objects.equals(repository, another.repository) && Objects.equals(branch, another.branch);
        }
    }

    public RemoteRepo getRepository() {
        return repository;
    }

    public GitRef getBranch() {
        return branch;
    }
}
