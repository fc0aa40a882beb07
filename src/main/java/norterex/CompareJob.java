/*
 * Runs one comparison per pair of revision sides. For each pair it builds a left and a right
 * SideContent and hands them, with a title, to the CompareHandler. It then returns a Result that
 * replays every non-null handler result on a parent later. Index, HEAD and commit sides are
 * written by writeRevision to a path from createTempPath. Working-tree sides point at the file on
 * disk, and a missing side gets an unwritten path named after the other side's file. One
 * RepositoryClientEnvironment is opened per execute and shared by every side of every pair, while
 * the static exportRevision lets other jobs export a single revision through the same
 * writeRevision path.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.miratra.common.io.IoUtils;
import com.miratra.common.io.LineSeparator;
import com.miratra.q.io.LineSeparators;
import com.miratra.common.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scheduled operation whose execute walks pairs in list order; each element's left and right are
 * RevisionSide objects or null, and at most one of them may be null.
 */
public final class CompareJob extends AbstractContextOperation {
    /**
     * Raw list; each element is cast to CachedEditState in execute, so any other element type
     * fails there with ClassCastException.
     */
    private final List pairs;
    private final CompareHandler repository;
    private final RootedRepository workingDir;
    private final boolean showInEditor;
    private final ClientEnvironmentFactory environmentFactory;
    /**
     * Only its date format is used, read once per execute and shared by all pairs.
     */
    private final PathFactory pathFactory;

    /**
     * Same as the full overload with setLastUpdateTime true.
     */
    public static Path exportRevision(RepoPath filePath, TreeRef treeish, boolean isCompareHead, RepositoryClientEnvironment environment, @Nullable DateFormat df, boolean escapeBrokenUnicode) throws OperationFailedException {
        return exportRevision(filePath, treeish, isCompareHead, environment, df, escapeBrokenUnicode, true);
    }

    /**
     * TreeRef.INDEX and TreeRef.HEAD are matched by identity to the shared RevisionKind constants,
     * and any other TreeRef becomes a commit kind built from its commit id. isCompareHead becomes
     * the side's local flag, which decides in writeRevision whether a file absent from the tree
     * fails or yields an unwritten path.
     */
    public static Path exportRevision(RepoPath filePath, TreeRef treeish, boolean isCompareHead, RepositoryClientEnvironment environment, @Nullable DateFormat df, boolean escapeBrokenUnicode, boolean setLastUpdateTime) throws OperationFailedException {
        RevisionKind kind;
        if (treeish == TreeRef.INDEX) {
            kind = RevisionKind.INDEX;
        } else if (treeish == TreeRef.HEAD) {
            kind = RevisionKind.HEAD;
        } else {
            kind = RevisionKind.fromRevision(treeish.getCommitId());
        }

        RevisionSide state = new RevisionSide(kind, filePath, isCompareHead);
        return writeRevision(state, environment, df, escapeBrokenUnicode, setLastUpdateTime);
    }

    public CompareJob(@NotNull List pairs, CompareHandler repository, RootedRepository workingDir, boolean showInEditor, ClientEnvironmentFactory environmentFactory, @NotNull PathFactory pathFactory, @NotNull RepoSettings context) {
        super(context);
        this.pairs = pairs;
        this.repository = repository;
        this.workingDir = workingDir;
        this.showInEditor = showInEditor;
        this.environmentFactory = environmentFactory;
        this.pathFactory = pathFactory;
    }

