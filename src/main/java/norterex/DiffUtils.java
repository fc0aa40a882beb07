package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.TreeFormatter;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review comments of a repository, kept in the repository itself: every comment is a blob in
 * the tree of the review ref, so they can be fetched and pushed like other refs. Fetched comments
 * of a remote are merged into the local ones.
 */
public final class DiffUtils {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.review");

    /**
     * Held from reading the review comments to committing their changed version.
     */
    private static final Object LOCK = new Object();

    /**
     * The ref the review comments are committed to.
     */
    static final String REVIEW_REF = "refs/notes/norterex-review";

    @NotNull
    private final RepositoryClientEnvironment environment;

    public DiffUtils(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Stores a new comment at the given place and with the given text.
     */
    public void writeComment(@Nullable RepoPath file, @Nullable Integer line, @NotNull String text, @NotNull ReviewableComment comment)
            throws OperationFailedException {
        final StoredComment stored = StoredComment.rewrite(comment, file, line, text, comment.getEditor());
        final Repository repository = jgit(environment.getRepositoryHandle());
        synchronized (LOCK) {
            final Map<String, StoredComment> comments = read(repository, REVIEW_REF);
            comments.put(stored.getId(), stored);
            write(repository, comments, "Add comment " + stored.getId());
        }
    }

    /**
     * Rewrites the stored comment at the position; a null file or line keeps the comment's own.
     */
    public void writeComment(@NotNull ReviewableComment position, @Nullable RepoPath file, @Nullable Integer line, @NotNull String text,
                             @NotNull ReviewableComment state) throws OperationFailedException {
        final Repository repository = jgit(environment.getRepositoryHandle());
        synchronized (LOCK) {
            final Map<String, StoredComment> comments = read(repository, REVIEW_REF);
            final ReviewableComment current = comments.containsKey(position.getId()) ? comments.get(position.getId()) : position;
            comments.put(position.getId(), StoredComment.rewrite(current, file != null ? file : current.getFile(),
                    line != null ? line : current.getLine(), text, state.getEditor()));
            write(repository, comments, "Edit comment " + position.getId());
        }
    }

    public void deleteComment(@NotNull ReviewableComment position) throws OperationFailedException {
        final Repository repository = jgit(environment.getRepositoryHandle());
        synchronized (LOCK) {
            final Map<String, StoredComment> comments = read(repository, REVIEW_REF);
            if (comments.remove(position.getId()) != null) {
                write(repository, comments, "Delete comment " + position.getId());
            }
        }
    }

    /**
     * What is reviewed in the repository: the commits up to HEAD, or null while the repository has
     * no review comments.
     */
    @Nullable
    public static DiffRange createRange(@NotNull LocalGitRepository repository) {
        try {
            if (jgit(repository).exactRef(REVIEW_REF) == null) {
                return null;
            }
        } catch (IOException | OperationFailedException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
        final CommitId head = repository.resolveHead();
        return head != null ? new DiffRange(null, head) : null;
    }

    @Nullable
    public static DiffRange rangeOf(@NotNull LocalGitRepository repository) {
        return createRange(repository);
    }

    /**
     * The review data of the repository: null when no review comments were ever committed to it,
     * otherwise stamped with the time the comments were last written.
     */
    @Nullable
    public static ReviewInfo findReview(@NotNull LocalGitRepository repository) {
        try {
            final Repository jgit = jgit(repository);
            final Ref ref = jgit.exactRef(REVIEW_REF);
            if (ref == null) {
                return null;
            }
            try (RevWalk walk = new RevWalk(jgit)) {
                final long timestamp = walk.parseCommit(ref.getObjectId()).getCommitterIdent().getWhen().getTime();
                return () -> timestamp;
            }
        } catch (IOException | OperationFailedException e) {
            LOG.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The stored comments (ReviewableComment instances); with ids given, only those comments and
     * the answers to them.
     *
     * @param ids ids of the comments to return, null or empty for all
     */
    @NotNull
    public static Collection collectComments(@Nullable Set ids, @Nullable Object unused1, @Nullable Object unused2, @NotNull Set commitRefs,
                                             @Nullable Object unused3, @NotNull LocalGitRepository repository) throws OperationFailedException {
        final Map<String, StoredComment> comments = read(jgit(repository), REVIEW_REF);
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<>(comments.values());
        }
        final List<ReviewableComment> result = new ArrayList<>();
        for (StoredComment comment : comments.values()) {
            if (ids.contains(comment.getId()) || ids.contains(comment.getParentId())) {
                result.add(comment);
            }
        }
        return result;
    }

    /**
     * The pull requests kept in the review comments, by number. A pull request is stored with the
     * comment that opens it, as properties with the prefix "pullRequest.": "number", "source" and
     * "target" (the full names of the branches), "sourceCommits" and "targetCommits" (the commits
     * the branches pointed to, one per version, oldest first, separated by commas), "closed",
     * "approved" and "draft". The comment's first line is the title, its author's time the time
     * the pull request was opened. While a pull request is open, the current commits of its
     * branches make its latest version.
     *
     * @param comments   the opening comments (ReviewableComment instances or their ids) of the pull
     *                   requests to return, empty for all
     * @param commitRefs the ObjectRefPair instances of the repository's refs, for the current
     *                   commits of the branches; branches not among them are looked up in the
     *                   repository
     */
    @NotNull
    public static List<ReviewPullRequest> loadPullRequests(@NotNull Set comments, @Nullable Object unused1, @Nullable Object unused2,
                                                           @NotNull Set commitRefs, @Nullable Object unused3,
                                                           @NotNull LocalGitRepository repository) throws OperationFailedException {
        final Set<String> ids = new HashSet<>();
        for (Object comment : comments) {
            ids.add(comment instanceof ReviewableComment ? ((ReviewableComment) comment).getId() : String.valueOf(comment));
        }
        final Map<GitRef, CommitId> tips = new HashMap<>();
        for (Object pair : commitRefs) {
            if (pair instanceof CommitRefPair) {
                tips.put(((CommitRefPair) pair).getCommitRef(), ((CommitRefPair) pair).getCommitId());
            }
        }
        final Repository jgit = jgit(repository);
        final GitRepository gitRepository = repository.getGitRepo();
        final List<ReviewPullRequest> pullRequests = new ArrayList<>();
        try {
            for (StoredComment comment : read(jgit, REVIEW_REF).values()) {
                if (!comment.opensPullRequest() || (!ids.isEmpty() && !ids.contains(comment.getId()))) {
                    continue;
                }
                final ReviewPullRequest pullRequest = toPullRequest(comment, tips, jgit, gitRepository);
                if (pullRequest != null) {
                    pullRequests.add(pullRequest);
                }
            }
        } catch (IOException e) {
            throw new OperationFailedException("Failed to read the pull requests.", e);
        }
        pullRequests.sort(Comparator.comparingLong(ReviewPullRequest::getNumber));
        return pullRequests;
    }

    /**
     * Null when none of the pull request's commits is known in the repository.
     */
    @Nullable
    private static ReviewPullRequest toPullRequest(@NotNull StoredComment comment, @NotNull Map<GitRef, CommitId> tips,
                                                   @NotNull Repository jgit, @NotNull GitRepository gitRepository) throws IOException {
        final GitRef source = GitRef.of(comment.getPullRequestProperty("source"));
        final GitRef target = GitRef.of(comment.getPullRequestProperty("target"));
        final boolean closed = Boolean.parseBoolean(comment.getPullRequestProperty("closed"));
        final List<CommitId> sourceCommits = parseCommits(comment.getPullRequestProperty("sourceCommits"));
        final List<CommitId> targetCommits = parseCommits(comment.getPullRequestProperty("targetCommits"));
        if (!closed) {
            addVersion(sourceCommits, currentCommit(source, tips, jgit));
            addVersion(targetCommits, currentCommit(target, tips, jgit));
        }
        if (sourceCommits.isEmpty()) {
            return null;
        }
        final CommitId latestSource = sourceCommits.get(sourceCommits.size() - 1);
        final CommitId latestTarget = targetCommits.isEmpty() ? null : targetCommits.get(targetCommits.size() - 1);

        // The commits of the latest version: those of the source branch not yet in the target
        // branch, the oldest first; once merged, the source commit itself.
        final List<PullRequestCommit> commits = new ArrayList<>();
        try (RevWalk walk = new RevWalk(jgit)) {
            walk.markStart(walk.parseCommit(ShaUtils.toObjectId(latestSource)));
            if (latestTarget != null) {
                walk.markUninteresting(walk.parseCommit(ShaUtils.toObjectId(latestTarget)));
            }
            for (RevCommit commit : walk) {
                commits.add(0, new PullRequestCommit(gitRepository.getCommitObject(ShaUtils.wrapObjectId(commit))));
            }
        } catch (MissingObjectException e) {
            LOG.debug("Commits of pull request " + comment.getId() + " are missing: " + e.getMessage());
            return null;
        }
        if (commits.isEmpty()) {
            commits.add(new PullRequestCommit(gitRepository.getCommitObject(latestSource)));
        }

        final String text = comment.getText();
        final int lineEnd = text.indexOf('\n');
        final String title = (lineEnd >= 0 ? text.substring(0, lineEnd) : text).trim();
        long number = 0;
        try {
            final String numberText = comment.getPullRequestProperty("number");
            number = numberText != null ? Long.parseLong(numberText.trim()) : 0;
        } catch (NumberFormatException e) {
            LOG.debug("Bad number of pull request " + comment.getId());
        }
        return new ReviewPullRequest(new PullRequestIdentifier(Assertions.notNull(CommentRef.of(comment.getId())), title), number,
                source, target, comment.getAuthor().getWhen().getTime(), commits, sourceCommits, targetCommits, closed,
                Boolean.parseBoolean(comment.getPullRequestProperty("approved")),
                Boolean.parseBoolean(comment.getPullRequestProperty("draft")));
    }

    @NotNull
    private static List<CommitId> parseCommits(@Nullable String text) {
        final List<CommitId> commits = new ArrayList<>();
        if (text != null) {
            for (String id : text.split(",")) {
                if (ObjectId.isId(id.trim())) {
                    commits.add(CommitId.fromNonNullId(ObjectId.fromString(id.trim())));
                }
            }
        }
        return commits;
    }

    /** Adds the commit as a new version unless it is the latest already. */
    private static void addVersion(@NotNull List<CommitId> versions, @Nullable CommitId commit) {
        if (commit != null && (versions.isEmpty() || !versions.get(versions.size() - 1).equals(commit))) {
            versions.add(commit);
        }
    }

    @Nullable
    private static CommitId currentCommit(@NotNull GitRef ref, @NotNull Map<GitRef, CommitId> tips, @NotNull Repository jgit)
            throws IOException {
        final CommitId known = tips.get(ref);
        if (known != null) {
            return known;
        }
        final Ref current = jgit.exactRef(ref.getFullName());
        if (current == null) {
            return null;
        }
        final Ref peeled = jgit.getRefDatabase().peel(current);
        final ObjectId id = peeled.getPeeledObjectId() != null ? peeled.getPeeledObjectId() : peeled.getObjectId();
        return id != null ? CommitId.fromNonNullId(id) : null;
    }

    /**
     * Fetches the review comments of the remote into refs/remotes/&lt;remote&gt;/review. A remote
     * without review comments is no error.
     */
    public static void updateFiles(@NotNull ExcludedRef remote, @NotNull RepositoryClientEnvironment environment,
                                   @NotNull CommandListener listener) {
        try {
            new ReviewFetch(environment).fetch(remote.getName(), listener);
        } catch (OperationFailedException e) {
            LOG.debug("No review comments fetched from " + remote.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Merges the fetched review comments of the remote into the local ones: comments not known
     * locally are added, comments edited later than the local copy replace it.
     */
    public static void updateFiles(@NotNull ExcludedRef remote, @NotNull RepositoryClientEnvironment environment) throws OperationFailedException {
        final Repository repository = jgit(environment.getRepositoryHandle());
        final Map<String, StoredComment> remoteComments = read(repository, remoteRef(remote.getName()));
        if (remoteComments.isEmpty()) {
            return;
        }
        synchronized (LOCK) {
            final Map<String, StoredComment> comments = read(repository, REVIEW_REF);
            boolean changed = false;
            for (StoredComment comment : remoteComments.values()) {
                final StoredComment local = comments.get(comment.getId());
                if (local == null || editTime(comment) > editTime(local)) {
                    comments.put(comment.getId(), comment);
                    changed = true;
                }
            }
            if (changed) {
                write(repository, comments, "Merge comments of " + remote.getName());
            }
        }
    }

    @NotNull
    private static String remoteRef(@NotNull String remote) {
        return Constants.R_REMOTES + remote + "/review";
    }

    private static long editTime(@NotNull ReviewableComment comment) {
        final PersonInfo editor = comment.getEditor();
        return (editor != null ? editor : comment.getAuthor()).getWhen().getTime();
    }

    @NotNull
    private static Repository jgit(@NotNull LocalGitRepository repository) throws OperationFailedException {
        final GitRepository gitRepository = repository.getGitRepo();
        if (gitRepository == null) {
            throw new OperationFailedException("The repository cannot be opened.");
        }
        return gitRepository.getRepository();
    }

    @NotNull
    private static Map<String, StoredComment> read(@NotNull Repository repository, @NotNull String refName) throws OperationFailedException {
        final Map<String, StoredComment> comments = new LinkedHashMap<>();
        try {
            final Ref ref = repository.exactRef(refName);
            if (ref == null) {
                return comments;
            }
            try (RevWalk walk = new RevWalk(repository); TreeWalk treeWalk = new TreeWalk(repository)) {
                final RevCommit commit = walk.parseCommit(ref.getObjectId());
                treeWalk.addTree(commit.getTree());
                treeWalk.setRecursive(true);
                final ObjectReader reader = treeWalk.getObjectReader();
                while (treeWalk.next()) {
                    final Properties properties = new Properties();
                    properties.load(new ByteArrayInputStream(reader.open(treeWalk.getObjectId(0)).getBytes()));
                    final StoredComment comment = StoredComment.fromProperties(properties);
                    if (comment != null) {
                        comments.put(comment.getId(), comment);
                    }
                }
            }
        } catch (IOException e) {
            throw new OperationFailedException("Failed to read the review comments.", e);
        }
        return comments;
    }

    private static void write(@NotNull Repository repository, @NotNull Map<String, StoredComment> comments, @NotNull String message)
            throws OperationFailedException {
        try (ObjectInserter inserter = repository.newObjectInserter()) {
            final TreeFormatter tree = new TreeFormatter();
            // Tree entries must be sorted by name.
            final List<String> ids = new ArrayList<>(comments.keySet());
            ids.sort(null);
            for (String id : ids) {
                final ByteArrayOutputStream content = new ByteArrayOutputStream();
                comments.get(id).toProperties().store(content, null);
                tree.append(id, FileMode.REGULAR_FILE, inserter.insert(Constants.OBJ_BLOB, content.toByteArray()));
            }
            final ObjectId treeId = inserter.insert(tree);

            final Ref old = repository.exactRef(REVIEW_REF);
            final PersonIdent ident = new PersonIdent(repository);
            final CommitBuilder commit = new CommitBuilder();
            commit.setTreeId(treeId);
            if (old != null) {
                commit.setParentId(old.getObjectId());
            }
            commit.setAuthor(ident);
            commit.setCommitter(ident);
            commit.setMessage(message);
            final ObjectId commitId = inserter.insert(commit);
            inserter.flush();

            final RefUpdate update = repository.updateRef(REVIEW_REF);
            update.setNewObjectId(commitId);
            update.setExpectedOldObjectId(old != null ? old.getObjectId() : ObjectId.zeroId());
            update.setRefLogMessage(message, false);
            final RefUpdate.Result result = update.update();
            if (result != RefUpdate.Result.NEW && result != RefUpdate.Result.FAST_FORWARD && result != RefUpdate.Result.FORCED) {
                throw new OperationFailedException("Failed to store the review comments (" + result + ").");
            }
        } catch (IOException e) {
            throw new OperationFailedException("Failed to store the review comments.", e);
        }
    }

    private static final class ReviewFetch extends RepositoryGitCommand {
        ReviewFetch(@NotNull RepositoryClientEnvironment environment) {
            super(environment.getRepository(), environment);
        }

        void fetch(@NotNull String remote, @NotNull CommandListener listener) throws OperationFailedException {
            runCommand("fetch", Arrays.asList(remote, "+" + REVIEW_REF + ":" + remoteRef(remote)), listener);
        }
    }
}
