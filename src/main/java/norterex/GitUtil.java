/*
 * Static helpers that connect a git-svn repository to JGit. Blob content is read whole into memory
 * when JGit allows it, and is otherwise streamed from the loader or from an external git process.
 * Revisions named by commit id or by branch are resolved to commits and, through tags and commits,
 * to tree ids. Other helpers copy commit and tag fields into builders, collect first-parent
 * histories, move cached ref log files and check the git executable. I/O failures are mostly
 * rewrapped as CommitWalkException, often thrown undeclared via @SneakyThrows.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.errors.LargeObjectException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.BaseRepositoryBuilder;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitUtil {

    public static boolean supportsExecutableBit(GitSvnRepository repository) {
        // Requires both the repository's file-mode setting and the file system's support for the
        // executable flag.
        return repository.isFileMode() && repository.getRepository().getFS().supportsExecute();
    }

    /**
     * Copies the branch's ref log into the svngit directory under fileName; returns false and
     * copies nothing when there is no ref log path or the file does not exist.
     */
    public static boolean copyCachedFile(GitSvnRepository repository, Branch branch, String fileName) {
        RepositoryPaths paths = repository.getGitDir();
        File svnRefLog = paths.getRefLogFile(repository, branch);
        File cachedFile = new File(paths.getSvngitDir(), fileName);
        if (svnRefLog != null && svnRefLog.exists()) {
            SvnFileUtils.copyInto(svnRefLog, cachedFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverses copyCachedFile: with local changes the cached copy overwrites the ref log and is
     * then deleted, and nothing happens if there is no cached copy; without local changes the ref
     * log itself is deleted.
     */
    public static void syncCachedFile(GitSvnRepository repository, Branch branch, String fileName, boolean localChanges) {
        RepositoryPaths paths = repository.getGitDir();
        File svnRefLog = paths.getRefLogFile(repository, branch);
        File cachedFile = new File(paths.getSvngitDir(), fileName);
        if (localChanges) {
            if (!cachedFile.exists()) return;
            if (svnRefLog != null) {
                SvnFileUtils.copyInto(cachedFile, svnRefLog);
            }
            SvnFileUtils.deleteFile(cachedFile);
        } else {
            if (svnRefLog != null) {
                SvnFileUtils.deleteFile(svnRefLog);
            }
        }
    }

    @NotNull
    @SneakyThrows
    public static byte[] readLoaderBytes(@NotNull Repository repo, @NotNull ObjectLoader loader) {
        byte[] result;
        try {
            ObjectStream stream = loader.openStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1; the stream is closed in finally
            // even when a read fails.
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) break;
                    os.write(buffer, 0, read);
                }
            } finally {
                stream.close();
            }
            result = os.toByteArray();
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
        return result;
    }

    @NotNull
    public static byte[] readBlobBytes(@NotNull Repository repo, @NotNull GitObjectId sha) {
        ObjectLoader loader = openBlobLoader(repo, sha);
        try {
            // getBytes throws LargeObjectException for objects above JGit's in-memory limit; the
            // fallback streams the blob instead, though the result still ends up as a single
            // array.
            return loader.getBytes();
        } catch (LargeObjectException e) {
            return readLoaderBytes(repo, loader);
        }
    }

    @NotNull
    @SneakyThrows
    public static InputStream openBlobStream(@NotNull Repository repo, @NotNull GitObjectId sha, @Nullable GitCommandRunner git) {
        try {
            ObjectLoader loader = null;
            try {
                loader = openBlobLoader(repo, sha);
                return new ByteArrayInputStream(loader.getBytes());
            } catch (LargeObjectException e) {
                try {
                    // For a large blob the external git process is tried first when a runner is
                    // given; if it fails, the error is logged and the JGit loader's stream is used
                    // instead.
                    if (git != null) {
                        try {
                            return openBlobWithGit(sha, git);
                        } catch (CommitWalkException e1) {
                            Checks.getLogger().error("Unable to load blob " + sha + " with Git executable, loading the blob with JGit", e1);
                        }
                    }
                    // loader is null only if openBlobLoader itself threw, and then that original
                    // exception is rethrown.
                    if (loader != null) {
                        return loader.openStream();
                    } else {
                        throw e;
                    }
                } catch (IOException e1) {
                    throw CommitWalkException.wrap(e1);
                }
            }
        } catch (OutOfMemoryError e) {
            // The out-of-memory error is logged and replaced by a new one whose message names the
            // blob and the repository directory.
            Checks.getLogger().error(e.getMessage(), e);
            throw new OutOfMemoryError("Out-of-memory when trying to load blob " + sha + " from " + repo.getDirectory() + ".");
        }
    }

    @NotNull
    @SneakyThrows
    public static ObjectLoader openBlobLoader(@NotNull Repository repo, @NotNull GitObjectId sha) {
        ObjectLoader loader;
        try {
            // The object must exist and be a blob; other types fail Checks.verify, and a missing
            // object surfaces as a wrapped IOException.
            loader = repo.open(GitObjectId.toObjectId(sha));
            Checks.verify(loader.getType() == Constants.OBJ_BLOB, "Objetct " + sha + " is not a blob");
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }
        return loader;
    }

    private static InputStream openBlobWithGit(@NotNull GitObjectId sha, @NotNull GitCommandRunner git) throws CommitWalkException {
        // Arguments for git cat-file, which prints the raw content of the blob with this id.
        List<String> command = Arrays.asList("cat-file", "blob", sha.toString());
        return git.runForStream(command, Collections.<String, String>emptyMap(), null);
    }

    @NotNull
    public static CommitIterator newCommitIterator(@NotNull RevWalk walk, @NotNull RevCommit bottom) {
        // The iterator starts at bottom itself and follows first parents down to a root commit.
        return new CommitChainIterator(walk, bottom);
    }

    @NotNull
    public static GitObjectId resolveHeadId(@NotNull GitSvnRepository repository) {
        return new HeadRefResolver().resolve(repository);
    }

    /**
     * Copies tree, author, committer, encoding, message and parents, which is everything a
     * CommitBuilder needs to write the commit again; any field can be changed before writing.
     */
    public static CommitBuilder toCommitBuilder(RevCommit commit) {
        CommitBuilder builder = new CommitBuilder();
        builder.setTreeId(commit.getTree());
        builder.setAuthor(commit.getAuthorIdent());
        builder.setCommitter(commit.getCommitterIdent());
        builder.setEncoding(commit.getEncoding());
        builder.setMessage(commit.getFullMessage());
        builder.setParentIds(commit.getParents());
        return builder;
    }

    public static TagBuilder toTagBuilder(RevTag tag) {
        TagBuilder builder = new TagBuilder();
        builder.setMessage(tag.getFullMessage());
        // Passing the RevObject records the target's type along with its id.
        builder.setObjectId(tag.getObject());
        builder.setTag(tag.getTagName());
        builder.setTagger(tag.getTaggerIdent());
        return builder;
    }

    @NotNull
    @SneakyThrows
    public static RevCommit parseCommit(@NotNull RevWalk walk, @NotNull AnyObjectId objectId) {
        try {
            return walk.parseCommit(objectId);
        } catch (LargeObjectException e) {
            Checks.getLogger().error(e.getMessage(), e);
            throw new IOException(e);
        }
    }

    @NotNull
    public static RevCommit getCommitFor(@NotNull GitSvnRepository repository, @NotNull Branch branch) {
        GitObjectId id = repository.resolveCommitId(branch);
        return repository.getCommit(id);
    }

    /**
     * Returns the first-parent history from top down to a root, newest first: for C whose first
     * parent is B, whose first parent is root A, the list is [C, B, A]. The private RevWalk is
     * disposed even if parsing fails.
     */
    public static List collectCommits(GitSvnRepository repository, RevCommit top)  {
        List result = new ArrayList();
        RevWalk walk = new RevWalk(repository.getRepository());
        try {
            CommitIterator iterator = GitUtil.newCommitIterator(walk, top);
            while (iterator.hasNext()) {
                RevCommit next = (RevCommit) iterator.next();
                result.add(next);
            }
            return result;
        } finally {
            walk.dispose();
        }
    }

    @NotNull
    @SneakyThrows
    public static GitObjectId resolveTree(@NotNull GitSvnRepository repository, @NotNull CommitTarget commitTarget) {
        // Peels at most one tag and then one commit: a tag pointing to commit C with tree X yields
        // X, a commit yields its tree, and a tree id comes back unchanged.
        GitObjectId id = resolveRevision(repository, commitTarget);
        RevWalk walk = new RevWalk(repository.getRepository());
        try {
            RevObject object = parseObject(id, walk);
            if (object.getType() == Constants.OBJ_TAG) {
                Checks.verify(object instanceof RevTag);
                id = GitObjectId.fromNonNullId(((RevTag) object).getObject());
            }
            // Parsed again because id may now name the tag's target rather than the object parsed
            // above.
            object = parseObject(id, walk);
            if (object.getType() == Constants.OBJ_COMMIT) {
                Checks.verify(object instanceof RevCommit);
                id = GitObjectId.fromNonNullId(((RevCommit) object).getTree());
            }
        } catch (MissingObjectException e) {
            throw CommitWalkException.wrap(e);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            walk.dispose();
        }
        return id;
    }

    private static RevObject parseObject(GitObjectId id, RevWalk walk) throws IOException, CommitWalkException {
        RevObject object = walk.parseAny(id.getObjectId());
        if (object == null) {
            throw new CommitWalkException("Cannot load object " + id);
        }
        // parseBody makes sure a tag's target and a commit's tree are loaded before the caller
        // reads them.
        walk.parseBody(object);
        return object;
    }

    @NotNull
    public static GitObjectId resolveRevision(GitSvnRepository repository, @NotNull CommitTarget commitTarget) throws CommitWalkException {
        GitObjectId ref2;
        // An explicit commit id wins; the branch is looked up only when no id is set, and an
        // unresolvable branch throws.
        if (commitTarget.hasCommitId()) {
            ref2 = commitTarget.getCommitId();
        } else {
            ref2 = repository.findCommit(commitTarget.getBranch(), false);
            if (ref2 == null) throw new CommitWalkException("Cannot resolve " + commitTarget);
        }
        return ref2;
    }

    public static GitObjectId resolveObject(GitSvnRepository repository, RefMapper r, RefName lineEndingPolicy) {
        // The ref name is first mapped through the RefMapper, and the mapped ref is then resolved
        // to a commit id.
        return repository.resolveCommitId(r.resolve(lineEndingPolicy));
    }

    public static void addSharedObjectDirs(@NotNull BaseRepositoryBuilder builder) {
        RepositoryPaths paths;
        // A work tree, when set, takes precedence over the git dir; a builder with neither is
        // rejected.
        File workTree = builder.getWorkTree();
        if (workTree != null) {
            paths = RepositoryPaths.forWorkTree(workTree);
        } else {
            File gitDir = builder.getGitDir();
            if (gitDir != null) {
                paths = RepositoryPaths.forBareRepo(gitDir);
            } else {
                throw new IllegalArgumentException("RepositoryBuilder provided has neither work tree, nor git dir");
            }
        }
        // Registering the incoming directories as alternates lets repositories built from this
        // builder afterwards read objects stored there.
        builder.addAlternateObjectDirectories(paths.getObjectDatabase().listIncomingDirs());
    }

    @SneakyThrows
    public static void checkSvnUuid(@NotNull SvnRemote svnRemote) {
        // Throws an undeclared CommitWalkException naming the remote's root location when no uuid
        // is known.
        if (svnRemote.getUuid() == null) {
            throw new CommitWalkException("Unable to fetch uuid of SVN repository " + svnRemote.getRootLocation());
        }
    }

    @SneakyThrows
    public static boolean isBinaryStream(@NotNull InputStream stream, boolean reset) {
        try {
            // RawText.isBinary inspects the start of the stream for binary content.
            return RawText.isBinary(stream);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            try {
                // When reset is true the stream is closed after the check whatever the outcome;
                // close failures are ignored so they cannot hide the result or a wrapped read
                // error.
                if (reset) {
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    @NotNull
    public static String getCleanMessage(@NotNull RevCommit commit) {
        return normalizeMessage(commit.getFullMessage());
    }

    @NotNull
    public static String normalizeMessage(@Nullable String message) {
        // A null message yields the empty string without calling either converter.
        if (message == null) return "";
        String s = CherryPickInfoProvider.readNote(message, CherryPickInfoProvider.notesRef());
        return EncodingConverter.getInstance().convert(s);
    }

    public static boolean isGitExecutableUsable(@NotNull String gitExecutable) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            List<String> command = Arrays.asList(gitExecutable, "--version");
            int exitStatus = CommandRunner.execute(command, null, os, null);
            if (exitStatus != 0) return false;
            // Usable only when the exit status is 0 and the output starts with "git version ";
            // os.toString decodes with the platform's default charset.
            return os.toString().startsWith("git version ");
        } catch (CommitWalkException e) {
            Checks.getLogger().warn("Git command specified is not usable");
            Checks.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

}
