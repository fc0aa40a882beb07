/*
 * Turns commits read through a JGit RevWalk into GitCommitInfo values, memoised in a CommitCache
 * keyed by CommitId, and answers ancestry and merge-base queries on the same repository. getCommit
 * loads through createCommit, which gathers parent ids, signature and a length-capped message
 * split by parseMessage. mapCommits builds a lookup covering HEAD, every ref tip and any extra
 * ids. close disposes the walk and drops the cache, so getCommit and cacheSize must not be called
 * afterwards. Checked JGit failures leave as OperationFailedException or CommitLoadException
 * without being declared.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitReader {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.repository");

    /**
     * Upper bound on a stored message's length, in characters, read from the
     * log.maxCommitMessageLength setting.
     */
    private static final int maxMessageLength = Settings
            .getInt("log.maxCommitMessageLength", 0, Integer.MAX_VALUE, 65536);

    private final RevWalk revWalk;
    private final CommitMessageParser messageParser;
    private @Nullable CommitCache cache;

    /**
     * Loads HEAD first, then each ref tip, then the requested ids; an id already loaded as HEAD or
     * a ref tip, or repeated in commitIds, is skipped rather than fetched twice.
     */
    public static Map<CommitId, GitCommitInfo> mapCommits(@NotNull RefDatabase refDatabase, @NotNull Set<CommitId> commitIds,
            @NotNull CommitReader commitReader) {
        Map<CommitId, GitCommitInfo> commitMap = new HashMap<>();
        CommitId headId = refDatabase.getHeadCommit();
        if (headId != null) {
            commitMap.put(headId, commitReader.getCommit(headId));
        }
        for (CommitId refCommitId : refDatabase.getCommits()) {
            commitMap.put(refCommitId, commitReader.getCommit(refCommitId));
        }
        for (CommitId nonRefCommitId : commitIds) {
            if (commitMap.containsKey(nonRefCommitId)) {
                continue;
            }
            commitMap.put(nonRefCommitId, commitReader.getCommit(nonRefCommitId));
        }
        return commitMap;
    }

    public static @NotNull GitCommitInfo createCommit(@NotNull RevCommit revCommit,
            @NotNull CommitMessageParser commitMsgParser) {
        CommitId commitId = ShaUtils.wrapObjectId(revCommit);
        CommitId treeId = ShaUtils.wrapObjectId(revCommit.getTree());

        String message;
        // Parent ids are collected before the message is read, so the placeholder returned on a
        // bad charset still keeps the commit's ancestry.
        RevCommit[] parentRevCommits = CommitParents.parentsOf(revCommit);
        List<CommitId> ids;
        if (parentRevCommits == null || parentRevCommits.length == 0) {
            ids = Collections.emptyList();
        } else {
            ids = new ArrayList<>(parentRevCommits.length);
            for (RevCommit parentRevCommit : parentRevCommits) {
                ids.add(ShaUtils.wrapObjectId(parentRevCommit));
            }
        }
        try {
            message = revCommit.getFullMessage();
        } catch (IllegalCharsetNameException e) {
            LOG.debug(e.getMessage(), e);
            return GitCommitInfo.create(commitId, treeId, GitCommitInfo.EMPTY_IDENT, GitCommitInfo.EMPTY_IDENT, 0,
                    "Invalid commit: " + e.getMessage(), null, null, ids);
        }
        PersonIdent committer = revCommit.getCommitterIdent();
        PersonIdent author = revCommit.getAuthorIdent();
        PushDecision parsed = parseMessage(message, commitMsgParser);
        return GitCommitInfo.create(
                commitId,
                treeId,
                author,
                committer,
                revCommit.getCommitTime(),
                (String) parsed.first,
                (String) parsed.second,
                CommitSignature.forCommit(revCommit),
                ids);
    }

    /**
     * Splits the raw message into text (first) and metadata (second); text longer than the limit
     * is cut so that text plus the 14-character marker is exactly the limit, e.g. 70000 chars with
     * limit 65536 keeps 65522 chars followed by the marker.
     */
    public static PushDecision parseMessage(@NotNull String message, @NotNull CommitMessageParser commitMsgParser) {
        PushDecision parsed = commitMsgParser.parseCommitMessageAndMetaData(message);
        String m = (String) parsed.first;
        String metaData = (String) parsed.second;
        if (m.length() > maxMessageLength) {
            m = m.substring(0, maxMessageLength - "...<truncated>".length()) + "...<truncated>";
            return new PushDecision(m, metaData);
        }
        return parsed;
    }

    public CommitReader(@NotNull CommitCache cache, @NotNull RevWalk revWalk,
            @NotNull CommitMessageParser messageParser) {
        this.cache = cache;
        this.revWalk = revWalk;
        this.messageParser = messageParser;
    }

    /**
     * Returns the cached entry when present; otherwise parses the commit with the shared walk,
     * reporting a missing object as CommitLoadException and other read errors as
     * OperationFailedException.
     */
    public @NotNull GitCommitInfo getCommit(@NotNull CommitId commitId) {
        return Assertions.nonNull(cache).getOrLoad(commitId, (key) -> {
            try {
                return createCommit(revWalk.parseCommit(ShaUtils.toObjectId(key)), messageParser);
            } catch (MissingObjectException e) {
                throw sneakyThrow(new CommitLoadException(e));
            } catch (IOException | JGitIllegalArgumentException e) {
                throw sneakyThrow(new OperationFailedException(e));
            }
        });
    }

    /**
     * True when potentialAncestor is reachable from descendant by following parents; uses the
     * shared walk.
     */
    public boolean isAncestor(@NotNull CommitId potentialAncestor, @NotNull CommitId descendant) {
        try {
            return revWalk.isMergedInto(
                    revWalk.parseCommit(ShaUtils.toObjectId(potentialAncestor)),
                    revWalk.parseCommit(ShaUtils.toObjectId(descendant)));
        } catch (IOException | JGitIllegalArgumentException e) {
            throw sneakyThrow(new OperationFailedException(e));
        }
    }

    public List<CommitId> findMergeBases(@NotNull CommitId commitId1, @NotNull CommitId commitId2) {
        try {
            // A separate walk over the same object reader keeps the MERGE_BASE filter and start
            // points off the shared walk that getCommit and isAncestor use.
            RevWalk walk = new RevWalk(revWalk.getObjectReader());
            walk.reset();
            walk.markStart(walk.lookupCommit(ShaUtils.toObjectId(commitId1)));
            walk.markStart(walk.lookupCommit(ShaUtils.toObjectId(commitId2)));
            walk.setRevFilter(RevFilter.MERGE_BASE);
            List<CommitId> mergeBases = new ArrayList<>();
            for (RevCommit commit : walk) {
                mergeBases.add(ShaUtils.wrapObjectId(commit));
            }
            return mergeBases;
        } catch (IOException | JGitIllegalArgumentException e) {
            throw sneakyThrow(new OperationFailedException(e));
        }
    }

    public int cacheSize() {
        return Assertions.nonNull(cache).size();
    }

    public void close() {
        revWalk.dispose();
        cache = null;
    }

    // Rethrows the given exception without the caller having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
