/*
 * Keeps SVN revision metadata in commit messages and maps revisions to commits through per-branch
 * index files of records, each a revision number followed by a SHA, ordered by revision.
 * writeCommit formats the metadata into the message before inserting the commit. findMetadata
 * parses it back and accepts it only when the revision map for the resolved branch maps that
 * revision to that same commit. appendEntry, queryRevisions and clearRevisions locate the file
 * through getRevisionFile, keyed by the branch's ref name and an optional revision map name.
 */
package norterex;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.CommitBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * When saving, injects the metadata into the commit message.
 * When reading, parses the metadata from the commit message and checks
 * that branch and revision exist in the revision map.
 */
public class GitSvnMetadataStorage implements RepositoryView {

    public GitSvnMetadataStorage(@NotNull GitSvnRepository context) {
        setContext(context);
    }

    @Nullable
    @Override
    public SvnCommitMetadata findMetadata(@NotNull GitObjectId commitId) {
        // A missing context or commit id yields null.
        if (context == null || commitId == null) {
            return null;
        }
        String message = getContext().getCommit(commitId).getFullMessage();
        SvnCommitMetadata data = null;
        if (message != null) {
            try {
                // A message that fails to parse is treated like one without metadata: the
                // exception is dropped and null is returned.
                data = CommitFormat.INSTANCE.parse(message);
            } catch (BindingFormatException e) {
            }
        }
        if (data == null) {
            return null;
        }
        // Rejects metadata whose revision is not mapped to this commit in the revision map.
        if (!isValidMapping(data, commitId)) {
            return null;
        }
        return data;
    }

    @NotNull
    @Override
    public GitObjectId writeCommit(@NotNull CommitBuilder commitBase, String upstreamId, @NotNull SvnCommitMetadata metadata) {
        String message = CommitFormat.INSTANCE.format(upstreamId, metadata);
        commitBase.setMessage(message);
        return getContext().insertCommit(commitBase);
    }

    @Override
    public void storeMetadata(@NotNull GitObjectId gitCommitId, @NotNull SvnCommitMetadata metadata) {
        // storeMetadata always fails here; metadata enters storage only through writeCommit.
        Checks.fail("GsGitSvnMetadataStorage should never be used in fetchback-less mode");
    }

    @Override
    public RevisionMapEntry appendEntry(@Nullable String revisionMap, @NotNull Branch branch, long rev, @NotNull GitObjectId gitId) {
        ObjectIndexFile indexFile = ObjectIndexFile.openForWrite(getRevisionFile(revisionMap, branch));
        try {
            // readLastRevision returns -1 on an empty file, so the plain append path is taken.
            long lastRecordRev = readLastRevision(indexFile);
            long insertIdx = indexFile.getRecordCount();
            // When rev is not newer than the last record, the write position comes from a binary
            // search. With records 10, 20, 30, rev 20 gives index 1 and that record is rewritten;
            // rev 15 also gives index 1, the first record above 15.
            if (lastRecordRev >= 0 && lastRecordRev >= rev) {
                insertIdx = binarySearch(indexFile, rev, 0, insertIdx - 1, false);
            }
            // Seeking to the record count positions the write just past the last record, appending
            // a new one.
            indexFile.seekRecord(insertIdx);
            indexFile.writeRecordInt(rev);
            indexFile.writeSha(gitId);
        } finally {
            indexFile.close();
        }
        return new RevisionMapEntry(branch, rev, gitId);
    }

