/*
 * Rewrites file contents during tree processing and serves filtered blob reads. trackRef records
 * path prefixes in collectedRefs. syncTrackingRefs later converts each direct child of a recorded
 * prefix through the layout's ContentConverter, writes the result as a new blob, and passes the
 * resulting ref entries and filter rule to consumer. readBlob passes a blob's bytes through
 * openFilteredStream. Most other listener callbacks do nothing or return empty values.
 */
package norterex;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.errors.LargeObjectException;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

public class BlobRetriever extends RefTreeHandler implements TreeEntryListener {
    private final GitSvnRepository repository;
    /**
     * Path prefixes added by trackRef and scanned by syncTrackingRefs; it only grows, and
     * duplicates collapse because it is a set.
     */
    private final Set collectedRefs;
    private final ContentConverter blobSource;

    public BlobRetriever(@NotNull GitSvnRepository repository, @NotNull HeadRefResolver commitCollector, BranchBinding subtreeBinding, @NotNull PathFilter entryCollector) {
        super(repository, commitCollector, subtreeBinding, entryCollector);
        this.repository = repository;
        this.collectedRefs = new HashSet();
        this.blobSource = repository.getLayoutInfo();
    }

    @Override
    public boolean isPermitted() {
        // Returning false keeps a BranchRefCollector gated by this handler visiting, and makes a
        // RefFilterSpec gated by it reject every tag.
        return false;
    }

    @Override
    protected Set getRefsFor(String path) {
        return Collections.emptySet();
    }

    @Override
    protected void onRefUpdate(TreeEntry treeEntry, String refPath) {
    }

    @Override
    public boolean matchesPath(String path) {
        return false;
    }

    @Override
    public void syncTrackingRefs(TreeEntry baseEntry, String commitId) {
        // Despite its name, commitId is used as a path here and tested against each recorded
        // prefix.
        for (String pathPrefix : (Set<String>) this.collectedRefs) {
            if (!PathUtils.isPrefixPath(pathPrefix, commitId, true)) {
                continue;
            }

            // For a prefix a/b, a child path whose relative form is c qualifies, while c/d is
            // skipped by the check below.
            String relativePath = PathUtils.relativize(commitId, pathPrefix);
            // only direct children of a tracked path are converted
            if (relativePath != null && !relativePath.contains("/")) {
                // The entry is moved to the child first, so current() below refers to that child's
                // blob.
                baseEntry.moveTo(relativePath);
                GitObjectId blobId = Checks.check(baseEntry.current().getObjectId());
                ListRefCollector refCollector = new ListRefCollector();
                this.visitRefs(pathPrefix, refCollector);
                // One-element arrays act as out-parameters that TextReader.read fills with the
                // blob's encoding and size.
                String[] encodingHolder = new String[1];
                long[] sizeHolder = new long[1];
                TextReader.read(this.repository, blobId, encodingHolder, sizeHolder);
                ConversionResult conversionResult = this.blobSource.convertStream(pathPrefix, refCollector.getValues(), this.repository.openBlobStream(blobId), encodingHolder[0], sizeHolder[0]);
                // A null result leaves the entry pointing at its original blob, and nothing is
                // passed to consumer.
                if (conversionResult != null) {
                    byte[] contentBytes = conversionResult.getContent();
                    GitObjectId contentBlobId = this.repository.writeBlob(contentBytes);
                    // Repoints the tree entry at the newly written converted blob.
                    baseEntry.current().setObjectId(contentBlobId);

                    for (RefEntry refItem : (List<RefEntry>) conversionResult.getEntries()) {
                        PathRef refResult = PathRef.of(pathPrefix, refItem);
                        this.consumer.accept(refResult);
                    }

                    // Emitted after all PathRef items, with the converted refs and a false flag.
                    RefFilterRule refFilterSpec = RefFilterRule.of(pathPrefix, conversionResult.getRefs(), false);
                    this.consumer.accept(refFilterSpec);
                }
            }
        }
    }

    @Override
    public Map getAttributes(TreeEntry baseEntry, String filePath) {
        return GitTreeEntry.EMPTY_MAP;
    }

    @Override
    public BlobHandle getBlob(TreeEntry baseEntry, String commitId) {
        return null;
    }

    @Override
    public void setProperty(TreeEntry baseEntry, String refName, String commitId, SVNPropertyValue value) {
    }

    @Override
    public void onDelete(TreeEntry baseEntry, String refName) {
    }

    @Override
    public void onCreate(TreeEntry baseEntry, String refName) {
    }

    /**
     * Only records the name; conversion happens later in syncTrackingRefs.
     */
    @Override
    public void trackRef(TreeEntry baseEntry, String refName) {
        this.collectedRefs.add(refName);
    }

    @Override
    public BlobContent readBlob(TreeEntry baseEntry, String filePath, BlobContent defaultBlob) {
        // A missing object id, a null filtered stream, or a blob too large to load all fall back
        // to defaultBlob unchanged.
        GitObjectId blobId = defaultBlob.getObjectRef();
        if (blobId != null) {
            try {
                // The whole blob is loaded into memory; JGit throws LargeObjectException when it
                // is too big, which the catch below handles.
                byte[] contentBytes = GitUtil.openBlobLoader(this.repository.getRepository(), blobId).getBytes();
                ListRefCollector refCollector = new ListRefCollector();
                this.visitRefs(filePath, refCollector);
                InputStream filteredStream = this.blobSource.openFilteredStream(filePath, refCollector.getValues(), contentBytes);
                return filteredStream == null ? defaultBlob : BlobContent.fromStream(filteredStream);
            } catch (LargeObjectException e) {
                return defaultBlob;
            }
        } else {
            return defaultBlob;
        }
    }

    @Override
    public List listEntries(SvnPropertyProvider commitId) {
        return new ArrayList();
    }
}
