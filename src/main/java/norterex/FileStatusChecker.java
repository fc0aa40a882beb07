/*
 * Decides whether a working-tree file differs from its index entry, and maps index entries to
 * status values for display. A checker comes from open or openOrEmpty and is configured by init
 * from the repository's core filemode, symlinks and trustCTime settings and its autocrlf setting;
 * open calls init itself. getModification first runs a cheap stat comparison (checkChanges, then
 * checkTypeAndMode) that yields a bit set. It returns null when nothing differs, and otherwise
 * hashes content through the ObjectHasher and builds a Modification. A content match after a stat
 * mismatch sets the statInfoOutdated flag, while the static getStatusFlag and getIndexStatus read
 * only the entry and never touch the file system.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.io.IoUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each instance keeps state across calls: the settings from init, the reused statCache and the
 * statInfoOutdated flag. So the results of getIndexEntry and isStatInfoOutdated depend on earlier
 * calls on the same instance.
 */
public class FileStatusChecker {

    /**
     * Records the index file's modification time in nanoseconds for the racy check, using 0 when
     * the index is not a regular file, which makes isRacy false for every entry. init then runs
     * with forceRefresh false, gitCompatibleMode true and inspectEol false, so this checker never
     * splits EOL changes from content changes unless init is called again. An IOException while
     * reading the time becomes OperationFailedException.
     */
    public static FileStatusChecker open(IndexState indexState, GitRepository repository, FileFilters fileFilters, TimestampPrecision timestampPrecision) throws OperationFailedException {
        try {
            final Path indexFilePath = Assertions.assertNotNull(repository.getIndexFilePath());
            final long indexFileTime;
            if (Files.isRegularFile(indexFilePath)) {
                indexFileTime = Files.getLastModifiedTime(indexFilePath).to(TimeUnit.NANOSECONDS);
            } else {
                indexFileTime = 0L;
            }
            final FileStatusChecker checker = new FileStatusChecker(
                    indexFileTime,
                    indexState.getHeadId(),
                    fileFilters,
                    timestampPrecision);
            checker.init(indexState.getTree(), false, true, false, repository);
            return checker;
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Unlike open, this skips init, so indexUpdater, contentFilter and the work-tree settings stay
     * unset until init is called; getModification, addListener, getIndexEntry and newStatCache all
     * rely on them. A missing index file gives -1 here rather than 0. isRacy excludes only 0, so
     * with -1 the racy comparison still runs once the checker is initialized.
     */
    public static FileStatusChecker openOrEmpty(IndexState indexState, GitRepository repository, FileFilters fileFilters, TimestampPrecision timestampPrecision) throws OperationFailedException {
        try {
            final Path indexFilePath = Assertions.assertNotNull(repository.getIndexFilePath());
            final long indexFileTime = Files.exists(indexFilePath) ? Files.getLastModifiedTime(indexFilePath).to(TimeUnit.NANOSECONDS) : -1L;
            final CommitId headId = indexState.getHeadId();
            return new FileStatusChecker(
                    indexFileTime,
                    headId,
                    fileFilters,
                    timestampPrecision);
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * The stage is read only when the entry has an index id, so an entry without one yields null.
     * Each combination of the 2, 4 and 8 bits maps to one flag. Stage 6 (bits 2 and 4, not 8)
     * gives deletedByThem, stage 12 (4 and 8) gives bothAdded, and stage 14 gives bothModified.
     * Stages 0 and 1 set none of the three bits and give null.
     */
    @Nullable
    public static StatusFlag getStatusFlag(@NotNull IndexEntry indexEntry) {
        final CommitId indexId = indexEntry.getIndexId();
        final int stage = indexId != null ? indexEntry.getStage() : 0;
        // The bits are MergeStage bits of the stages present: 2 base, 4 ours, 8 theirs.
        final boolean skipWorkTree = (stage & 2) > 0;
        final boolean intentToAdd = (stage & 4) > 0;
        final boolean unstaged = (stage & 8) > 0;

        if (skipWorkTree) {
            if (intentToAdd) {
                if (unstaged) {
                    return StatusFlag.bothModified;
                } else {
                    return StatusFlag.deletedByThem;
                }

            } else if (unstaged) {
                return StatusFlag.deletedByUs;
            } else {
                return StatusFlag.bothDeleted;
            }
        } else if (intentToAdd) {
            if (unstaged) {
                return StatusFlag.bothAdded;
            } else {
                return StatusFlag.addedByUs;
            }
        } else if (unstaged) {
            return StatusFlag.addedByThem;
        } else {
            return null;
        }
    }

    /**
     * The stage test comes first, so a stage above 1 reports CONFLICT whatever the entry's status
     * is. A status other than modified, added, intentToAdd or removed gives UNCHANGED if the entry
     * has an index or HEAD id, and null when it has neither.
     */
    @Nullable
    public static IndexStatus getIndexStatus(@NotNull IndexEntry indexEntry) {
        final CommitId indexId = indexEntry.getIndexId();
        final int stage = indexId != null ? indexEntry.getStage() : 0;
        final IndexEntryStatus fileStatus = indexEntry.getStatus();

        if (stage > 1) {
            return IndexStatus.CONFLICT;
        } else if (fileStatus == IndexEntryStatus.modified) {
            return IndexStatus.MODIFIED;
        } else if (fileStatus == IndexEntryStatus.added) {
            return IndexStatus.ADDED;
        } else if (fileStatus == IndexEntryStatus.intentToAdd) {
            return IndexStatus.INTENT_TO_ADD;
        } else if (fileStatus == IndexEntryStatus.removed) {
            return IndexStatus.REMOVED;
        } else if (indexId != null || indexEntry.getHeadId() != null) {
            return IndexStatus.UNCHANGED;
        } else {
            return null;
        }
    }

    private static final JdkLogger indexLog = LoggerFactory.getLogger("norterex.status.index");
    private static final JdkLogger indexDumpLog = LoggerFactory.getLogger("norterex.status.index.dump");
    /**
     * Read once at class load. The refresh.forceContentComparison setting is used when present,
     * falling back to statusscanner.force-content-comparison and then to false. When true,
     * getModification hashes content even when the stat check reports no change.
     */
    private static final boolean forceContentComparison = Settings.getBoolean("refresh.forceContentComparison", Settings.getBoolean("statusscanner.force-content-comparison", false));
    /**
     * Used by the ctime rule in checkTypeAndMode. When it is true, a cached ctime of 0 is skipped
     * rather than compared.
     */
    private static final boolean hasFastTimestamps = UiPlatform.hasFastTimestamps();
    /**
     * Value of the refresh.checkAssumeUnchangedFiles option, read once at class load, with the
     * annotation's default of true. When it is false, checkChanges reports assume-valid entries as
     * unchanged without looking at the file.
     */
    static final boolean checkAssumeUnchangedFiles = new @QPropDescB(key = "refresh.checkAssumeUnchangedFiles", def = true, desc = "By default, NorteRex will check whether 'assume-unchanged' files are really unchanged or not. To disable this check, set the option to `false`.") AssumeUnchangedOption().getValue();
    /**
     * A blank or unset setting gives null, which turns all path tracing off. Otherwise isTraced
     * compares it, as a repo path, with each entry's path.
     */
    private static final String traceFilter = StringHelpers.trimToNull(Settings.getString("statusscanner.trace", ""));

    static {
        // Logged once per class load, so forced hashing is visible in the log.
        if (forceContentComparison) {
            indexLog.warn("Content comparison is forced!");
        }
    }

    /**
     * Holds the FileFilters given to the constructor despite its name. It is passed to
     * checkChanges for submodule lookups and to the dump helper.
     */
    private final FileFilters repository;
    @NotNull
    private final TimestampPrecision timestampPrecision;
    /**
     * Index file modification time in nanoseconds, or the 0 or -1 sentinel set by the factory
     * methods; isRacy compares it with each entry's mtime.
     */
    private final long indexFileTime;
    /**
     * HEAD commit id taken from the IndexState and returned by getIndexId. Inside getModification
     * a local of the same name, holding the entry's own index id, shadows it.
     */
    private final CommitId indexId;
    private boolean forceRefresh;
    GitRepository workTreeEntry;
    private boolean gitCompatibleMode;
    private boolean inspectEol;
    private boolean fileModeSupported;
    private boolean symlinksSupported;
    private boolean trustCTime;
    private Path workTreePath;
    private ObjectHasher contentFilter;
    /**
     * A shared collector that getIndexEntry refills on every call. newStatCache uses a fresh
     * collector instead, so later lookups don't overwrite the result it returns.
     */
    private final IndexEntryCollector statCache = new IndexEntryCollector();
    private IndexTree indexUpdater;
    /**
     * Set when getModification finds that stat data differed but the content hash matched the
     * index. It is never reset on this instance.
     */
    private boolean statInfoOutdated;

    private FileStatusChecker(long indexFileTime, @Nullable CommitId indexId, FileFilters fileFilters, @NotNull TimestampPrecision timestampPrecision) {
        this.indexFileTime = indexFileTime;
        this.indexId = indexId;
        this.repository = fileFilters;
        this.timestampPrecision = timestampPrecision;
    }

    @Nullable
    public CommitId getIndexId() {
        return indexId;
    }

    /**
     * Must run before any method that uses indexUpdater, contentFilter or workTreePath, and it
     * asserts that the repository is not bare. The filemode, symlinks and trustCTime settings
     * default to true when unset. The ObjectHasher is created with the repository's autocrlf
     * setting and does every content hash this checker computes.
     */
    public void init(IndexTree indexTree, boolean forceRefresh, boolean gitCompatibleMode, boolean inspectEol, GitRepository repository) {
        Assertions.assertTrue(!repository.isBare());
        this.forceRefresh = forceRefresh;
        this.workTreeEntry = repository;
        this.workTreePath = Assertions.assertNotNull(repository.getWorkTreePath());
        this.fileModeSupported = LocalGitRepository.getBooleanConfig(repository, "core", "filemode", true);
        this.symlinksSupported = LocalGitRepository.getBooleanConfig(repository, "core", "symlinks", true);
        this.trustCTime = LocalGitRepository.getBooleanConfig(repository, "core", "trustCTime", true);
        this.contentFilter = new ObjectHasher(repository, LocalGitRepository.isAutoCrlf(repository));
        this.gitCompatibleMode = gitCompatibleMode;
        this.inspectEol = inspectEol;
        this.indexUpdater = indexTree;
    }

    /**
     * The visitor is run over the index tree at once through indexUpdater.visit, not stored for
     * later calls.
     */
    public void addListener(IndexEntryVisitor nodeVisitor) {
        indexUpdater.visit(nodeVisitor);
    }

    /**
     * Returns null for entries without an index id and for entries the stat check finds unchanged.
     * Otherwise it returns a Modification that carries content, EOL, mode and type changes and
     * whether the file equals HEAD. An IOException from hashing becomes OperationFailedException.
     */
    @Nullable
    public Modification getModification(@NotNull IndexEntry indexEntry, @NotNull FileStat fileStat, ProgressReporter progressReporter) throws OperationFailedException {
        if (isTraced(indexEntry.getPath())) {
            indexLog.info(indexEntry.getPath() + ": get modifications (autocrlf=" + contentFilter.isConvertEol() + ";inspectEol=" + this.inspectEol + ";gitCompatibleMode=" + gitCompatibleMode + ";fileModeSupported=" + this.fileModeSupported + ";symlinksSupported=" + this.symlinksSupported + ";trustCTime=" + trustCTime + ")");
        }

        try {
            final CommitId indexId = indexEntry.getIndexId();
            if (indexId == null) {
                if (isTraced(indexEntry.getPath())) {
                    indexLog.info(indexEntry.getPath() + ": indexId=null");
                }

                return null;
            }

            final int changes
                    = checkChanges(
                    indexEntry,
                    fileStat,
                    fileModeSupported,
                    symlinksSupported,
                    trustCTime,
                    indexFileTime,
                    contentFilter,
                    progressReporter,
                    workTreePath,
                    repository,
                    timestampPrecision);
            // A non-zero result can come from the mtime (1) or ctime (2) bits alone. Those still
            // reach the content hash below, which decides whether the file really changed.
            if (changes == 0 && !forceContentComparison) { // Slow check is not required
                if (isTraced(indexEntry.getPath())) {
                    indexLog.info(indexEntry.getPath() + ": unchanged");
                }
                return null;
            }

            // True only for entries staged as modified whose working-tree file matches the HEAD
            // blob and HEAD mode. The short-circuit skips hashing against HEAD for every other
            // entry.
            final boolean upToHead = indexEntry.getHeadId() != null && indexEntry.getStatus() == IndexEntryStatus.modified && resolveModification(indexEntry, fileStat, fileModeSupported, symlinksSupported, contentFilter, indexEntry.getPath(), progressReporter) == ModificationResult.FALSE;
            if (isTraced(indexEntry.getPath())) {
                indexLog.info(indexEntry.getPath() + ": equalHead=" + upToHead);
            }

            // Slow check is required

            // change bits: 0x20 data, 0x08 mode, 0x40 type
            final boolean dataChanged = (changes & 0x20) != 0;
            final boolean fileModeChanged = (changes & 8) != 0;
            final boolean fileTypeChanged = (changes & 0x40) != 0;

            if (isTraced(indexEntry.getPath())) {
                indexLog.info(indexEntry.getPath() + ": dataChanged=" + dataChanged);
                indexLog.info(indexEntry.getPath() + ": modeChanged=" + fileModeChanged);
                indexLog.info(indexEntry.getPath() + ": typeChanged=" + fileTypeChanged);
            }

            // A type bit is reported at once as modified content plus a type change, without
            // hashing the file. Intent-to-add entries always arrive here, because checkChanges
            // gives them the type bit.
            if (fileTypeChanged) {
                return buildModification(ModificationResult.TRUE, true, false, fileModeChanged, true, upToHead, indexEntry.getPath());
            }

            // For a submodule the data bit means its checked-out HEAD differs from the recorded
            // commit. There is no blob to hash, so content is marked as modified directly.
            if (dataChanged && indexEntry.getFileMode() == GitFileMode.GITLINK) {
                if (isTraced(indexEntry.getPath())) {
                    indexLog.info(indexEntry.getPath() + ": dataChanged, GITLINK");
                }
                return buildModification(ModificationResult.TRUE, true, false, false, false, upToHead, indexEntry.getPath());
            }

            // In git-compatible mode a data bit on an entry of non-zero size is reported as
            // modified below even when the hash matches. Entries of size 0 keep the hash result.
            final boolean modifiedForced = dataChanged && indexEntry.getSize() != 0 && gitCompatibleMode;

            // Hashes the working-tree file, or the symlink target, and compares the result with
            // the index blob id; directories and other types give FALSE.
            final ModificationResult modification = checkContent(fileStat, indexId, contentFilter, fileStat.getType(), indexEntry.getPath(), progressReporter);

            final boolean regularFile = isRegularFile(Assertions.assertNotNull(indexEntry.getFileMode()));
            // binaryFile is true only when the content source's EOL mode is exactly FALSE; an
            // unknown mode counts as not binary.
            final boolean binaryFile = TriState.FALSE.equals(fileStat.getContentSource().getEolMode());

            // modeModified is the mode bit or isTypeChanged's verdict against the index mode. For
            // index modes other than regular files and symlinks, isTypeChanged is a plain mode
            // comparison.
            final boolean modeModified = fileModeChanged
                    || isTypeChanged(
                    fileStat,
                    indexEntry.getFileMode(),
                    fileModeSupported,
                    symlinksSupported);

            if (isTraced(indexEntry.getPath())) {
                indexLog.info(indexEntry.getPath() + ": modifiedForced=" + modifiedForced);
                indexLog.info(indexEntry.getPath() + ": modification=" + modification);
                indexLog.info(indexEntry.getPath() + ": regularFile=" + regularFile);
                indexLog.info(indexEntry.getPath() + ": binary=" + binaryFile);
                indexLog.info(indexEntry.getPath() + ": modeModified=" + modeModified);
            }

            // Content equal to the index, or a non-regular entry, takes this branch. TRUE or
            // INACCESSIBLE on a regular file takes the else branch, which differs only in the
            // optional dump.
            if (modification == ModificationResult.FALSE || !regularFile) {
                if (modification == ModificationResult.FALSE) {
                    // Stat data said the file changed, but its hash matched, so the stat data
                    // cached for this entry no longer describes the file; callers read this
                    // through isStatInfoOutdated.
                    statInfoOutdated = true;

                    if (isTraced(indexEntry.getPath())) {
                        indexLog.info(indexEntry.getPath() + ": statInformationOutdated");
                    }
                }

                final ModificationResult visibleModification;
                // INACCESSIBLE is kept as it is, so the result still carries the unreadable flag
                // rather than a forced modification.
                if (modifiedForced && modification != ModificationResult.INACCESSIBLE) {
                    visibleModification = ModificationResult.TRUE;
                } else {
                    visibleModification = modification;
                }

                if (isTraced(indexEntry.getPath())) {
                    indexLog.info(indexEntry.getPath() + ": modification=" + visibleModification);
                }

                return createModification(visibleModification, modeModified, upToHead, fileStat, indexId, binaryFile, regularFile, progressReporter, indexEntry.getPath());
            } else {
                // The dump reads the index blob and the file a second time, so it runs only for
                // the traced path and only when the dump logger is enabled.
                if (isTraced(indexEntry.getPath()) && indexDumpLog.isInfoEnabled()) {
                    dumpIndexAndWorkTree(workTreePath, repository, indexId, indexEntry.getPath(), fileStat);
                }

                return createModification(modification, modeModified, upToHead, fileStat, indexId, binaryFile, regularFile, progressReporter, indexEntry.getPath());
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /**
     * Stays true once any getModification call on this instance has found stale stat data.
     */
    public boolean isStatInfoOutdated() {
        return statInfoOutdated;
    }

    /**
     * Fills a new collector for repoPath, so the result is independent of statCache and of later
     * lookups.
     */
    @NotNull
    IndexEntryCollector newStatCache(@NotNull RepoPath repoPath) {
        final IndexEntryCollector collector = new IndexEntryCollector();

        updateCache(repoPath, collector);

        return collector;
    }

    @Nullable
    IndexEntry getIndexEntry(@NotNull RepoPath path, boolean includeStaged) {
        updateCache(path, statCache);
        return statCache.findEntry(includeStaged);
    }

    @NotNull
    ObjectHasher getContentFilter() {
        return contentFilter;
    }

    private void updateCache(@NotNull RepoPath repoPath, @NotNull IndexEntryCollector inputStat) {
        // The forceRefresh value from init is passed to the index tree on every collect.
        indexUpdater.collect(repoPath, forceRefresh, inputStat);
    }

    /**
     * Only a TRUE result with inspectEol on is split into content and EOL parts. In every other
     * case content counts as modified exactly when the result is not FALSE, so INACCESSIBLE also
     * counts as modified content.
     */
    @Nullable
    private Modification createModification(ModificationResult modification, boolean fileModeModified, boolean upToHead, FileStat fileStat, CommitId indexId, boolean binaryFile, boolean contentAvailable, ProgressReporter progressReporter, RepoPath path) throws OperationFailedException {
        if (modification == ModificationResult.TRUE && inspectEol) {
            boolean modifiedContent = false;
            boolean modifiedEol = false;
            // A missing file leaves both the content and EOL flags false while the result itself
            // stays modified.
            if (!fileStat.exists()) {
                if (isTraced(path)) {
                    indexLog.info(path + ": createModification: no file");
                }
            } else if (binaryFile || !contentAvailable) {
                if (isTraced(path)) {
                    indexLog.info(path + ": createModification: binary=" + binaryFile + ", regularFile=" + contentAvailable);
                }
                modifiedContent = true;
            } else {
                try {
                    final ContentReader reader = fileStat.getContentSource().createReader(isTraced(path) ? indexLog : null);
                    // Without a reader nothing can be hashed, so content is reported as modified
                    // and EOL as unchanged.
                    if (reader == null) {
                        indexLog.warn("No reader for " + fileStat.getFile());
                        return buildModification(modification, true, false, fileModeModified, false, upToHead, path);
                    }

                    // Two comparisons are made. The file's hash as read, against the index id,
                    // sets modifiedEol. Both sides hashed through the StreamHashSource wrapper set
                    // modifiedContent. So a file that equals the index after that wrapping but not
                    // before is reported with modifiedEol only.
                    final CommitId wtId = contentFilter.hashStream(reader, progressReporter);
                    final CommitId wtCanonicalId = contentFilter.hashStream(new StreamHashSource(reader), progressReporter);
                    final CommitId indexCanonicalId = indexId != null ?
                            contentFilter.hashStream(new StreamHashSource(new IndexStreamSource(this, indexId)), progressReporter) :
                            null;
                    if (isTraced(path)) {
                        indexLog.info(path + ": createModification: wtCanonicalId=" +
                                (wtCanonicalId != null ? wtCanonicalId.toHexString() : "<null>") +
                                ", indexCanonicalId=" +
                                (indexCanonicalId != null ? indexCanonicalId.toHexString() : "<null>"));
                    }
                    modifiedContent = !Objects.equals(wtCanonicalId, indexCanonicalId);
                    if (isTraced(path)) {
                        indexLog.info(path + ": createModification: wtId=" +
                                (wtId != null ? wtId.toHexString() : "<null>") +
                                ", indexId=" +
                                indexId.toHexString());
                    }
                    modifiedEol = !Objects.equals(wtId, indexId);
                } catch (IOException e) {
                    // A read failure while hashing turns the result into INACCESSIBLE, with both
                    // content and EOL flags left false.
                    modification = ModificationResult.INACCESSIBLE;
                }
            }
            return buildModification(modification, modifiedContent, modifiedEol, fileModeModified, false, upToHead, path);
        }

        if (isTraced(path)) {
            indexLog.info(path + ": createModification: modification=" + modification + ", inspectEol=" + inspectEol);
        }
        return buildModification(modification, modification != ModificationResult.FALSE, false, fileModeModified, false, upToHead, path);
    }

    @Nullable
    private static Modification buildModification(ModificationResult modification, boolean modifiedContent, boolean modifiedEol, boolean fileModeModified, boolean fileTypeModified, boolean upToHead, RepoPath path) {
        if (isTraced(path)) {
            indexLog.info(path + ": getModification: modification=" + modification + ", modifiedContent=" + modifiedContent + ", modifiedEol=" + modifiedEol + ", fileMode=" + fileModeModified + ", fileType=" + fileTypeModified + ", equalHead=" + upToHead);
        }

        return Modification.create(
                modification != ModificationResult.FALSE,
                modifiedContent,
                modifiedEol,
                fileModeModified,
                fileTypeModified,
                upToHead,
                modification == ModificationResult.INACCESSIBLE);
    }

    /**
     * Compares the working tree with HEAD instead of the index. A type change against the HEAD
     * mode gives TRUE without hashing; otherwise the content is hashed against the HEAD id.
     * getModification checks the HEAD id for null before calling this.
     */
    private static ModificationResult resolveModification(IndexEntry indexEntry, FileStat stat, boolean fileModeSupported, boolean symlinksSupported, ObjectHasher contentFilter, RepoPath path, ProgressReporter progressReporter) throws IOException, OperationFailedException {
        final GitFileMode fileMode = Assertions.assertNotNull(indexEntry.getHeadFileMode());
        final FileType fileType = stat.getType();
        if (isTypeChanged(stat, fileMode, fileModeSupported, symlinksSupported)) {
            return ModificationResult.TRUE;
        }

        return checkContent(stat, Assertions.assertNotNull(indexEntry.getHeadId()), contentFilter, fileType, path, progressReporter);
    }

    /**
     * Returns TRUE when the hash differs from indexId, FALSE when it matches, and INACCESSIBLE
     * when hashing throws IOException. Types other than file and symlink, and symlinks whose
     * target reads as null, give FALSE without hashing.
     */
    private static ModificationResult checkContent(FileStat stat, CommitId indexId, ObjectHasher hasher, FileType fileType, RepoPath path, ProgressReporter progressReporter) throws IOException, OperationFailedException {
        final CommitId id;

        if (indexLog.isDebugEnabled()) {
            indexLog.debug("Checking content for " + stat.getFile());
        }

        final ContentSource source = stat.getContentSource();
        if (isTraced(path)) {
            indexLog.info(path + ": content check (text=" + source.getEolMode() + ";deflateIdent=" + source.isFiltered() + ")");
        }

        try {
            if (fileType == FileType.FILE) {
                // The expected id is passed to hashSource, and the returned id is still compared
                // with it below.
                id = hasher.hashSource(source, indexId, progressReporter, isTraced(path) ? indexLog : null);
            } else if (fileType == FileType.SYMLINK) {
                final String link = stat.getSymlinkTarget();
                if (link == null) {
                    return ModificationResult.FALSE;
                }
                final String fixedLink;
                // On Windows, backslashes in the target become forward slashes before hashing, so
                // a target read as a\b hashes the same as a/b.
                if (UiPlatform.isWindows()) {
                    fixedLink = link.replace('\\', '/');
                } else {
                    fixedLink = link;
                }

                // The symlink's hash input is the target path's UTF-8 bytes, not the content of
                // the file it points to.
                final byte[] linkBytes = fixedLink.getBytes(StandardCharsets.UTF_8);

                id = hasher.hashStream(new ByteArraySource(linkBytes), progressReporter);

            } else {
                return ModificationResult.FALSE;
            }
        } catch (IOException e) {
            if (indexLog.isDebugEnabled()) {
                indexLog.debug(stat.getFile() + "' content is inaccessible");
            }
            return ModificationResult.INACCESSIBLE;
        }

        final boolean differs = !Objects.equals(id, indexId);
        if (differs && indexLog.isDebugEnabled()) {
            indexLog.debug(stat.getFile() + "' differs in content; new: " + id + ", old: " + indexId);
        }

        return differs ? ModificationResult.TRUE : ModificationResult.FALSE;
    }

    /**
     * Writes the prefix and the stream's bytes in hex as one dump-log line; the stream is not
     * closed here.
     */
    private static void dumpStream(String prefix, InputStream in) throws IOException {
        final StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(" ");

        StringHelpers.streamToHex(in, sb);

        indexDumpLog.info(sb.toString());
    }

    /**
     * Logs three views of one path: the index blob, the raw working-tree file, and the output of
     * the content source's reader. A second repository is opened on the work-tree root just for
     * the blob read and is closed by try-with-resources.
     */
    private static void dumpIndexAndWorkTree(Path rootFile, FileFilters fileFilters, CommitId indexId, RepoPath fileName, FileStat stat) {
        try (GitRepository gitRepository = GitRepository.open2(rootFile, null, fileFilters)) {
            GitRepository.readBlob(
                    gitRepository,
                    indexId,
                    in -> {
                        final byte[] data = IoUtils.readAllBytes(in);

                        dumpStream("Index (blob)        : ", new ByteArrayInputStream(data));
                        indexDumpLog.info("                       " + StringHelpers.percentEncode(data));

                        final Path file = RepoPath.resolveIn(rootFile, fileName);
                        // A path that is missing, or is not a regular file, is logged as missing
                        // instead of being read.
                        if (Files.isRegularFile(file)) {
                            try (InputStream inFile = Files.newInputStream(file)) {
                                dumpStream("Working tree        : ", inFile);
                            }
                        } else {
                            indexDumpLog.info("Working tree: <missing>");
                        }

                        // The reader is asserted non-null, and its read callback copies all bytes
                        // so they can be logged in hex and percent-encoded.
                        final byte[] selectedData = (byte[]) Assertions.assertNotNull(
                                stat.getContentSource().createReader(
                                        isTraced(fileName) ? indexLog : null))
                                .read(in2 -> {
                                    ByteArrayOutputStream selectedData2 = new ByteArrayOutputStream();
                                    IoUtils.copy(in2, selectedData2);
                                    return selectedData2.toByteArray();
                                });

                        dumpStream("Working tree (clean): ", new ByteArrayInputStream(selectedData));
                        indexDumpLog.info("                       " + StringHelpers.percentEncode(selectedData));
                        return null;
                    });
        }
    }

    /**
     * For a regular index entry, a non-regular file counts only when the filemode setting is on.
     * For a symlink entry, a regular file in its place counts only when the symlinks setting is
     * on, while any other kind always counts. Other index modes compare the derived mode directly.
     */
    private static boolean isTypeChanged(FileStat fileStat, @NotNull GitFileMode indexFileMode, boolean fileModeSupported, boolean symlinksSupported) {
        final GitFileMode fileMode = getFileMode(fileStat);
        if (isRegularFile(indexFileMode)) {
            return !isRegularFile(fileMode) && fileModeSupported;
        } else if (indexFileMode == GitFileMode.SYMLINK) {
            return fileMode != GitFileMode.SYMLINK && (symlinksSupported || !isRegularFile(fileMode));
        } else {
            return fileMode != indexFileMode;
        }
    }

    /**
     * Returns a bit set of 1 mtime, 2 ctime, 8 mode, 0x20 data and 0x40 type, where 0 means
     * unchanged. Assume-valid entries short-circuit to 0 only when the assume-unchanged check is
     * turned off.
     */
    private static int checkChanges(IndexEntry indexEntry, FileStat fileStat, boolean fileModeSupported, boolean symlinksSupported, boolean trustCTime, long indexFileTime, ObjectHasher contentFilter, ProgressReporter progressReporter, Path rootFile, FileFilters fileFilters, TimestampPrecision timestampPrecision) throws IOException, OperationFailedException {
        final RepoPath path = indexEntry.getPath();
        if (indexEntry.isAssumeValid() && !checkAssumeUnchangedFiles) {
            if (isTraced(path)) {
                indexLog.info(path + ": assume valid");
            }
            return 0;
        }

        // Intent-to-add entries skip the stat checks and get the type, mode and data bits, so
        // getModification takes its type-changed path.
        if (indexEntry.getStatus() == IndexEntryStatus.intentToAdd) {
            if (isTraced(path)) {
                indexLog.info(path + ": intent to add");
            }
            // type, mode and data changed
            return 0x40 | 8 | 0x20;
        }

        int result = checkTypeAndMode(indexEntry, fileStat, trustCTime, fileModeSupported, symlinksSupported, rootFile, fileFilters, timestampPrecision);

        if (result != 0 && isTraced(path)) {
            indexLog.info(path + ": changed=" + result);
        }

        // A racy entry has an mtime no earlier than the index file's time at the chosen precision,
        // so a later write in the same tick could leave size and time unchanged; hashing settles
        // it. An INACCESSIBLE result also sets the data bit.
        if (result == 0 && isRacy(indexEntry, indexFileTime, timestampPrecision)) {
            if (isTraced(path)) {
                indexLog.info(path + ": racy");
            }
            if (checkContent(fileStat, Assertions.assertNotNull(indexEntry.getIndexId()), contentFilter, fileStat.getType(), path, progressReporter) != ModificationResult.FALSE) {
                result |= 0x20;
                if (isTraced(path)) {
                    indexLog.info(path + ": DATA_CHANGED, content changed; indexId=" + indexEntry.getIndexId());
                }
            }
        }

        return result;
    }

    /**
     * Compares the derived working-tree mode, the times and the size with the index entry. For
     * example, a REGULAR_FILE entry whose file is now executable, with filemode on, gets bit 8
     * plus any time or size bits.
     */
    private static int checkTypeAndMode(IndexEntry indexEntry, FileStat fileStat, boolean trustCTime, boolean fileModeSupported, boolean symlinksSupported, Path rootFile, FileFilters fileFilters, TimestampPrecision timestampPrecision) {
        int result = 0;

        final GitFileMode currentFileMode = getFileMode(fileStat);
        final GitFileMode indexFileMode = indexEntry.getFileMode();

        final RepoPath path = indexEntry.getPath();
        if (isRegularFile(indexFileMode)) {
            // ok, file is regular
            if (!isRegularFile(currentFileMode)) {
                // we expect non-regular file at this path, type has changed
                if (isTraced(path)) {
                    indexLog.info(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexFileMode + ";canonicalWorkingTreeFileMode=" + currentFileMode + ";indexFileMode=" + indexEntry.getFileMode() + ";workingTreeFileMode=" + getFileMode(fileStat) + ";fileModeSupported=" + fileModeSupported);
                }
                result |= 0x40;
            }

            // With filemode off a mode difference is ignored. With it on, a non-regular file gets
            // both the type bit and this mode bit, because the derived modes also differ.
            if (fileModeSupported && indexFileMode != currentFileMode) {
                if (isTraced(path)) {
                    indexLog.info(path + ": MODE_CHANGED, canonicalIndexFileMode=" + indexFileMode + ";canonicalWorkingTreeFileMode=" + currentFileMode + ";indexFileMode=" + indexEntry.getFileMode() + ";workingTreeFileMode=" + getFileMode(fileStat) + ";fileModeSupported=" + fileModeSupported);
                }
                // we expect file with other mode, mode has changed
                result |= 8;
            }
        } else if (indexFileMode == GitFileMode.SYMLINK) {
            if (currentFileMode != GitFileMode.SYMLINK && (symlinksSupported || !isRegularFile(currentFileMode))) {
                // we expect symlink here, but it's not symlink
                if (isTraced(path)) {
                    indexLog.info(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexFileMode + ";canonicalWorkingTreeFileMode=" + currentFileMode + ";indexFileMode=" + indexEntry.getFileMode() + ";workingTreeFileMode=" + getFileMode(fileStat) + ";fileModeSupported=" + fileModeSupported);
                }
                result |= 0x40;
            }
        } else if (indexFileMode == GitFileMode.GITLINK) {
            // A submodule is expected as a directory. When it is one, its checked-out HEAD is
            // compared with the recorded commit instead of checking times or size.
            if (currentFileMode != GitFileMode.TREE) {
                if (isTraced(path)) {
                    indexLog.info(path + ": TYPE_CHANGED, canonicalIndexFileMode=" + indexFileMode + ";canonicalWorkingTreeFileMode=" + currentFileMode + ";indexFileMode=" + indexEntry.getFileMode() + ";workingTreeFileMode=" + getFileMode(fileStat) + ";fileModeSupported=" + fileModeSupported);
                }

                // we expect submodule(dir) here, but it's not
                result |= 0x40;
            } else {
                final Path subModulePath = RepoPath.resolveIn(rootFile, path);
                if (!matchesIndex(subModulePath, indexEntry.getIndexId(), fileFilters)) {
                    if (isTraced(path)) {
                        indexLog.info(path + ": DATA_CHANGED, GITLINK not equal");
                    }
                    result |= 0x20;
                }
            }

            // gitlinks skip the timestamp and size checks below
            return result;
        }

        // Every index mode except gitlink reaches these time and size checks, including modes that
        // are neither files nor symlinks.
        final long fileModifiedTime = fileStat.getModifiedNanos();
        final long cacheModifiedTime = indexEntry.getModifiedNanos();

        if (!isSameTime(fileModifiedTime, cacheModifiedTime, timestampPrecision)) {
            if (isTraced(path)) {
                indexLog.info(path + ": MTIME_CHANGED, fileTime=" + fileModifiedTime + ", cacheTime=" + cacheModifiedTime
                        + ", timestampPrecision=" + timestampPrecision);
            }
            result |= 1;
        }

        final long fileChangedTime = fileStat.getChangedNanos();
        final long cacheChangedTime = indexEntry.getChangedNanos();

        // ctime is compared only when trustCTime is on and the file system reported a value, -1
        // meaning none. On platforms with fast timestamps, a cached ctime of 0 is skipped.
        if (trustCTime && fileChangedTime != -1L && (cacheChangedTime != 0 || !hasFastTimestamps)) {
            if (!isSameTime(fileChangedTime, cacheChangedTime, timestampPrecision)) {
                if (isTraced(path)) {
                    indexLog.info(path + ": CTIME_CHANGED, fileTime=" + fileChangedTime + ", cacheTime=" + cacheChangedTime
                            + ", timestampPrecision=" + timestampPrecision);
                }
                result |= 2;
            }
        }

        // Example of the Windows symlink case below: an index size of 12, a stat size of 0 and a
        // 12-character target make fileSize 12, so no data bit is set. With a 10-character target,
        // fileSize becomes 4096 and matches only an index size of 4096.
        int indexSize = indexEntry.getSize();
        int fileSize = (int) fileStat.getSize();

        // special handling for symlinks on windows platforms
        if (indexSize != fileSize && fileStat.getType() == FileType.SYMLINK && UiPlatform.isWindows()) {
            final String symlink = fileStat.getSymlinkTarget();
            if (symlink != null) {
                fileSize = symlink.length();
            }
            if (indexSize != fileSize) {
                if (isTraced(path)) {
                    indexLog.info(path + ": " + "SYMLINK");
                }
                fileSize = 4096;
            }
        }

        if (indexSize != fileSize) {
            if (isTraced(path)) {
                indexLog.info(path + ": DATA_CHANGED, fileSize=" + fileStat.getSize() + ", indexSize=" + indexSize);
            }
            result |= 0x20;
        } else if (indexSize == 0) {
            // Equal sizes of 0 still require the index id to be the empty blob. A zero size
            // recorded for any other blob sets the data bit, so the content gets hashed.
            if (!GitRepository.EMPTY_BLOB.equals(indexEntry.getIndexId())) {
                if (isTraced(path)) {
                    indexLog.info(path + ": DATA_CHANGED (indexSize=0), fileSize=" + fileStat.getSize());
                }
                result |= 0x20;
            }
        }

        if (isTraced(path)) {
            indexLog.info(path +
                    ": fileSize=" + fileSize +
                    ", indexSize=" + indexSize +
                    ", contentModifiedNanos=" + fileModifiedTime +
                    ", indexModifiedNanos=" + cacheModifiedTime +
                    ", contentChangedNanos=" + fileChangedTime +
                    ", indexChangedNanos=" + cacheChangedTime);
        }

        return result;
    }

    /**
     * Anything that is neither a directory nor a symlink maps to a file mode, which the executable
     * flag picks.
     */
    private static GitFileMode getFileMode(FileStat fileStat) {
        final FileType fileType = fileStat.getType();
        if (fileType == FileType.DIR) {
            return GitFileMode.TREE;
        } else if (fileType == FileType.SYMLINK) {
            return GitFileMode.SYMLINK;
        } else if (fileStat.isExecutable()) {
            return GitFileMode.EXECUTABLE_FILE;
        } else {
            return GitFileMode.REGULAR_FILE;
        }
    }

    /**
     * True only if the submodule's HEAD resolves and equals the recorded id. A failure to open the
     * repository or resolve HEAD counts as a mismatch, so the entry is reported as changed.
     */
    private static boolean matchesIndex(Path repoPath, CommitId indexId, FileFilters fileFilters) {
        try {
            // This never-taken throw lets the catch of OperationFailedException compile when the resource
            // block declares none.
            if (false) {
                throw (OperationFailedException) null;
            }
            try (GitRepository gitRepository = GitRepository.open2(repoPath, null, fileFilters)) {
                final CommitId headId = gitRepository.resolveHeadCommit();

                return headId != null && Objects.equals(headId, indexId);
            }
        } catch (OperationFailedException e) {
            return false;
        }
    }

    /**
     * Example at millis: 1500200000 ns and 1500900000 ns both become 1500 and count as equal,
     * while at nanos they differ.
     */
    private static boolean isSameTime(long timeA, long timeB, TimestampPrecision timestampPrecision) {
        return toPrecision(timeA, timestampPrecision) == toPrecision(timeB, timestampPrecision);
    }

    /**
     * Uses integer division, which truncates toward zero; an unknown precision throws
     * WrappedException.
     */
    private static long toPrecision(long time, TimestampPrecision timestampPrecision) {
        if (timestampPrecision == TimestampPrecision.nanos) {
            return time;
        } else if (timestampPrecision == TimestampPrecision.micros) {
            return time / (1000);
        } else if (timestampPrecision == TimestampPrecision.millis) {
            return time / (1000 * 1000);
        } else if (timestampPrecision == TimestampPrecision.seconds) {
            return time / (1000 * 1000 * 1000);
        } else {
            throw new WrappedException();
        }
    }

    /**
     * True when the index file's time is no later than the entry's mtime at the chosen precision.
     * Example at seconds: an index written at 100.2 s and a file mtime of 100.7 s both become 100,
     * so the entry is racy. Gitlinks and an index time of 0 are never racy.
     */
    private static boolean isRacy(IndexEntry indexEntry, long indexFileModifiedTime, TimestampPrecision timestampPrecision) {
        return indexEntry.getFileMode() != GitFileMode.GITLINK
                && indexFileModifiedTime != 0L
                && toPrecision(indexFileModifiedTime, timestampPrecision) <= toPrecision(indexEntry.getModifiedNanos(), timestampPrecision);
    }

    private static boolean isRegularFile(GitFileMode mode) {
        // Executable and non-executable files both count as regular, so a change between them is a
        // mode change, not a type change.
        return mode == GitFileMode.REGULAR_FILE || mode == GitFileMode.EXECUTABLE_FILE;
    }

    private static boolean isTraced(RepoPath path) {
        // traceFilter is parsed on every call, and only the one path exactly equal to it is
        // traced.
        if (traceFilter == null) {
            return false;
        }

        return RepoPath.fromAbsolute(traceFilter).equals(path);
    }


}