    @Override
    protected Result execute(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor, @NotNull DialogParent context) throws OperationFailedException {
        DateFormat df = this.pathFactory.getDateFormat();

        // The environment is closed when execute returns or throws; the returned Result only
        // touches results collected before that, not the environment.
        try (RepositoryClientEnvironment environment = this.environmentFactory.createClientEnvironment(this.workingDir)) {
            List results = new ArrayList();
            Iterator iterator = this.pairs.iterator();

            while(iterator.hasNext()) {
                CachedEditState pair = (CachedEditState)iterator.next();
                RevisionSide left = (RevisionSide)pair.left;
                RevisionSide right = (RevisionSide)pair.right;
                // A pair with both sides null fails here; everything below needs at least one side
                // to find the file path.
                Assertions.check(left != null || right != null);
                RevisionKind leftKind = left != null ? left.getKind() : null;
                RevisionKind rightKind = right != null ? right.getKind() : null;
                // title labels the right side and rtitle the left. On the right, the working tree
                // gets "Working Tree" unless the left is also the working tree, index and HEAD get
                // their names, and a commit gets no label.
                String rtitle = null;
                String title;
                if (rightKind == RevisionKind.WORKING_TREE) {
                    if (leftKind == RevisionKind.WORKING_TREE) {
                        title = null;
                    } else {
                        title = "Working Tree";
                    }
                } else if (rightKind == RevisionKind.INDEX) {
                    title = "Index";
                } else if (rightKind == RevisionKind.HEAD) {
                    title = "HEAD";
                } else {
                    title = null;
                }

                // Left side label: index and HEAD by name, and a commit compared with the working
                // tree gets its shortened id. A commit with no right side, or with the same file
                // on the right, gets "Before". Anything else gets no label, such as a commit whose
                // file has a different path on the right.
                if (leftKind == RevisionKind.INDEX) {
                    rtitle = "Index";
                } else if (leftKind == RevisionKind.HEAD) {
                    rtitle = "HEAD";
                } else if (leftKind != null && leftKind.getRevision() != null && rightKind == RevisionKind.WORKING_TREE) {
                    rtitle = CommitIdFormat.shorten(leftKind.getRevision());
                } else if (leftKind != null && leftKind.getRevision() != null && (right == null || Objects.equals(left.getFile(), right.getFile()))) {
                    rtitle = "Before";
                }

                // The right side's file wins when both exist, so for a renamed file the new name
                // decides supportsFile.
                RepoPath filePath = right != null ? right.getFile() : Assertions.notNull(left).getFile();
                // The answer is passed to createSide as its escapeBrokenUnicode flag.
                boolean supported = this.repository.supportsFile(filePath.getName());
                // Each side gets the opposite side as fallback, so a missing side can still be
                // named and located from the other side's file.
                SideContent leftSide = this.createSide(left, right, df, rtitle, supported, environment);
                SideContent rightSide = this.createSide(right, left, df, title, supported, environment);
                // title is reused here only after the right side has consumed its label. For left
                // a.txt at one commit and right b.txt at another, the title becomes "[a.txt] -
                // [b.txt]" from the unrooted paths; with the same file it is the right side's
                // display title.
                if (left != null && right != null && !Objects.equals(left.getFile(), right.getFile())) {
                    title = "[" + left.getFile().getUnrootedPath() + "] - [" + right.getFile().getUnrootedPath() + "]";
                } else {
                    title = rightSide.getTitle();
                }

                // A null result has nothing to replay and is dropped.
                Result r = this.repository.compareFiles(leftSide, rightSide, title, this.showInEditor, context);
                if (r != null) {
                    results.add(r);
                }
            }

            // Calls runInEdt on each collected result with the caller's parent, in pair order.
            return (parent) -> {
                Iterator resultIterator = results.iterator();

                while(resultIterator.hasNext()) {
                    Result r = (Result)resultIterator.next();
                    r.runInEdt(parent);
                }

            };
        }
    }

