/*
 * Moves refs onto rewritten commits after a history rewrite. applyTo widens an optional set of
 * allowed refs with refs reached through symbolic chains. peelAll then resolves each chosen ref
 * and maps its commit through the CommitMapper. Commits are replaced directly, and annotated tags
 * are re-created pointing at the new commit. finish does nothing.
 */
package norterex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TagAdjuster implements CommitRewriteHook {
    /**
     * Holds only Branch.HEAD, which collectRefs removes from the full ref list.
     */
    private static final Collection ignoredTypes;
    private final GitSvnRepository repository;
    private final GitSvnRewriteHooks context;
    private final Map objectCache;
    /**
     * Null means every ref except HEAD is processed; otherwise it is a private copy that applyTo
     * may extend.
     */
    private Collection allowedRefs;

    public TagAdjuster(@NotNull GitSvnRepository localRepository, @NotNull GitSvnRewriteHooks monitor, @Nullable Collection branches) {
        this.repository = localRepository;
        this.context = monitor;
        this.allowedRefs = branches == null ? null : new HashSet(branches);
        this.objectCache = new HashMap();
    }

    @Override
    public void applyTo(@NotNull CommitMapper parser) {
        if (this.allowedRefs != null) {
            Set requiredRefs = new HashSet();

            for (Branch branch : (Collection<Branch>) this.repository.listRefs()) {
                CommitTarget target = this.repository.resolveRef(branch);
                boolean found = this.allowedRefs.contains(branch);
                // Refs reached by following the chain; the starting ref itself is never added
                // here.
                Collection visited = new HashSet();

                // follow symbolic refs; if the chain touches an allowed ref, all refs on it are needed
                do {
                    if (target.isSymbolic()) {
                        Branch resolvedRef = this.repository.getRefMapper().resolve(target.getSymbolicRef());
                        visited.add(resolvedRef);
                        if (!found && this.allowedRefs.contains(resolvedRef)) {
                            found = true;
                        }

                        target = this.repository.resolveRef(resolvedRef);
                    }
                } while (target.isSymbolic());

                if (found) {
                    requiredRefs.addAll(visited);
                }
            }

            this.allowedRefs.addAll(requiredRefs);
        }
    }

    @Override
    public void peelAll(@NotNull CommitMapper parser) {
        for (Branch branch : (Collection<Branch>) this.collectRefs(this.repository)) {
            this.peelRef(parser, branch);
        }

    }

    private void peelRef(CommitMapper parser, Branch ref) {
        // The cache is read before asking the repository; a miss resolves the ref directly.
        CommitTarget target = (CommitTarget)this.objectCache.get(ref);
        if (target == null) {
            target = this.repository.resolveRef(ref);
        }

        // Refs that cannot be peeled are left untouched.
        if (target.isPeelable()) {
            GitObjectId objectId = target.getTargetId();
            RevObject revObject = this.loadObject(objectId);
            // For a tag, the mapper receives the tagged object's id, since toOid unwraps one
            // level.
            GitObjectId peeledId = parser.peel(this.toOid(revObject));
            GitObjectId newId = this.retarget(revObject, peeledId);
            // A null id means the mapper gave no replacement, so the ref keeps its old target.
            if (newId != null) {
                CommitTarget newTarget = new CommitTarget(newId);
                RefChangeOperation.changeRef(this.repository, ref, newTarget, this.context);
            }

        }
    }

    @Nullable
    private GitObjectId retarget(@NotNull RevObject oldObject, @Nullable GitObjectId newObject) {
        if (newObject == null) {
            return null;
        } else if (oldObject instanceof RevCommit) {
            return newObject;
        } else if (oldObject instanceof RevTag) {
            // annotated tags are re-created pointing to the rewritten commit
            TagBuilder builder = GitUtil.toTagBuilder((RevTag)oldObject);
            // 1 is JGit's object type code for a commit.
            builder.setObjectId(newObject.getObjectId(), 1);
            return this.repository.insertTag(builder);
        } else {
            Checks.check("Expected that " + GitObjectId.fromObjectId(oldObject) + " is a commit or tag");
            return null;
        }
    }

    @NotNull
    @SneakyThrows
    private GitObjectId toOid(@NotNull RevObject object) {
        // A commit yields its own id and a tag yields the object it points to; any other type
        // throws.
        if (object instanceof RevCommit) {
            return GitObjectId.fromNonNullId(object);
        } else if (object instanceof RevTag) {
            return GitObjectId.fromNonNullId(((RevTag)object).getObject());
        } else {
            throw new CommitWalkException(object.getId().getName() + " is not a commit or a tag");
        }
    }

    @SneakyThrows
    private RevObject loadObject(GitObjectId oid) {
        Repository repository = this.repository.getRepository();
        RevWalk revWalk = new RevWalk(repository);

        try {
            RevObject revObject = revWalk.parseAny(oid.getObjectId());
            // The body is parsed so that a tag's fields are available to toTagBuilder later.
            revWalk.parseBody(revObject);
            return revObject;
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            // The walk is disposed and closed whether parsing succeeds or fails.
            revWalk.dispose();
            revWalk.close();
        }
    }

    private Collection collectRefs(@NotNull GitSvnRepository repo) {
        Collection refs = new HashSet(repo.listRefs());
        refs.removeAll(ignoredTypes);
        // When allowedRefs is set it is returned as is, so HEAD is removed only from the full
        // list.
        return this.allowedRefs != null ? this.allowedRefs : refs;
    }

    @Override
    public void finish(@NotNull CommitMapper filter) {
    }

    static {
        ignoredTypes = Arrays.asList(new Branch[]{Branch.HEAD});
    }
}
