/*
 * Ties a JGit repository to the Subversion-side metadata kept beside it: it opens or wraps the
 * repository, reads and writes refs and objects, sets up new repositories, and matches Subversion
 * URLs to configured remotes and branches. A group of derived objects is built lazily from the
 * repository by ensureInitialized: the git config adapter, the metadata store, the line-ending
 * policy, the ref mapper and the remote registry. Most public methods call ensureInitialized
 * first, so they read up-to-date state. closeRepository clears that state, and reopenRepository
 * and initialize rebuild it after the underlying repository is replaced. Static fields hold the
 * platform encoding and the Windows flag, which are computed once at class load, plus progress
 * text that is shared by every instance.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import lombok.SneakyThrows;
import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.lib.TagBuilder;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevTag;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.util.FS;
import org.eclipse.jgit.util.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;
import org.tmatesoft.svn.core.wc.DefaultSVNRepositoryPool;
import org.tmatesoft.svn.core.wc.ISVNRepositoryPool;

public class GitSvnRepository {

    /**
     * Set in the static block from sun.jnu.encoding, falling back to file.encoding, so it can be
     * null when neither property exists; initialize uses it as the path-name encoding when UTF-8
     * paths are not required.
     */
    public static final String encoding;
    public static final ISVNCanceller canceller = new NoopCanceller();
    public static final int DEFAULT_ATTRIBUTES_THRESHOLD = EolSettings.DEFAULT.getAttributesThreshold();
    /**
     * 0 leaves the stored mode unchanged.
     */
    public static final int DEFAULT_MODE = 0;
    /**
     * True when os.name contains "windows" in any letter case; it decides line separators, the
     * autocrlf, eol and ignorecase keys, and the default bare flag of open and wrapRepository.
     */
    private static final boolean windows;

    /**
     * Static and shared by all instances; initialize copies its current value into the metadata
     * progress entry.
     */
    public static String progressText = "?";

    public static void setProgressText(@NotNull String text) {
        progressText = text;
    }

    public static int refreshCount = 0;
    public static int failureCount = 0;

    /**
     * Not final because initialize switches it to the bare layout when it creates a bare
     * repository.
     */
    private RepositoryPaths gitDir;
    private final AccessChecker svnSettings;
    private final boolean bare;
    private final SvnRepositoryProvider mapping;
    private final SvnAuthCallback monitor;
    private RemoteRegistry remoteConfig;
    /**
     * Replaced by initialize and reopenRepository, and set to null by close, after which close
     * does nothing more.
     */
    private Repository repository;

    /**
     * Whether close() must close the JGit repository; openWithFlag and reopenRepository set it,
     * and closeRepository(false) clears it after closing.
     */
    private boolean openedHere;
    /**
     * When true, the JGit repository is closed and replaced by its owner, so
     * closeRepository(true), reopenRepository and initialize keep the same object.
     */
    private boolean sharedRepository;
    private boolean fileMode;
    /**
     * This field and the next three are cached together: if any one of them is null,
     * ensureInitialized rebuilds all four plus the remote registry.
     */
    private GitConfigAdapter gitConfig;
    private ConfigStore metadata;
    private LineEndingPolicy eolPolicy;
    private RefMapper refMapper;
    /**
     * These three are created on first use by their getters; closeRepository does not reset them,
     * so they outlive a reopen.
     */
    private RepositoryView repositoryView;
    private ContentConverter layoutInfo;
    private CherryPickInfoProvider branchInfo;
    private EntryStore tagInfo;

    /**
     * Order sets priority: loadUrlProvider and findUrlFormat try the standard format before the
     * config binding store.
     */
    private final List urlFormats;

    private boolean spoolEnabled;
    private GitCommandRunner commandRunner;
    /**
     * Set on the first resolution attempt, so a missing or unusable git executable is probed only
     * once.
     */
    private boolean commandRunnerResolved;

    /**
     * ensureInitialized runs before the mapping is created, so config, metadata and remotes come
     * from the repository passed in. Because spoolEnabled is still false when configureSpool runs
     * last, a default pool starts with its spool location cleared.
     */
    private GitSvnRepository(@NotNull RepositoryPaths gitDir, @Nullable SvnAuthCallback monitor, @NotNull AccessChecker svnSettings, boolean bare, @NotNull Repository repository, boolean openedHere, boolean sharedRepository, @Nullable GitCommandRunner commandRunner) {
        this.gitDir = gitDir;
        this.monitor = monitor;
        this.svnSettings = svnSettings;
        this.bare = bare;
        this.repository = repository;
        this.openedHere = openedHere;
        this.sharedRepository = sharedRepository;
        this.commandRunner = commandRunner;
        this.urlFormats = new ArrayList(2);
        this.initUrlFormats();
        this.ensureInitialized();
        this.mapping = SvnRepositoryProvider.create(monitor);
        this.configureSpool(this.mapping.getRepositoryPool(), gitDir);
    }

    /**
     * Applies the setting at once; when enabling, the spool directory is set only if the common
     * git directory already exists.
     */
    public void setSpoolEnabled(boolean spoolEnabled) {
        this.spoolEnabled = spoolEnabled;
        this.configureSpool(this.mapping.getRepositoryPool(), this.gitDir);
    }

    /**
     * Built once and kept across reopenRepository, because closeRepository clears only the
     * config-derived caches.
     */
    @NotNull
    public RepositoryView getRepositoryView() {
        if (this.repositoryView == null) {
            this.repositoryView = new GitSvnMetadataStorage(this);
        }

        return this.repositoryView;
    }

    @Nullable
    public ContentConverter getLayoutInfo() {
        return this.layoutInfo;
    }

    public CherryPickInfoProvider getBranchInfo() {
        if (this.branchInfo == null) {
            this.branchInfo = new CherryPickInfoProvider(this);
        }

        return this.branchInfo;
    }

    public EntryStore getTagInfo() {
        if (this.tagInfo == null) {
            this.tagInfo = new BranchTrackingManager(this);
        }

        return this.tagInfo;
    }

    @NotNull
    public SvnRepositoryProvider getMapping() {
        return this.mapping;
    }

    @NotNull
    public Repository getRepository() {
        Checks.ensureOpen(this.repository);
        return this.repository;
    }

    /**
     * Does not call ensureInitialized; closeRepository leaves this field in place, so it returns
     * the registry from the last initialisation.
     */
    @NotNull
    public RemoteRegistry getRemoteConfig() {
        return this.remoteConfig;
    }

    /**
     * Unlike getMetadata, this does not reload, so it returns null between release() and the next
     * call that runs ensureInitialized.
     */
    @NotNull
    public GitConfigAdapter getGitConfig() {
        return this.gitConfig;
    }

    @NotNull
    public RepositoryPaths getGitDir() {
        return this.gitDir;
    }

    public boolean isFileMode() {
        return this.fileMode;
    }

    /**
     * Checks the index file on disk, so a bare repository or a work tree that never had an index
     * reports true.
     */
    public boolean isIndexMissing() {
        this.ensureInitialized();
        return !this.repository.getIndexFile().exists();
    }

    /**
     * Reads every ref through the empty prefix and maps each name to a Branch through the ref
     * mapper. Names the mapper rejects are logged and dropped, so with five refs and one
     * unsupported name the result holds four entries.
     */
    @NotNull
    @SneakyThrows
    public Collection listRefs() {
        this.ensureInitialized();

        List refs;
        try {
            refs = this.repository.getRefDatabase().getRefsByPrefix("");
        } catch (IOException e) {
            throw new CommitWalkException(e.getMessage(), e);
        }

        Collection result = new ArrayList(refs.size());
        RefMapper mapper = this.getRefMapper();

        for (Object o : refs) {
            Ref ref = (Ref) o;

            try {
                Branch refPath = mapper.map(RefName.of(ref.getName()));
                result.add(refPath);
            } catch (BindingFormatException e) {
                Checks.logger().warn("Unsupported reference name '" + ref + "', skip it");
            }
        }

        return result;
    }

    /**
     * Filters on the mapped branch name: HEAD plus names under refs/heads/, refs/remotes/,
     * refs/remote-tags/ and refs/tags/; for example refs/notes/x is dropped. A HashSet removes
     * duplicates by Branch equality.
     */
    @NotNull
    public Collection listKnownRefs() {
        Set knownRefs = new HashSet();

        for (Object o : this.listRefs()) {
            Branch branch = (Branch) o;
            String refName = branch.getName();
            boolean isKnown = refName.equals("HEAD") || refName.startsWith("refs/heads/") || refName.startsWith("refs/remotes/") || refName.startsWith("refs/remote-tags/") || refName.startsWith("refs/tags/");
            if (isKnown) {
                knownRefs.add(branch);
            }
        }

        return knownRefs;
    }

    /**
     * Walks the common git directory depth first with an explicit stack. For each rev-map file it
     * finds, it adds the Branch of the folder holding that file. A folder with two such files is
     * added twice, because the LinkedList keeps duplicates.
     */
    @NotNull
    public Collection listSvnFiles() {
        this.ensureInitialized();
        Collection result = new LinkedList();
        File gitDirHome = this.getGitDir().getCommonDir();
        Stack stack = new Stack<>();
        stack.push(gitDirHome);

        while (!stack.isEmpty()) {
            File folder = (File) stack.pop();
            File[] files = SvnFileUtils.listSortedFiles(folder);

            for (File file : files) {
                if (file.isDirectory()) {
                    stack.push(file);
                }

                if (file.isFile() && this.gitDir.isRevMapFile(file)) {
                    Branch branch = this.gitDir.getRefForDirectory(this, folder);
                    result.add(branch);
                }
            }
        }

        return result;
    }

    @NotNull
    public ConfigStore getMetadata() {
        this.ensureInitialized();
        return this.metadata;
    }

    @NotNull
    public String getLineSeparator() {
        return !isWindows() ? "\n" : "\r\n";
    }

    /**
     * Fixed to LF on every platform, unlike getLineSeparator, which gives CRLF on Windows.
     */
    @NotNull
    public String getLfNewline() {
        return "\n";
    }

    @NotNull
    public AccessChecker getSvnSettings() {
        return this.svnSettings;
    }

    @NotNull
    public LineEndingPolicy getEolPolicy() {
        this.ensureInitialized();
        return this.eolPolicy;
    }

    public boolean isCompatibilityMode() {
        return this.remoteConfig.isSvnCompatible();
    }

    public boolean hasConfiguredEol() {
        return this.getMetadata().getEolOverride() != null;
    }

    public boolean hasRemotes() {
        return this.getRemoteConfig().getRemotes().size() > 0;
    }

    public boolean hasRemote(@NotNull RemoteName remoteName) {
        return this.getRemoteConfig().findRemote(remoteName) != null;
    }

    /**
     * Reports the layout of the JGit repository, not the bare field; that field is only passed on
     * by openAt.
     */
    public boolean isBare() {
        return this.repository.isBare();
    }

    /**
     * Whether the git directory cannot be written, so no fetched revisions can be stored.
     */
    public boolean isReadOnly() {
        return !this.getGitDir().getGitDir().canWrite();
    }

    /**
     * Whether the remote maps a single path, its root, to one branch as the snapshot of a detached
     * clone: its settings are kept under backup-remote until the history is joined.
     */
    public boolean isRootOnlyRemote(@NotNull RemoteName remoteName) {
        SvnRemoteSettings remote = this.getRemoteConfig().findRemote(remoteName);
        return remote != null && remote.getLayout().isSingleBranchLayout()
                && this.getMetadata().getSubsections("backup-remote").contains(remoteName.toString());
    }

    /**
     * Whether the last recorded set-up step is the fetch of a detached clone.
     */
    public boolean isDetachedFetch() {
        // Reads the "progress" key of the core section in the metadata store; a missing key passes
        // null to fromLabel.
        return DetachedState.fromLabel(this.getMetadata().getString("core", null, "progress")) == DetachedState.DETACHED_FETCH;
    }

    @NotNull
    public InputStream openBlobStream(@NotNull GitObjectId ref) {
        // The command runner may be null when no usable git executable was found; that null is
        // passed straight to GitUtil.
        return GitUtil.openBlobStream(this.repository, ref, this.getCommandRunner());
    }

    @NotNull
    public byte[] readBlob(@NotNull GitObjectId ref) {
        return GitUtil.readBlobBytes(this.repository, ref);
    }

    @NotNull
    public GitObjectId writeBlob(@NotNull byte[] data) {
        return this.writeBlobRange(data, 0, data.length);
    }

    @NotNull
    @SneakyThrows
    public GitObjectId writeBlobRange(@NotNull byte[] data, int index, int count) {
        // Gets the inserter from the object database. A failure there is wrapped with its own
        // message, while insert failures go through CommitWalkException.wrap.
        ObjectInserter inserter = null;

        try {
            inserter = this.repository.getObjectDatabase().newInserter();
        } catch (Exception e) {
            throw new CommitWalkException(e.getMessage(), e);
        }

        ObjectId oid;
        try {
            // Stores the bytes data[index] up to data[index+count-1]; writeBlob passes 0 and
            // data.length. The finally block closes the inserter whether or not the insert
            // succeeds.
            oid = inserter.insert(3, data, index, count);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            ResourceCloser.close(inserter);
        }

        GitObjectId result = GitObjectId.fromObjectId(oid);
        if (result == null) {
            throw new CommitWalkException("Couldn't write a blob to the repository at " + this.gitDir.getWorkTree());
        }

        return result;
    }

    @NotNull
    @SneakyThrows
    public GitObjectId writeBlobStream(@NotNull InputStream stream, long length) {
        ObjectInserter inserter = null;

        try {
            inserter = this.repository.getObjectDatabase().newInserter();
        } catch (Exception e) {
            throw new CommitWalkException(e.getMessage(), e);
        }

        ObjectId oid;
        try {
            oid = inserter.insert(3, length, stream);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            ResourceCloser.close(inserter);
        }

        GitObjectId result = GitObjectId.fromObjectId(oid);
        if (result == null) {
            throw new CommitWalkException("Couldn't write a blob to the repository at " + this.gitDir.getWorkTree());
        }

        return result;
    }

    public boolean hasBlob(@NotNull GitObjectId ref) {
        return GitUtil.isBinaryStream(this.openBlobStream(ref), true);
    }

    @SneakyThrows
    public void initialize(@NotNull SvnRemoteSettings remote, boolean bare, boolean svnCompatible, @Nullable String pathEncoding, @NotNull EolSettings eol) {
        this.ensureInitialized();
        // With no explicit encoding, it uses UTF-8 when the settings require UTF-8 paths, and
        // otherwise the platform encoding found at class load.
        if (pathEncoding == null) {
            pathEncoding = this.svnSettings.isUtf8Path() ? "UTF-8" : encoding;
        }

        // Compatibility mode is fixed once any remote exists; a mismatching request then throws,
        // and with no remotes the request is stored.
        if (this.remoteConfig.getRemotes().size() > 0) {
            if (this.remoteConfig.isSvnCompatible() != svnCompatible) {
                throw new CommitWalkException("The repository at " + this.gitDir.getGitDir() + " already is in " + (this.remoteConfig.isSvnCompatible() ? "compatibility" : "incompatibility") + " mode");
            }
        } else {
            this.remoteConfig.setSvnCompatible(svnCompatible);
        }

        try {
            // A missing object database means a new repository. For a bare one, the paths switch
            // to the bare layout rooted at the old work tree, and the JGit repository is rebuilt
            // unless shared. reopenRepository then reloads the cached config from the new location
            // before create() runs.
            boolean objectDatabaseExists = this.objectDatabaseExists();
            if (!objectDatabaseExists) {
                if (bare) {
                    File workTree = this.gitDir.getWorkTree();
                    this.gitDir = RepositoryPaths.forBareRepo(workTree);
                    if (!this.sharedRepository) {
                        this.repository.close();
                        this.repository = createFileRepository(workTree, this.svnSettings.getFileSystem(), true);
                    }

                    this.reopenRepository();
                }

                this.repository.create(bare);
                SvnFileUtils.ensureDirectory(this.getGitDir().getCommonDir());
                // Runs again because gitDir may have changed and the common directory now exists,
                // which configureSpool requires before it sets a spool location.
                this.configureSpool(this.mapping.getRepositoryPool(), this.gitDir);
            }

            // Example: on Windows with EOL processing off, autocrlf is true and eol is crlf;
            // elsewhere autocrlf is false and eol is lf. filemode and symlinks are probed on the
            // work tree, and automatic gc is disabled. Pack limits are written only for new
            // repositories, so existing values are kept. Everything is written by the single
            // save().
            StoredConfig config = this.repository.getConfig();
            config.setBoolean("core", (String) null, "autocrlf", isCrlfEnabled(eol));
            config.setString("core", (String) null, "eol", isWindows() ? "crlf" : "lf");
            if (isWindows()) {
                config.setString("core", (String) null, "ignorecase", "true");
            }

            config.setBoolean("core", (String) null, "filemode", this.svnSettings.supportsFileMode(this.gitDir.getWorkTree()));
            config.setBoolean("core", (String) null, "symlinks", this.svnSettings.supportsSymlinks(this.gitDir.getWorkTree()));
            config.setString("svn", (String) null, "pathnameencoding", pathEncoding);
            config.setBoolean("gc", (String) null, "autodetach", false);
            config.setLong("gc", (String) null, "auto", 0L);
            if (!objectDatabaseExists) {
                config.setString("pack", (String) null, "windowmemory", "10m");
                config.setString("pack", (String) null, "packsizelimit", "20m");
            }

            if (bare) {
                config.setBoolean("core", (String) null, "bare", true);
            }

            config.save();
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }

        // The remote is checked by URL after the config save, so a rejected duplicate still leaves
        // the core settings written.
        if (this.remoteConfig.findRemote(remote.getUrl()) != null) {
            throw new CommitWalkException("Failed to add svn-remote \"" + remote.getUrl() + "\" : remote with such name already exists");
        } else {
            this.remoteConfig.addRemote(remote);
            // Writes the registry through both the git config adapter and the metadata store, then
            // records the progress text and creates the Subversion directories.
            this.remoteConfig.saveAll(this, this.gitConfig, this.metadata);
            this.metadata.setProgress(progressText);
            this.gitDir.createSvnDirs();
        }
    }

    /**
     * True only on Windows when EOLs are not processed; for example, Windows with isProcessEols
     * false gives true, and any other platform gives false.
     */
    public static boolean isCrlfEnabled(@NotNull EolSettings eol) {
        return isWindows() && !eol.isProcessEols();
    }

    @NotNull
    public GitSvnRepository openAt(@NotNull File path) {
        GitSvnRepository opened = openWithFlag(path, this.monitor, this.svnSettings, this.bare);
        opened.setSpoolEnabled(this.spoolEnabled);
        return opened;
    }

    @NotNull
    public SvnRemote createRemoteContext(@NotNull SvnRemoteSettings config) {
        return new SvnRemote(config, this, this.mapping);
    }

    @Nullable
    public LocationEntry findRemoteLocation(@NotNull RepositoryUrl url, @NotNull SvnRemoteSettings config) {
        BranchBinding binding = this.matchRemoteLocation(url, config);
        if (binding == null) {
            return null;
        } else {
            return new LocationEntry(config, binding);
        }
    }

    /**
     * Tries remotes in registry order and returns the first one that both contains the URL and has
     * a branch binding for it.
     */
    @Nullable
    public LocationEntry findRemoteForPath(@NotNull RepositoryUrl url) {
        this.ensureInitialized();

        for (Object o : this.remoteConfig.getRemotes()) {
            SvnRemoteSettings conf = (SvnRemoteSettings) o;
            BranchBinding binding = this.matchRemoteLocation(url, conf);
            if (binding != null) {
                return new LocationEntry(conf, binding);
            }
        }

        return null;
    }

    /**
     * Considers only visible remotes. It returns null when no remote matches the selector or when
     * the matched remote has no binding.
     */
    @Nullable
    public LocationEntry findRemoteBySelector(@NotNull RemoteSelector selector) {
        Collection remotes = this.getRemoteConfig().getVisibleRemotes();
        SvnRemoteSettings entry = selector.findMatchingEntry(remotes);
        if (entry == null) {
            return null;
        } else {
            BranchBinding binding = selector.resolveBranch(entry);
            return binding == null ? null : new LocationEntry(entry, binding);
        }
    }

    /**
     * Same as lookupRef, except that an unresolvable ref throws an exception naming the ref and
     * the work tree instead of returning null.
     */
    @NotNull
    public CommitTarget resolveRef(@NotNull Branch ref) {
        CommitTarget target = this.lookupRef(ref);
        if (target == null) {
            this.throwUnresolvable(ref);
            // Never reached, because throwUnresolvable always throws; as a void method it still
            // needs an explicit throw here so the branch ends.
            throw new UnsupportedOperationException();
        }

        return target;
    }

    @Nullable
    public CommitTarget lookupRef(@NotNull Branch ref) {
        RefName refName = this.getRefMapper().map(ref);
        return this.lookupRefPath(refName);
    }

    /**
     * An I/O error while reading the ref gives null here, whereas findRefObject rethrows it. A
     * symbolic ref yields the name of the ref it points to, and a direct ref yields its object id.
     */
    @Nullable
    public CommitTarget lookupRefPath(@NotNull RefName ref) {
        this.ensureInitialized();

        Ref target;
        try {
            target = this.repository.findRef(ref.getName());
        } catch (IOException e) {
            return null;
        }

        if (target == null) {
            return null;
        } else {
            Ref nonSymbolic = target.getTarget();
            if (target.isSymbolic()) {
                return new CommitTarget(RefName.of(nonSymbolic.getName()));
            } else if (nonSymbolic.getObjectId() != null) {
                GitObjectId refObject = GitObjectId.fromNonNullId(nonSymbolic.getObjectId());
                return new CommitTarget(refObject);
            } else {
                // A non-symbolic ref with no object id cannot be turned into a target, so this
                // case raises an exception.
                throw new UnsupportedOperationException();
            }
        }
    }

    @NotNull
    public GitObjectId resolveCommitId(@NotNull Branch ref) {
        GitObjectId result = this.findCommitId(ref);
        if (result == null) {
            this.throwUnresolvable(ref);
            throw new UnsupportedOperationException();
        }

        return result;
    }

    /**
     * Passes skipTags as true, so annotated tags are peeled down to the object they finally point
     * at.
     */
    @Nullable
    public GitObjectId findCommitId(@NotNull Branch ref) {
        this.ensureInitialized();
        return this.findCommit(ref, true);
    }

    /**
     * Returns the id stored in the ref without peeling, so an annotated tag ref gives the tag
     * object id.
     */
    @Nullable
    public GitObjectId getRefObjectId(@NotNull RefName refPath) {
        return this.findRefObject(refPath);
    }

    @Nullable
    public GitObjectId findCommit(@NotNull Branch ref, boolean skipTags) {
        RefName path = this.getRefMapper().map(ref);
        return this.peelRef(path, skipTags);
    }

    @Nullable
    @SneakyThrows
    public GitObjectId peelRef(@NotNull RefName path, boolean skipTags) {
        GitObjectId objectRef = this.findRefObject(path);
        if (objectRef != null && skipTags) {
            ObjectId oid = objectRef.getObjectId();
            RevWalk walk = new RevWalk(this.repository);

            GitObjectId peeled;
            try {
                // follows annotated tags until parsing hits an object that is not a tag
                while (true) {
                    RevTag tag = walk.parseTag(oid);
                    oid = tag.getObject().getId();
                }
            } catch (IncorrectObjectTypeException e) {
                peeled = GitObjectId.fromObjectId(oid);
            } catch (IOException e) {
                throw CommitWalkException.wrap(e);
            } finally {
                walk.dispose();
            }

            return peeled;
        } else {
            return objectRef;
        }
    }

    @Nullable
    @SneakyThrows
    public GitObjectId findRefObject(@NotNull RefName ref) {
        this.ensureInitialized();

        Ref refInfo;
        try {
            refInfo = this.repository.findRef(ref.getName());
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }

        if (refInfo == null) {
            return null;
        } else {
            ObjectId oid = refInfo.getObjectId();
            return oid == null ? null : GitObjectId.fromObjectId(oid);
        }
    }

    @SneakyThrows
    public void reopenRepository() {
        this.closeRepository(true);
        if (!this.sharedRepository) {
            try {
                // the repository factory throws IOException without declaring it
                if (false) {
                    throw (IOException) null;
                }
                this.repository = this.newFileRepository();
            } catch (IOException e) {
                throw CommitWalkException.wrap(e);
            }

            this.openedHere = true;
        }

        this.ensureInitialized();
    }

    @NotNull
    public FileRepository newFileRepository() {
        return createFileRepository(this.getGitDir().getGitDir(), this.svnSettings.getFileSystem(), this.isBare());
    }

    @NotNull
    public FetchSession getObjectHistory(@NotNull GitObjectId ref) {
        this.ensureInitialized();
        return new FetchSession(this, ref);
    }

    @NotNull
    public FetchSession getHistory(@NotNull Branch ref) {
        this.ensureInitialized();
        return this.getObjectHistory(this.resolveCommitId(ref));
    }

    @NotNull
    public Collection listSvnRefs() {
        this.ensureInitialized();
        Collection refs = new HashSet();

        for (Object o : this.listRefs()) {
            Branch ref = (Branch) o;
            if (this.hasTag(ref)) {
                refs.add(ref);
            }
        }

        return refs;
    }

    public boolean hasTag(@NotNull Branch svnRef) {
        this.ensureInitialized();
        return this.getTagInfo().getParent(svnRef) != null;
    }

    public void deleteTag(@NotNull Branch svnTag) {
        this.ensureInitialized();
        this.getTagInfo().unlink(svnTag);
    }

    public void addTag(@NotNull Branch svnTag) throws CommitWalkException {
        this.ensureInitialized();
        this.getTagInfo().delete(svnTag);
    }

    @Nullable
    public Branch findTag(@NotNull Branch svnRef) {
        this.ensureInitialized();
        return this.getTagInfo().getParent(svnRef);
    }

    @Nullable
    public RemoteName getTagProperties(@NotNull Branch svnTag) {
        this.ensureInitialized();
        return this.getTagInfo().getTarget(svnTag);
    }

    public void copyTagProperty(@NotNull Branch revision, @NotNull RemoteName property, @NotNull Branch targetTag) throws CommitWalkException {
        this.ensureInitialized();
        this.getTagInfo().link(revision, property, targetTag);
    }

    public void setTagProperty(@NotNull Branch revisionId, @NotNull RemoteName propertyName, @NotNull BranchBinding propertyValue) throws CommitWalkException {
        this.ensureInitialized();
        this.getTagInfo().linkEntry(revisionId, propertyName, propertyValue);
    }

    /**
     * Acts only once, because the repository field becomes null. It closes the JGit repository
     * only if this instance opened it, then disposes the Subversion mapping.
     */
    public void close() {
        if (this.repository != null) {
            this.closeRepository(false);
            this.mapping.dispose();
            this.repository = null;
        }
    }

    /**
     * Unlike close(), it keeps the mapping and the repository field, closes the repository unless
     * shared, and can be called again.
     */
    public void release() {
        this.closeRepository(true);
    }

    @NotNull
    @SneakyThrows
    public GitObjectId getTreeOf(@NotNull GitObjectId commitId) {
        RevWalk walk = new RevWalk(this.repository);

        RevCommit commit;
        try {
            // the commit parser throws IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            commit = GitUtil.parseCommit(walk, commitId.getObjectId());
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            walk.dispose();
        }

        GitObjectId result = GitObjectId.fromObjectId(commit.getTree().toObjectId());
        if (result == null) {
            throw new CommitWalkException("An error occurred while parsing commit " + commitId);
        }

        return result;
    }

    public boolean isGitDirValid() {
        return this.getGitDir().isLegacyLayout();
    }

    @NotNull
    @SneakyThrows
    public RevCommit getCommit(@NotNull GitObjectId oid) {
        this.ensureInitialized();
        RevWalk walk = new RevWalk(this.repository);

        RevCommit result;
        try {
            // the commit parser throws IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            result = GitUtil.parseCommit(walk, oid.getObjectId());
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            walk.dispose();
        }

        return result;
    }
    @NotNull
    @SneakyThrows
    public GitObjectId insertCommit(@NotNull CommitBuilder builder) {
        ObjectInserter inserter = null;

        try {
            inserter = this.repository.newObjectInserter();
        } catch (Exception e) {
            throw new CommitWalkException(e.getMessage(), e);
        }

        ObjectId id;
        try {
            id = inserter.insert(builder);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            ResourceCloser.close(inserter);
        }

        return GitObjectId.fromNonNullId(id);
    }

    @NotNull
    @SneakyThrows
    public GitObjectId insertTag(@NotNull TagBuilder builder) {
        ObjectInserter inserter = null;

        try {
            inserter = this.repository.newObjectInserter();
        } catch (Exception e) {
            throw new CommitWalkException(e.getMessage(), e);
        }

        ObjectId id;
        try {
            id = inserter.insert(builder);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            ResourceCloser.close(inserter);
        }

        return GitObjectId.fromNonNullId(id);
    }

    @SneakyThrows
    public void appendLogEntry(@NotNull Branch refPath, @NotNull ReflogLine entry) {
        File logFile = this.gitDir.getRefLogFile(this, refPath);

        try {
            if (logFile != null && !logFile.exists()) {
                logFile.createNewFile();
            }
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }

        FileWriter writer = null;

        try {
            writer = new FileWriter(logFile, true);
            writer.write(entry.toString());
            // Entries end with LF on every platform.
            writer.write(this.getLfNewline());
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        } finally {
            SvnFileUtils.closeQuietly(writer);
        }

    }

    /**
     * Walks the common git directory. A non-empty folder only pushes its subfolders. An empty
     * folder is deleted, and the loop then climbs through parents that became empty. Example: if
     * a/b is empty and a holds only b, both are removed and the climb stops at the common
     * directory.
     */
    public void pruneEmptyDirs() {
        File gitDirHome = this.getGitDir().getCommonDir();
        Stack stack = new Stack<>();
        stack.push(gitDirHome);

        while (!stack.isEmpty()) {
            File folder = (File) stack.pop();
            // A folder may already be gone because the climb removed it after it was pushed, so it
            // is skipped.
            if (!folder.exists()) {
                continue;
            }

            File[] files = SvnFileUtils.listSortedFiles(folder);
            if (files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        stack.push(f);
                    }
                }

                continue;
            }

            // removes the empty folder and then each parent that became empty, up to the common dir
            File path;
            for (path = folder; !path.equals(gitDirHome) && SvnFileUtils.listSortedFiles(path).length == 0; path = path.getParentFile()) {
                // Stops the climb once the path leaves the tree under the common directory, so
                // nothing outside it is deleted.
                if (!SVNPathUtil.isAncestor(gitDirHome.getAbsolutePath(), path.getAbsolutePath())) {
                    break;
                }

                SvnFileUtils.deleteDir(path);
            }
        }
    }

    @NotNull
    public MergeInfo buildMergeInfo(@NotNull Collection revisions) {
        SvnMergeInfo entry = null;

        SvnMergeInfo rev;
        for (Iterator iterator = revisions.iterator(); iterator.hasNext(); entry = SvnMergeInfo.merge(entry, rev)) {
            GitObjectId oid = (GitObjectId) iterator.next();
            rev = this.buildMergeInfoEntry(oid);
        }

        return MergeInfo.of(entry);
    }

    public boolean isSupportedProperty(@NotNull RemoteName propertyName) {
        return this.getMetadata().supports(propertyName);
    }

    @NotNull
    public EolSettings getEolSettings() {
        return this.getMetadata().getEolSettings();
    }

    /**
     * A runner passed to wrapRepository skips probing. Otherwise the executable named in the
     * metadata, or "git" by default, is checked once; if it is unusable the result stays null for
     * the life of the instance.
     */
    @Nullable
    public GitCommandRunner getCommandRunner() {
        if (this.commandRunner == null && !this.commandRunnerResolved) {
            this.commandRunnerResolved = true;
            String executable = this.getMetadata().getGitExecutable();
            if (executable == null) {
                executable = "git";
            }

            if (GitUtil.isGitExecutableUsable(executable)) {
                this.commandRunner = new ProcessGitCommand(executable, this.getGitDir().getGitDir());
            }
        }

        return this.commandRunner;
    }

    @NotNull
    public RefMapper getRefMapper() {
        this.ensureInitialized();

        // ensureInitialized always assigns this field, either DEFAULT or a named mapper.
        assert this.refMapper != null;

        return this.refMapper;
    }

    @Nullable
    private UrlFormat findUrlFormat(@NotNull RootLocator provider) {
        Iterator iterator = this.urlFormats.iterator();

        UrlFormat format;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            format = (UrlFormat) iterator.next();
        } while (!format.accepts(provider));

        return format;
    }

    @NotNull
    @SneakyThrows
    RootLocator loadUrlProvider(@NotNull ConfigSource keyValueSource, @NotNull String configKey, @Nullable String urlString) {
        Checks.logger().debug("The repository supports " + this.urlFormats.size() + " SVN URL formats");

        for (Object urlFormat : this.urlFormats) {
            UrlFormat format = (UrlFormat) urlFormat;
            String formatName = format.getClass().getName();
            // Keeps the text after the last occurrence of the given character; when that character
            // is absent, lastIndexOf returns -1 and the whole name is kept.
            String formatShortName = formatName.substring(formatName.lastIndexOf(46) + 1);
            Checks.logger().debug("Trying " + formatShortName + " SVN URL format");
            RootLocator provider = format.load(this, keyValueSource, configKey, urlString);
            if (provider != null) {
                Checks.logger().debug("SVN URL loaded using " + formatShortName + " format");
                return provider;
            }

            Checks.logger().debug(formatShortName + " format loading failed");
        }

        throw new CommitWalkException("SVN URL is not specified");
    }

    @SneakyThrows
    void saveUrlProvider(@NotNull ConfigSource configSource, @NotNull String configKey, @Nullable String urlString, @NotNull RootLocator provider) {
        UrlFormat format = this.findUrlFormat(provider);
        if (format == null) {
            throw new CommitWalkException("Cannot find corresponding format for saving SVN URL provider " + provider);
        } else {
            format.store(this, configSource, configKey, urlString, provider);
        }
    }

    private void initUrlFormats() {
        this.urlFormats.add(new StandardUrlFormat());
        this.urlFormats.add(new ConfigBindingStore());
    }

    /**
     * Affects only the default pool. When enabled and the common directory exists, the spool
     * directory is created and set. When enabled without that directory, the pool is left
     * unchanged until initialize calls again. When disabled, the location is cleared. Every caller
     * passes the instance's own gitDir.
     */
    private void configureSpool(@NotNull ISVNRepositoryPool pool, @NotNull RepositoryPaths gitDir) {
        if (pool instanceof DefaultSVNRepositoryPool) {
            DefaultSVNRepositoryPool defaultPool = (DefaultSVNRepositoryPool) pool;
            if (this.spoolEnabled) {
                if (this.getGitDir().getCommonDir().exists()) {
                    File spoolDir = gitDir.getSpoolingDir();
                    SvnFileUtils.ensureDirectory(spoolDir);
                    defaultPool.setSpoolLocation(spoolDir);
                }
            } else {
                defaultPool.setSpoolLocation((File) null);
            }
        }

    }

    private boolean objectDatabaseExists() {
        return this.repository.getObjectDatabase().exists();
    }

    @NotNull
    public static GitSvnRepository open(@NotNull File gitDir, @Nullable SvnAuthCallback monitor, @NotNull AccessChecker svnSettings) {
        return openWithFlag(gitDir, monitor, svnSettings, !isWindows());
    }

    @NotNull
    @SneakyThrows
    public static GitSvnRepository openWithFlag(@NotNull File dir, @Nullable SvnAuthCallback monitor, @NotNull AccessChecker svnSettings, boolean bare) {
        RepositoryPaths paths = RepositoryPaths.forWorkTree(dir);
        boolean isBare = false;
        if (!paths.isLegacyLayout()) {
            RepositoryPaths bareRepoPaths = RepositoryPaths.forBareRepo(dir);
            isBare = bareRepoPaths.isLegacyLayout();
            if (isBare) {
                paths = bareRepoPaths;
            }
        }

        FileRepository fileRepository;
        try {
            // the repository factory throws IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            fileRepository = createFileRepository(paths.getGitDir(), svnSettings.getFileSystem(), isBare);
        } catch (IOException e) {
            throw CommitWalkException.wrap(e);
        }

        return new GitSvnRepository(paths, monitor, svnSettings, bare, fileRepository, true, false, (GitCommandRunner) null);
    }

    @NotNull
    public static GitSvnRepository wrapRepository(@NotNull Repository repo, @NotNull File path, @Nullable SvnAuthCallback monitor, @NotNull AccessChecker svnSettings, boolean openedHere, boolean sharedRepo, @Nullable GitCommandRunner commandRunner) {
        boolean isBare = repo.isBare();
        RepositoryPaths paths = isBare ? RepositoryPaths.forBareRepo(path) : RepositoryPaths.forWorkTree(path);
        return new GitSvnRepository(paths, monitor, svnSettings, !isWindows(), repo, openedHere, sharedRepo, commandRunner);
    }

    @NotNull
    @SneakyThrows
    public static FileRepository createFileRepository(File gitDir, FS fileSystem, boolean bare) {
        FileRepositoryBuilder builder = new FileRepositoryBuilder();
        builder.setGitDir(gitDir);
        builder.setFS(fileSystem);
        if (bare) {
            builder.setBare();
        }

        GitUtil.addSharedObjectDirs(builder);
        return new FileRepository(builder.setup());
    }

    public static boolean isNotWindows() {
        return !isWindows();
    }

    public static boolean isWindows() {
        return windows;
    }

    @NotNull
    private LineEndingPolicy createEolPolicy(@Nullable String charsetName) {
        LineEndingPolicy policy;
        if ("none".equalsIgnoreCase(charsetName)) {
            policy = LineEndingPolicy.NONE;
            return policy;
        } else {
            policy = new NamedLineEndingPolicy(charsetName);
            return policy;
        }
    }

    @SneakyThrows
    private void ensureInitialized() {
        if (this.gitConfig == null || this.metadata == null || this.eolPolicy == null || this.refMapper == null) {
            try {
                this.gitConfig = new GitConfigAdapter(this.repository.getConfig());
            } catch (ConfigIllegalValueException e) {
                throw new CommitWalkException(e.getMessage(), e);
            }

            this.fileMode = this.svnSettings.readBoolean(this, "core", "filemode", true);
            this.eolPolicy = this.createEolPolicy(this.gitConfig.getPathnameEncoding());
            File configFile = this.gitDir.getSvngitConfigFile();
            this.metadata = new ConfigStore(configFile, this);
            this.metadata.load();
            this.refMapper = this.createRefMapper(this.metadata.getRefMapperName());
            this.remoteConfig = new RemoteRegistry();
            this.remoteConfig.load(this, this.gitConfig, this.metadata);
        }
    }

    @NotNull
    private RefMapper createRefMapper(@Nullable String mapperName) throws CommitWalkException {
        RefMapper mapper;
        if (mapperName == null) {
            mapper = DefaultRefMapper.DEFAULT;
            return mapper;
        } else {
            mapper = DefaultRefMapper.of(mapperName);
            return mapper;
        }
    }

    /**
     * With withResources, it closes unless shared and leaves openedHere untouched. Without it, it
     * closes only when this instance opened the repository, then clears openedHere. Either way,
     * the cached config, metadata, EOL policy and ref mapper are cleared.
     */
    private void closeRepository(boolean withResources) {
        if (withResources) {
            if (!this.sharedRepository) {
                this.repository.close();
            }
        } else if (this.openedHere) {
            this.repository.close();
            this.openedHere = false;
        }

        if (this.gitConfig != null || this.metadata != null || this.eolPolicy != null || this.refMapper != null) {
            this.gitConfig = null;
            this.metadata = null;
            this.eolPolicy = null;
            this.refMapper = null;
        }

        if (this.gitConfig != null || this.metadata != null || this.eolPolicy != null || this.refMapper != null) {
            this.gitConfig = null;
            this.metadata = null;
            this.eolPolicy = null;
            this.refMapper = null;
        }

    }

    @Nullable
    private SvnMergeInfo buildMergeInfoEntry(@NotNull GitObjectId oid) {
        SvnCommitMetadata metadata = this.getRepositoryView().findMetadata(oid);
        if (metadata == null) {
            return null;
        } else {
            LocationEntry entry = this.findRemoteBySelector(metadata);
            if (entry == null) {
                return null;
            } else {
                SvnRemote remote = this.createRemoteContext(entry.getRemote());
                BranchBinding ref = entry.getBinding();
                MergeInfoBuilder builder = new MergeInfoBuilder(remote.getRelativeUrl());
                builder.addRange(ref.getSvnPath(), metadata.getRevision(), metadata.getRevision());
                return builder.build();
            }
        }
    }

    @Nullable
    private BranchBinding matchRemoteLocation(@NotNull RepositoryUrl url, @NotNull SvnRemoteSettings settings) {
        RepositoryUrl svnUrl = settings.getChildUrl();
        if (!PathUtils.isWithin(svnUrl, url)) {
            return null;
        } else {
            String remotePath = svnUrl.getPath();
            String svnPath = url.getPath();
            if (remotePath.startsWith("/")) {
                remotePath = PathUtils.stripLeadingSlash(remotePath);
            }

            if (svnPath.startsWith("/")) {
                svnPath = PathUtils.stripLeadingSlash(svnPath);
            }

            if (!SVNPathUtil.isAncestor(remotePath, svnPath)) {
                return null;
            } else {
                String relativePath = PathUtils.relativize(remotePath, svnPath);
                return settings.getRefSpec().findBinding(relativePath);
            }
        }
    }

    @SneakyThrows
    private void throwUnresolvable(@NotNull Branch reference) {
        throw new CommitWalkException("Cannot resolve " + reference + " for repository at " + this.gitDir.getWorkTree());
    }

    static {
        // sun.jnu.encoding is tried first and file.encoding is the fallback; both are read once at
        // class load.
        String enc = System.getProperty("sun.jnu.encoding");
        if (enc == null) {
            enc = System.getProperty("file.encoding");
        }

        encoding = enc;
        String os = System.getProperty("os.name");
        windows = os != null && StringUtils.toLowerCase(os).indexOf("windows") != -1;
    }
}
