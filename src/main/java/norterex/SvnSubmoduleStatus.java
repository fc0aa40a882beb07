/*
 * Computes the status of each SVN external listed in the externals configuration and passes each
 * matching one to a handler. run loads a SvnSubmoduleTree from the work-tree externals file and
 * from every index stage of .gitsvnextmodules, then visits the tree's submodules, filtering by the
 * optional name or path. Each external becomes an SvnSubmoduleInfo: its URL is resolved through a
 * lazily created SvnRemoteResolver. Only when checkStatus is set is the submodule's own repository
 * opened, to compare its HEAD with the commit for the external's revision. Failures while parsing
 * one index blob or checking one external are logged and become null lists or UNKNOWN status.
 */
package norterex;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.dircache.DirCacheEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SvnSubmoduleStatus extends AbstractOperation {

    private SvnSubmoduleHandler handler = SvnSubmoduleHandler.DEFAULT;
    /**
     * When false, every external gets UNKNOWN status with only its URL resolved, and no
     * sub-repository is opened.
     */
    private boolean checkStatus = false;
    /**
     * Passed to the SvnRemoteResolver when it is first created.
     */
    private boolean cacheEnabled;
    private String submodulePath;
    private String submoduleName = null;
    /**
     * Set by run; getSubmoduleTree returns EMPTY before that.
     */
    private SvnSubmoduleTree submoduleTree;
    /**
     * Created on first use by getSessionContext and then reused for every URL resolution in this
     * operation.
     */
    private SvnRemoteResolver sessionContext;

    /**
     * Returns true only when all four arguments are non-null, both URLs belong to the same
     * repository, and the branch layouts match in at least one direction.
     */
    public static boolean isSameSubmodule(RepositoryUrl current, SvnBranchLayout currentBindings, RepositoryUrl other, SvnBranchLayout otherBindings) {
        if ((currentBindings == null) || (otherBindings == null)) return false;
        if ((other == null) || (current == null)) return false;

        if (!RepositoryUrl.isSameRepository(current, other)) return false;

        // Layout equality is tried both ways, so a match in one direction is enough.
        if (!SvnBranchLayout.isSameBranchLayout(current, currentBindings, other, otherBindings) &&
            !SvnBranchLayout.isSameBranchLayout(other, otherBindings, current, currentBindings)) {
            return false;
        }

        return true;
    }

    public SvnSubmoduleStatus(GitSvnRepository repo) {
        super(repo);
        submodulePath = null;
    }

    @Override
    protected void run(SvnProgressMonitor progressMonitor) {

        // The tree is reloaded on each run and kept for getSubmoduleTree.
        submoduleTree = loadSubmoduleTree(repo);
        boolean found = false;
        // Every matching external is handed over, including those whose status is UNKNOWN.
        for (SvnSubmoduleInfo status : (List<SvnSubmoduleInfo>) submoduleTree.getSubmodules()) {
            SvnExternalDefinition ext = status.getExternal();
            if (matches(ext)) {
                found = true;
                this.handler.handle(status, ext, status.getUrl());
            }
        }

        // With no filter every external matches, so this warning can only fire when a filter is
        // set. Example: with the name filter "libs" and externals named "a" and "b", nothing
        // matches and the warning is logged; with no externals at all, it is not logged.
        if (!submoduleTree.getSubmodules().isEmpty() && !found) {
            if (submoduleName != null) {
                Checks.getLogger().warn("Couldn't find svn submodule named \"" + submoduleName + "\"");
            }

            if (submodulePath != null) {
                Checks.getLogger().warn("Couldn't find svn submodule with path \"" + submodulePath + "\"");
            }
        }
    }

    @Override
    protected void prepare() {
        Checks.assertTrue((submoduleName == null) || (submodulePath == null));
    }

    public void setHandler(SvnSubmoduleHandler handler) {
        this.handler = handler;
    }

    public void setCheckStatus(boolean checkStatus) {
        this.checkStatus = checkStatus;
    }

    public void setSubmoduleName(String submoduleName) {
        this.submoduleName = submoduleName;
        submodulePath = null;
    }

    public void setSubmodulePath(String submodulePath) {
        this.submodulePath = submodulePath;
        submoduleName = null;
    }

    @NotNull
    public SvnSubmoduleTree getSubmoduleTree() {
        return submoduleTree == null ? SvnSubmoduleTree.EMPTY : submoduleTree;
    }

    /**
     * Matching is exact and case-sensitive through equals, and only the one filter that is set is
     * compared.
     */
    public boolean matches(SvnExternalDefinition ext) {

        if ((submoduleName == null) && (submodulePath == null)) return true;

        if (submoduleName != null) return submoduleName.equals(ext.getName());

        if (submodulePath != null) return submodulePath.equals(ext.getPath());

        return false;
    }

    /**
     * Gathers externals from up to five sources: the work-tree file and index stages 0 to 3 of
     * .gitsvnextmodules. A missing file also sets hasConflicts, and in that case
     * workTreeSubmodules stays null. Git keeps a merged path at stage 0, while stages 1, 2 and 3
     * hold the base, ours and theirs versions during a conflict. A later index entry with the same
     * stage replaces the earlier list.
     */
    private SvnSubmoduleTree loadSubmoduleTree(GitSvnRepository repo) {
        final File mainGitSvnExternalsFile = repo.getGitDir().getSvnModulesFile();
      boolean hasConflicts = false;
      List workTreeSubmodules = null;
      if (!mainGitSvnExternalsFile.isFile())
        hasConflicts = true;
      else {
          byte[] bytes = SvnFileUtils.readBytes(mainGitSvnExternalsFile);
          hasConflicts = containsConflictMarkers(bytes);
            if (hasConflicts) workTreeSubmodules = null;
            else
                workTreeSubmodules = parseSubmoduleConfig(bytes);
        }
        List stableSubmodules = null;
        List baseSubmodules = null;
        List localSubmodules = null;
        List remoteSubmodules = null;
        for (DirCacheEntry entry : (List<DirCacheEntry>) readIndexSubmodules(repo)) {
            // A blob that fails to parse yields null, and that null is stored as the list for its
            // stage.
            List submodules = loadSubmodulesFromBlob(repo, entry);
            switch (entry.getStage()) {
                case DirCacheEntry.STAGE_0:
                    stableSubmodules = submodules;
                    break;

                case DirCacheEntry.STAGE_1:
                    baseSubmodules = submodules;
                    break;

                case DirCacheEntry.STAGE_2:
                    localSubmodules = submodules;
                    break;
                case DirCacheEntry.STAGE_3:
                    remoteSubmodules = submodules;
                    break;

                // Any stage outside 0 to 3 is logged and its parsed list is dropped.
                default:
                    Checks.getLogger().warn("Unknown index stage " + entry.getStage() +
                        " for entry " + entry.getPathString() + " for repository at " + repo.getGitDir().getWorkTree());
                    break;
            }
        }
        return new SvnSubmoduleTree(
            hasConflicts, workTreeSubmodules, stableSubmodules, baseSubmodules, localSubmodules, remoteSubmodules);
    }

    /**
     * Scans the bytes line by line, decoding with the platform default charset, and returns true
     * at the first line that starts with a seven-character Git merge marker: <<<<<<<, ======= or
     * >>>>>>>.
     */
    @SneakyThrows
    private boolean containsConflictMarkers(final byte[] bytes) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        InputStreamReader reader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        try {
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                if (str.startsWith("<<<<<<<") || str.startsWith(">>>>>>>") || str.startsWith("=======")) {
                    return true;
                }
            }
        } catch (final IOException e) {
            throw new BindingFormatException(e);
        } finally {
            // The reader is closed on every path, including the early return on a marker.
            SvnFileUtils.closeQuietly(bufferedReader);
        }
        return false;
    }

    /**
     * Reads an index entry's blob and parses it; a CommitWalkException from parsing is logged and
     * returns null, so loading continues with the other stages.
     */
    @Nullable
    private List loadSubmodulesFromBlob(GitSvnRepository repo, DirCacheEntry entry) {
        GitObjectId blob = Checks.assertNotNull(GitObjectId.fromObjectId(entry.getObjectId()));
        byte[] bytes = repo.readBlob(blob);
        try {
            return parseSubmoduleConfig(bytes);
        } catch (CommitWalkException e) {
            Checks.getLogger().error("Unable to load submodules from the blob " + blob + " for repository at " + repo.getGitDir().getWorkTree(), e);
            return null;
        }
    }

    /**
     * Returns the .gitsvnextmodules index entries across all stages, or an empty list for a bare
     * repository, an unreadable index, or when the path is absent.
     */
    @NotNull
    private List readIndexSubmodules(GitSvnRepository repo) {
        Repository jrepo = repo.getRepository();
        // A bare repository has no work tree, so no index is read for it.
        if (repo.isBare()) return Collections.emptyList();

        final DirCache dirCache;
        try {
            dirCache = DirCache.read(jrepo.getIndexFile(), jrepo.getFS());
        } catch (final IOException e) {
            Checks.getLogger().error("Unable to load submodules from the index for repository at " + repo.getGitDir().getWorkTree(), e);
            return Collections.emptyList();
        }

        // JGit's findEntry returns the position of the path's first stage, or a negative value
        // when the path is absent.
        final int submoduleFile = dirCache.findEntry(".gitsvnextmodules");

        if (submoduleFile < 0) return Collections.emptyList();

        // nextEntry skips past every stage of the same path. Example: stages 1, 2 and 3 at
        // positions 5, 6 and 7 give 8, so the loop visits positions 5 to 7 and the list is sized
        // 3.
        final int submoduleLastFile = dirCache.nextEntry(submoduleFile);
        final List submoduleEntries = new ArrayList(submoduleLastFile - submoduleFile);
        for (int i = submoduleFile; i < submoduleLastFile; ++i) {
            final DirCacheEntry dirCacheEntry = dirCache.getEntry(i);
            // Only regular or executable file entries are parsed; any other mode at that path,
            // such as a symlink or gitlink, is skipped with a warning.
            boolean isValidMode = FileMode.REGULAR_FILE.equals(dirCacheEntry.getFileMode()) || FileMode.EXECUTABLE_FILE.equals(dirCacheEntry.getFileMode());
            if (!isValidMode) {
                Checks.getLogger().warn("Index contains a record of .gitsvnextmodules with mode " +
                    dirCacheEntry.getFileMode().toString() + ", skipping");
                continue;
            }

            submoduleEntries.add(dirCacheEntry);
        }
        return submoduleEntries;
    }

    /**
     * Parses with the repository's EOL policy and turns each external into an SvnSubmoduleInfo, so
     * the current checkStatus setting decides how deep each status goes.
     */
    @Nullable
    private List parseSubmoduleConfig(byte[] bytes) {
        final SvnExternalsFile ext = new SvnExternalsFile();
        ext.parse(bytes, repo.getEolPolicy());
        return parseSubmodules(ext);
    }

    @Nullable
    private List parseSubmodules(SvnExternalsFile ext) {
        List result = new ArrayList();
        for (SvnExternalDefinition external : ext) {
            result.add(createSubmoduleStatus(external));
        }
        return result;
    }

    /**
     * Three outcomes: if URL resolution throws a CommitWalkException, the result is UNKNOWN with
     * no URL; if checkStatus is off, it is UNKNOWN with the resolved URL, which may be null;
     * otherwise it is checkSubmoduleStatus's result, with any CommitWalkException logged and
     * turned into UNKNOWN.
     */
    @NotNull
    private SvnSubmoduleInfo createSubmoduleStatus(SvnExternalDefinition external) {
        final RepositoryUrl url;
        try {
            url = resolveUrl(external);
        } catch (CommitWalkException e) {
            return new SvnSubmoduleInfo(SvnSubmoduleState.UNKNOWN, external, null, null, null, false, false);
        }

        if (!checkStatus) return new SvnSubmoduleInfo(SvnSubmoduleState.UNKNOWN, external, url, null, null, false, false);

        try {
            return checkSubmoduleStatus(external, url);
        } catch (CommitWalkException e) {
            Checks.getLogger().error("An error occured while checking status of svn submodule \"" + external.getName() + "\" at " + external.getPath(), e);
            return new SvnSubmoduleInfo(SvnSubmoduleState.UNKNOWN, external, url, null, null, false, false);
        }
    }

    /**
     * Chooses the state in this order. NOT_INITIALIZED applies when the path is not accepted, the
     * sub-repository's git dir is invalid, or it has no remote named by external.getDepth(). Next
     * comes NO_HEAD when HEAD has no commit, then OK when HEAD equals the commit for the
     * external's revision, and URL_MISMATCH when the URL did not resolve. Otherwise the result is
     * SWITCHED or URL_MISMATCH, as isSameSubmodule decides.
     */
    @NotNull
    private SvnSubmoduleInfo checkSubmoduleStatus(SvnExternalDefinition external, RepositoryUrl url) throws CommitWalkException {
        final File workTree = repo.getGitDir().getWorkTreeFile(repo.getEolPolicy().normalizePath(external.getPath()));
        boolean autoResolve = external.isAutoResolve();
        if (workTree == null) {
            Checks.getLogger().warn("Attepting to access to path " + external.getPath() + ", status is set to \"not initialized\"");
            return new SvnSubmoduleInfo(SvnSubmoduleState.NOT_INITIALIZED, external, url, null, null, autoResolve, false);
        }

        // The opened sub-repository is closed in the finally block on every return path.
        final GitSvnRepository subRepo = repo.openAt(workTree);
        try {
            if (!subRepo.isGitDirValid()) return new SvnSubmoduleInfo(SvnSubmoduleState.NOT_INITIALIZED, external, url, null, null, autoResolve, false);

            final SvnRemoteSettings remoteConfig = subRepo.getRemoteConfig().findRemote(external.getDepth());
            if (remoteConfig == null) return new SvnSubmoduleInfo(SvnSubmoduleState.NOT_INITIALIZED, external, url, null, null, autoResolve, false);

            final GitObjectId headCommit = subRepo.findCommitId(Branch.HEAD);
            // ourCommit is looked up before the HEAD check so that a NO_HEAD result still reports
            // it.
            final GitObjectId ourCommit = findSubmoduleCommit(subRepo, external);
            final boolean onRemote = subRepo.isRootOnlyRemote(remoteConfig.getUrl());
            if (headCommit == null) return new SvnSubmoduleInfo(SvnSubmoduleState.NO_HEAD, external, url, null, ourCommit, autoResolve, onRemote);

            if (headCommit.equals(ourCommit)) return new SvnSubmoduleInfo(SvnSubmoduleState.OK, external, url, headCommit, ourCommit, autoResolve, onRemote);

            if (url == null) return new SvnSubmoduleInfo(SvnSubmoduleState.URL_MISMATCH, external, url, headCommit, ourCommit, autoResolve, onRemote);

            // Compares the external's URL and peg revision kind with the sub-repository remote's
            // child URL and refspec.
            final boolean result = isSameSubmodule(url, external.getPegRevisionKind(), remoteConfig.getChildUrl(), remoteConfig.getRefSpec());
            return result ? new SvnSubmoduleInfo(SvnSubmoduleState.SWITCHED, external, url, headCommit, ourCommit, autoResolve, onRemote)
                : new SvnSubmoduleInfo(SvnSubmoduleState.URL_MISMATCH, external, url, headCommit, ourCommit, autoResolve, onRemote);
        } finally {
            subRepo.close();
        }
    }

    /**
     * A BindingFormatException gives null, while a CommitWalkException propagates to
     * createSubmoduleStatus, which reports UNKNOWN.
     */
    @Nullable
    private RepositoryUrl resolveUrl(SvnExternalDefinition external) {
        ExternalUrl externalUrl = external.getUrl();
        try {
            return externalUrl.resolve(getSessionContext(), external.getOwner());
        } catch (BindingFormatException e) {
            return null;
        }
    }

    @NotNull
    private SvnRemoteResolver getSessionContext() {
        if (sessionContext == null) sessionContext = new SvnRemoteResolver(repo, cacheEnabled);
        return sessionContext;
    }

    /**
     * Finds the sub-repository commit for the external's pinned revision, or for the last fetched
     * revision when the external is unpinned. Returns null when the URL does not resolve, no
     * remote exists, nothing has been fetched (revision 0 or less), or the pinned revision is
     * newer than the fetched one. Example: with 120 fetched, a pin of 100 looks up r100, while a
     * pin of 150 gives null.
     */
    @Nullable
    private GitObjectId findSubmoduleCommit(GitSvnRepository subRepo, SvnExternalDefinition external) {
        final RepositoryUrl url = resolveSubmoduleUrl(external);
        if (url == null) return null;


        final RemoteName remoteName = external.getDepth();
        SvnRemoteSettings remote = subRepo.getRemoteConfig().findRemote(remoteName);
        if (remote == null) return null;


        SvnRemote svnRemote = subRepo.createRemoteContext(remote);
        long fetchedRevision = svnRemote.getLastFetchedRevision();
        if (fetchedRevision <= 0L) return null;

        final long ourRevision;
        // -1 means the external is not pinned to a revision
        if (external.getRevision() == -1L) {
            ourRevision = fetchedRevision;
        } else {
            if (fetchedRevision < external.getRevision()) return null;

            ourRevision = external.getRevision();
        }

        return lookupCommit(subRepo, svnRemote, url, ourRevision);
    }

    /**
     * Resolves the external's URL and appends the SVN path from its root URL provider; unlike
     * resolveUrl, exceptions from resolving are not caught here.
     */
    @Nullable
    private RepositoryUrl resolveSubmoduleUrl(SvnExternalDefinition external) {
        final ExternalUrl externalUrl = external.getUrl();
        final String owner = external.getOwner();
        return externalUrl.resolve(getSessionContext(), owner).appendPath(external.getRootUrlProvider().getSvnPath());
    }

    /**
     * The repo parameter is the sub-repository and shadows the operation's own field. The method
     * finds the remote covering the URL, opens that remote's entry for the ref, and maps the SVN
     * revision to a commit; a missing remote or a CommitWalkException gives null.
     */
    @Nullable
    private GitObjectId lookupCommit(GitSvnRepository repo, SvnRemote svnRemote, RepositoryUrl url, long ourRevision) {
        LocationEntry info = repo.findRemoteForPath(url);
        if (info == null) return null;

        try {
            return repo.createRemoteContext(info.getRemote()).openEntry(info.getRef()).lookup(ourRevision);
        } catch (CommitWalkException e) {
            return null;
        }
    }
}