    /**
     * Builds one side from filePath, falling back to mergedPath (the other side) for file and
     * title when filePath is null. The display title is the unrooted path plus " (suffix)" when a
     * suffix is given, e.g. "src/a.txt" with "HEAD" shows as "src/a.txt (HEAD)". There are three
     * cases: a missing side gets an unwritten path, a working-tree side reads the file on disk,
     * and any other side is exported by writeRevision.
     */
    @NotNull
    private SideContent createSide(@Nullable RevisionSide filePath, @Nullable RevisionSide mergedPath, DateFormat df, @Nullable String suffix, boolean escapeBrokenUnicode, RepositoryClientEnvironment environment) throws OperationFailedException {
        RepoPath mergedFile = mergedPath != null ? mergedPath.getFile() : null;
        RepoPath file = filePath != null ? filePath.getFile() : null;
        // The data source and its local path always refer to an existing side's file, this side's
        // or the other's.
        RepoPath file2 = Assertions.notNull(file != null ? file : mergedFile);
        String title = file != null ? file.getUnrootedPath() : Assertions.notNull(mergedFile).getUnrootedPath();

        DataSourceImpl dataSource = new DataSourceImpl(this.workingDir, file2);
        Path filepath = dataSource.getLocalPath();
        String suffix2 = suffix != null ? " (" + suffix + ")" : "";
        if (filePath == null) {
            SideContent content;
            try {
                // Named after the other side's file with no revision part; nothing is written to
                // it here, and it is registered for deletion on exit.
                Path path = createTempPath(Assertions.notNull(mergedPath).getFile(), null);
                PathUtils.deleteOnExit(path);
                content = SideContent.create(title, path, filepath, title + suffix2, this.repository.getFileState(dataSource, false));
            } catch (IOException e) {
                throw new OperationFailedException(e);
            }

            return content;
        } else if (filePath.getKind() == RevisionKind.WORKING_TREE) {
            // Working-tree sides are not copied: the content wraps the disk path directly, with
            // the same LocalContent handle passed twice.
            LocalContent handle = this.repository.getFileState(dataSource, true);
            return SideContent.create(title, filepath, title + suffix2, new FileContent(filepath, handle, handle), handle, environment, dataSource, df);
        } else {
            // The flag is also forced on when SideContent.SETTINGS.isExpandEol() is true;
            // setLastUpdateTime is always true from here.
            Path resultFilePath = writeRevision(filePath, environment, df, escapeBrokenUnicode || SideContent.SETTINGS.isExpandEol(), true);
            return SideContent.create(title, resultFilePath, filepath, title + suffix2, this.repository.getFileState(dataSource, true));
        }
    }