    @NotNull
    @Override
    public List queryRevisions(@Nullable String revisionMap, @NotNull Branch branch, @NotNull RevisionMapRange range) {
        // An empty list is returned when the file is missing or holds no records.
        LinkedList results = new LinkedList();
        File file = getRevisionFile(revisionMap, branch);
        if (!file.exists()) {
            return results;
        }
        ObjectIndexFile indexFile = ObjectIndexFile.openForRead(file);
        try {
            long revCount = indexFile.getRecordCount();
            if (revCount == 0) {
                return results;
            }
            long firstRev = range.getStartRevision();
            // Long.MAX_VALUE is replaced by the revision of the last record.
            if (firstRev == Long.MAX_VALUE) {
                firstRev = readLastRevision(indexFile);
            } else if (range.getBoundType() == RangeBound.EXCLUDING) {
                firstRev = range.isDescending() ? (firstRev - 1) : (firstRev + 1);
            }
            long lastRev = range.getEndRevision();
            if (lastRev == Long.MAX_VALUE) {
                lastRev = readLastRevision(indexFile);
            } else if (range.getBoundType() == RangeBound.EXCLUDING) {
                lastRev = range.isDescending() ? (lastRev + 1) : (lastRev - 1);
            }
            // Descending searches take the nearest index at or below firstRev, ascending the
            // nearest at or above. With revisions 10, 20, 30 and firstRev 25, ascending gives
            // index 2 (rev 30) and descending gives index 1 (rev 20).
            long startIdx = binarySearch(indexFile, firstRev, 0, revCount - 1, range.isDescending());
            // The search yields -1 when descending below the first record and revCount when
            // ascending past the last.
            if (startIdx < 0 || startIdx >= revCount) {
                return results;
            }
            indexFile.seekRecord(startIdx);
            // The loop ends at the limit, at the first revision outside the range, or at either
            // end of the file.
            long maxItems = range.getLimit();
            while (results.size() < maxItems) {
                long rev = indexFile.readRecordInt();
                GitObjectId sha = indexFile.readSha();
                // Since records are ordered, the first record outside the range ends the scan.
                if (!range.contains(rev)) {
                    break;
                }
                results.add(new RevisionMapEntry(branch, rev, sha));
                if (range.isDescending()) {
                    if (startIdx - 1 < 0) {
                        break;
                    }
                    // Each read moves the position forward, so a descending scan must seek back
                    // explicitly.
                    indexFile.seekRecord(startIdx - 1);
                    startIdx--;
                } else {
                    if (startIdx + 1 >= revCount) {
                        break;
                    }
                    // No need to seek - we're already next
                    startIdx++;
                }
            }
        } finally {
            indexFile.close();
        }
        return results;
    }

    @Override
    public void clearRevisions(@Nullable String revisionMap, @NotNull Branch branchName) {
        File file = getRevisionFile(revisionMap, branchName);
        SvnFileUtils.deleteFile(file);
    }

    protected GitSvnRepository getContext() {
        return context;
    }

    private void setContext(GitSvnRepository context) {
        this.context = context;
    }

    private String buildRefKey(Branch branch) {
        return context.getRefMapper().toRef(branch).getName();
    }

    /**
     * The metadata must resolve to a remote. Its binding's git reference names the branch whose
     * map is checked, and the metadata path is used as the revision map name.
     */
    private boolean isValidMapping(@NotNull SvnCommitMetadata metadata, GitObjectId gitId) {
        LocationEntry location = context.findRemoteBySelector(metadata);
        if (location == null) {
            return false;
        }
        Branch branch = location.getBinding().getGitReference();
        long rev = metadata.getRevision();
        // An inclusive single-revision range with limit 1 returns at most the record for rev.
        List list = queryRevisions(metadata.getPath(), branch, new RevisionMapRange(rev, RangeBound.INCLUDING,
            rev, RangeBound.INCLUDING, 1));
        if (list.size() == 0) {
            return false;
        }
        RevisionMapEntry entry = (RevisionMapEntry) list.get(0);
        // The entry must point at exactly the commit being checked.
        return entry.getRevision() == rev && entry.getCommitId().equals(gitId);
    }

    /**
     * Leaves the file positioned just past the last record's revision field, so callers seek
     * before further reads or writes.
     */
    private long readLastRevision(ObjectIndexFile indexFile) {
        if (indexFile.getRecordCount() > 0) {
            indexFile.seekRecord(indexFile.getRecordCount() - 1);
            return indexFile.readRecordInt();
        }
        return -1;
    }

    // Returns the index of rev, or the neighbouring index below/above it if it is not present.
    private long binarySearch(ObjectIndexFile indexFile, long rev, long start, long end, boolean findLowerBound) {
        while (start <= end) {
            long mid = start + ((end - start) / 2);
            indexFile.seekRecord(mid);
            long midRev = indexFile.readRecordInt();
            if (midRev == rev) {
                return mid;
            } else if (midRev < rev) {
                start = mid + 1;
            } else {
                end = mid - 1;
            }
        }
        // When rev is absent, start is the first index above it and end the last index below it.
        // Either can fall outside the records: end becomes -1 below the first, start becomes the
        // count above the last.
        return findLowerBound ? end : start;
    }

    @NotNull
    private File getRevisionFile(@Nullable String revisionMap, @NotNull Branch branch) {
        RepositoryPaths gitDir = getContext().getGitDir();
        String refKey = buildRefKey(branch);
        File indexFile;
        if (revisionMap != null) {
            indexFile = gitDir.getOrCreateRevMapFile(refKey, revisionMap);
        } else {
            indexFile = gitDir.findRevMapFile(refKey);
        }
        requireFile(indexFile, refKey);
        return Checks.notNull(indexFile);
    }

    @SneakyThrows
    private void requireFile(@Nullable File file, @NotNull String refKey) {
        if (file == null) {
            throw new CommitWalkException("Unable to access to revision-commit matching file for ref \"" + refKey + "\"");
        }
    }

    private GitSvnRepository context;
}