    /**
     * Writes one index, HEAD or commit version of a file into a fresh path from createTempPath and
     * returns that path. Working-tree sides are rejected with WrappedException; createSide handles
     * them itself, and exportRevision never builds one. The content is read twice: once only to
     * test for binary data, then again to copy it.
     */
    private static Path writeRevision(@NotNull RevisionSide state, RepositoryClientEnvironment environment, @Nullable DateFormat df, boolean fixBrokenUnicode, boolean setLastUpdateTime) throws OperationFailedException {
        RevisionKind kind = state.getKind();
        RepoPath file = state.getFile();
        if (kind == RevisionKind.WORKING_TREE) {
            throw new WrappedException();
        } else {
            // titleName goes into the temp file name and titleNameSuffix into the not-found
            // message. For a commit the full id is used and quoted, so the message ends "does not
            // exist in '<id>'."
            String titleName;
            TreeRef treeish;
            String titleNameSuffix;
            if (kind == RevisionKind.INDEX) {
                titleName = "index";
                treeish = TreeRef.INDEX;
                titleNameSuffix = titleName;
            } else if (kind == RevisionKind.HEAD) {
                titleName = "HEAD";
                treeish = TreeRef.HEAD;
                titleNameSuffix = titleName;
            } else {
                CommitId revision = Assertions.notNull(kind.getRevision());
                treeish = TreeRef.ofCommit(revision);
                titleName = revision.getId();
                titleNameSuffix = "'" + titleName + "'";
            }

            try {
                Path filepath = createTempPath(file, titleName);

                TreeReader reader = environment.openReader(Integer.valueOf(2));
                // A file absent from the tree is an error only for local sides; other sides get
                // the path back with nothing written to it.
                if (!reader.exists(file, treeish)) {
                    if (!state.isLocal()) {
                        return filepath;
                    } else {
                        throw new OperationFailedException("File '" + file + "' does not exist in " + titleNameSuffix + ".");
                    }
                } else {
                    try (OutputStream out = Files.newOutputStream(filepath)) {
                        // First pass: the callback only classifies the stream, and
                        // Boolean.TRUE.equals treats a null answer as text. Binary content is then
                        // copied byte for byte with no line separator change.
                        if (Boolean.TRUE.equals(reader.read(file, treeish, fixBrokenUnicode, (stream) -> {
                            return ContentDetector.isBinary(stream);
                        }))) {
                            reader.read(file, treeish, fixBrokenUnicode, (stream) -> {
                                IoUtils.copy(stream, out);
                                return null;
                            });
                        } else {
                            // Attributes for line separator resolution: the index uses fromRepo,
                            // while HEAD and any commit use fromRepoWithIndex with the current
                            // HEAD, not the commit itself. A commit TreeRef without an id gets
                            // null.
                            LocalGitRepository repo = environment.getRepositoryHandle();
                            AttributeNode meta;
                            if (treeish == TreeRef.INDEX) {
                                meta = AttributeNode.fromRepo(file, repo);
                            } else if (treeish == TreeRef.HEAD) {
                                meta = AttributeNode.fromRepoWithIndex(file, repo.requireHead(), repo);
                            } else {
                                meta = treeish.getCommitId() != null ? AttributeNode.fromRepoWithIndex(file, repo.requireHead(), repo) : null;
                            }

                            LineSeparators lineSeparators = GitTextFormat.resolveLineSeparators(file, filepath, meta, GitConfig.load(repo.getWorkTreeDir(), repo.getFileSystem()));
                            LineSeparator usedBranchLineSeparators;
                            // Only LF and CRLF lead to conversion through LineSeparatorStream; any
                            // other resolved value leaves the bytes as stored.
                            if (lineSeparators == LineSeparators.LF) {
                                usedBranchLineSeparators = LineSeparator.LF;
                            } else if (lineSeparators == LineSeparators.CRLF) {
                                usedBranchLineSeparators = LineSeparator.CRLF;
                            } else {
                                usedBranchLineSeparators = null;
                            }

                            // Symlink entries are written from FormattedContent instead of the raw
                            // stream and skip separator conversion.
                            if (reader.getFileMode(file, treeish) == FileModeInfo.SYMLINK) {
                                IoUtils.copy(FormattedContent.create(file, treeish, df, reader), out);
                            } else {
                                reader.read(file, treeish, fixBrokenUnicode, (stream) -> {
                                    IoUtils.copy(usedBranchLineSeparators != null ? new LineSeparatorStream(stream, usedBranchLineSeparators) : stream, out);
                                    return null;
                                });
                            }
                        }
                    }

                    // Runs only after the try-with-resources above has closed the output stream.
                    if (setLastUpdateTime) {
                        IoUtils.setLastModified(filepath, LOG);
                    }

                    return filepath;
                }
            } catch (IOException e) {
                // Any IOException from creating, reading or writing is wrapped, and kind prints
                // through RevisionKind.toString, so a HEAD side reports "Could not read head for
                // ...".
                throw new OperationFailedException("Could not read " + kind + " for '" + file + "'.", e);
            }
        }
    }

    /**
     * Splits the name at its last '.' (char 46) to keep the extension as the temp file suffix, and
     * puts the revision between name and suffix. "a.txt" with "HEAD" gives prefix "a-HEAD-" and
     * suffix ".txt"; "archive.tar.gz" with no revision gives "archive.tar-" and ".gz".
     */
    @NotNull
    private static Path createTempPath(@NotNull RepoPath file, @Nullable String revision) throws IOException {
        String name = file.getName();
        int suffixStart = name.lastIndexOf(46);
        // A leading dot is not an extension: ".gitignore" keeps the whole name, giving prefix
        // ".gitignore-" and an empty suffix.
        if (suffixStart == 0) {
            suffixStart = -1;
        }

        String prefix = suffixStart > 0 ? name.substring(0, suffixStart) : name;
        String suffix = suffixStart > 0 ? name.substring(suffixStart) : "";
        prefix = prefix + "-";
        if (revision != null) {
            prefix = prefix + revision + "-";
        }

        return TempDirectory.createTempFile("compare", prefix, suffix);
    }

}
