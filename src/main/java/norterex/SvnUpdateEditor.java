/*
 * Turns the differences between two Git trees into calls on an SvnEditor by overriding
 * AbstractDiffHandler's callbacks, reporting each step to the progress monitor. In onMerged,
 * onDeleted, onModified and onRenamed an excluded path enters the PathFilter's excluded state,
 * onConflict and onPending leave it, and while it holds the callbacks send nothing. Directories
 * are opened or added in onMerged and onModified and closed in onConflict; files are opened, added
 * or deleted with their properties and text deltas. Base revisions come from getRevision, a
 * repository session is opened lazily only for node-kind checks and released by closeRepository,
 * and isChanged reports the flag the callbacks set when they send edits.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.internal.wc.SVNFileUtil;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

public class SvnUpdateEditor extends AbstractDiffHandler {
    /**
     * When non-null, base revisions use copyRevision instead of revision, and copy-from paths are
     * joined under this path instead of rootName.
     */
    private final String copyPath;
    private final long revision;
    private final long copyRevision;
    /**
     * Keyed by tree path: get on the compared path gives the copy-from path for addDir and
     * addFile, while hasMatchingCopy rebases paths from a key onto its value.
     */
    private final Map copiedPaths;
    private final BranchBinding ignoreMatcher;
    private final SvnEditor editor;
    private final GitSvnRepository options;
    private final SvnRemote repositoryProvider;
    private final String rootName;
    private final PropertyProvider propertyProvider;
    private final List inheritedPaths;
    private final List lockedPaths;
    private final List skipPaths;
    private final SortedSet directoryPaths;
    private final TreeEntry sourceNode;
    private final TreeEntry targetNode;
    private final Set textIgnorePatterns;
    private final PathFilter filterRules;
    /**
     * Set by callbacks that send edits and never reset, so isChanged covers the whole walk.
     */
    private boolean changed;
    private SvnProgressMonitor reporter;
    /**
     * Opened on first use by getRepository and released by closeRepository.
     */
    private SVNRepository repository;


    @SuppressWarnings("unchecked")
    public SvnUpdateEditor(GitSvnRepository options, SvnRemote repositoryProvider, SvnEditor editor, String rootName, String copyPath, long revision, long copyRevision, Map copiedPaths, PathFilter filterRules, BranchBinding ignoreMatcher, PropertyProvider propertyProvider, List inheritedPaths, List lockedPaths, List skipPaths, Set textIgnorePatterns, SortedSet directoryPaths, TreeEntry sourceNode, TreeEntry targetNode, SvnProgressMonitor reporter) {
        super(rootName);
        this.repositoryProvider = repositoryProvider;
        this.rootName = rootName;
        this.editor = editor;
        this.copyPath = copyPath;
        this.revision = revision;
        this.options = options;
        this.copyRevision = copyRevision;
        this.copiedPaths = copiedPaths;
        this.ignoreMatcher = ignoreMatcher;
        this.propertyProvider = propertyProvider;
        this.inheritedPaths = inheritedPaths;
        this.lockedPaths = lockedPaths;
        this.skipPaths = skipPaths;
        this.textIgnorePatterns = textIgnorePatterns;
        this.directoryPaths = directoryPaths;
        this.sourceNode = sourceNode;
        this.targetNode = targetNode;
        this.reporter = reporter;
        this.filterRules = filterRules;
        this.changed = false;
    }

    /**
     * Opens the directory only when the comparison flags are non-zero, the same test onConflict
     * uses to close it, then sends directory property changes: each left key whose right value
     * fails CompareUtils.a, sent with whatever the right map's get returns, then each key present
     * only on the right.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onMerged(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) {
        if (filterRules.isInExcluded() || filterRules.isDirectoryExcluded(this.ignoreMatcher, comparison.getPath(), false)) {
            filterRules.enterExcluded();
        } else {
            if (comparison.getFlags() != 0) {
                reporter.report(revision, name, true, SvnProgressMessage.OPENING_DIRECTORY, -1);
                editor.openDir(name, getRevision());
            }
            Map leftProps = left.getAttributes();
            Map rightProps = right.getAttributes();
            for (String svnPropertyName : (Set<String>) leftProps.keySet()) {
                SVNPropertyValue leftPropValue = (SVNPropertyValue) leftProps.get(svnPropertyName);
                SVNPropertyValue rightPropValue = (SVNPropertyValue) rightProps.get(svnPropertyName);
                if (!CompareUtils.a(leftPropValue, rightPropValue)) {
                    reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES, -1);
                    editor.changeDirProperty(svnPropertyName, rightPropValue);
                    changed = true;
                }
            }
            for (String svnPropertyName : (Set<String>) rightProps.keySet()) {
                if (!leftProps.containsKey(svnPropertyName)) {
                    SVNPropertyValue svnPropertyValue = (SVNPropertyValue) rightProps.get(svnPropertyName);
                    reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES, -1);
                    editor.changeDirProperty(svnPropertyName, svnPropertyValue);
                    changed = true;
                }
            }
        }
    }


    /**
     * Opens an existing file and sends its property and content changes; if hasMatchingCopy finds
     * the path copied onto an excluded target, the file is added through onRenamed with an empty
     * left side instead. svn:executable is skipped when GitUtil.supportsExecutableBit is false,
     * and a path caught by the non-recursive file check sends only properties
     * PathFilter.isAlwaysSentProperty allows. closeFile always gets a checksum: from the delta
     * when content changed, otherwise computed from the left stream.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onDeleted(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException {
        if (filterRules.isInExcluded() || filterRules.isFileExcluded(this.ignoreMatcher, comparison.getPath(), true)) {
            filterRules.enterExcluded();
        } else if (hasMatchingCopy(path, comparison, right)) {
            onRenamed(name, path, comparison, GitTreeEntry.EMPTY, right);
        } else {
            reporter.report(revision, name, true, SvnProgressMessage.OPENING_FILE, -1);
            editor.openFile(name, getRevision());
            boolean child = filterRules.isFileExcluded(ignoreMatcher, comparison.getPath(), false);
            Map leftProps = left.getAttributes();
            Map rightProps = right.getAttributes();
            for (String svnPropertyName : (Set<String>) leftProps.keySet()) {
                if (svnPropertyName.equals("svn:executable") && !GitUtil.supportsExecutableBit(options)) {
                    continue;
                }
                if (child && !PathFilter.isAlwaysSentProperty(svnPropertyName)) {
                    continue;
                }
                SVNPropertyValue leftPropValue = (SVNPropertyValue) leftProps.get(svnPropertyName);
                SVNPropertyValue rightPropValue = (SVNPropertyValue) rightProps.get(svnPropertyName);
                if (!CompareUtils.a(leftPropValue, rightPropValue)) {
                    reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES_COPY, -1);
                    editor.changeFileProperty(name, svnPropertyName, rightPropValue);
                    changed = true;
                }
            }
            for (String svnPropertyName : (Set<String>) rightProps.keySet()) {
                if (svnPropertyName.equals("svn:executable") && !GitUtil.supportsExecutableBit(options)) {
                    continue;
                }
                if (child && !PathFilter.isAlwaysSentProperty(svnPropertyName)) {
                    continue;
                }
                if (leftProps.containsKey(svnPropertyName)) {
                    continue;
                }
                reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES_COPY, -1);
                SVNPropertyValue svnPropertyValue = (SVNPropertyValue) rightProps.get(svnPropertyName);
                editor.changeFileProperty(name, svnPropertyName, svnPropertyValue);
                changed = true;
            }
            String checksum;
            GitObjectId leftId = left.getObjectId();
            GitObjectId rightId = right.getObjectId();
            if (contentChanged(comparison, leftId, rightId)) {
                reporter.report(revision, name, true, SvnProgressMessage.SENDING_DELTA, -1);
                checksum = sendTextDelta(editor, name, comparison, leftId, rightId);
                changed = true;
            } else {
                checksum = readContent(comparison);
            }
            editor.closeFile(name, checksum);
        }
    }

    // True if the first copy source containing the path maps to an excluded target path.
    private boolean hasMatchingCopy(String path, TreeComparison comparison, GitTreeEntry right) {
        String copyPath = comparison.getPath();
        ArrayList entries = new ArrayList(copiedPaths.entrySet());
        // Sorting fixes which related key is met first; only that entry is checked, because the
        // loop breaks after the first key passing isPrefixPath.
        Collections.sort(entries, new EntryKeyComparator(this));
        for (Map.Entry entry : (ArrayList<Map.Entry>) entries) {
            String from = (String) entry.getKey();
            String to = (String) entry.getValue();
            if (!PathUtils.isPrefixPath(copyPath, from, true)) {
                continue;
            }
            // The compared path is rebased from the key onto the entry's value, and that new path
            // is tested with the recursive file exclusion check.
            String newCopy = Checks.notNull(PathUtils.relativize(from, copyPath));
            String newPath = PathUtils.joinPath(to, newCopy);
            if (filterRules.isFileExcluded(ignoreMatcher, newPath, true)) {
                return true;
            }
            break;
        }
        return false;
    }


    /**
     * Adds or opens a directory, then sends its properties from propertyProvider for the right
     * side. assertNodeExists throws unless one side is skipped. A path found in copiedPaths is
     * added with history, its value joined under copyPath, or rootName when copyPath is null, at
     * the base revision; otherwise history is null with revision -1. changed is set even when no
     * property is sent.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onModified(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException {
        if (filterRules.isInExcluded() || filterRules.isDirectoryExcluded(this.ignoreMatcher, comparison.getPath(), false)) {
            filterRules.enterExcluded();
        } else {
            assertNodeExists(comparison.getPath(), copiedPaths, left, right);
            String historyPath = (String) copiedPaths.get(comparison.getPath());
            long historyRev = -1;
            if (historyPath != null) {
                String base = copyPath == null ? rootName : copyPath;
                historyPath = PathUtils.joinPath(base, historyPath);
                historyRev = getRevision();
            }
            if (comparison.getFlags() > 0) {
                // A path in directoryPaths is always added; otherwise the repository decides,
                // adding when the node at name in the base revision is not a directory, such as
                // SVNNodeKind.NONE, and opening it when it is.
                boolean addDir = directoryPaths.contains(comparison.getPath());
                if (!addDir) {
                    addDir = getNodeKind(name, getRevision()) != SVNNodeKind.DIR;
                }
                if (addDir) {
                    reporter.report(revision, name, true, SvnProgressMessage.ADDING_DIRECTORY, -1);
                    editor.addDir(name, historyPath, historyRev);
                } else {
                    reporter.report(revision, name, true, SvnProgressMessage.OPENING_DIRECTORY, -1);
                    editor.openDir(name, getRevision());
                }
            }
            // A path excluded by the non-recursive check still sends the properties
            // PathFilter.isAlwaysSentProperty allows.
            boolean child = filterRules.isFileExcluded(ignoreMatcher, comparison.getPath(), false);
            Map props = propertyProvider.getProperties(options, comparison.getPath(), right);

            for (String svnPropertyName : (Set<String>) props.keySet()) {
                if (child && !PathFilter.isAlwaysSentProperty(svnPropertyName)) {
                    continue;
                }
                reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES, -1);
                SVNPropertyValue svnPropertyValue = (SVNPropertyValue) props.get(svnPropertyName);
                editor.changeDirProperty(svnPropertyName, svnPropertyValue);
            }
            changed = true;
        }
    }


    /**
     * Adds a file with copy history built as in onModified and sends each provided property except
     * svn:executable when executable-bit support is off. It then sends the full content as a delta
     * from an empty source and closes the file with the checksum that delta returns.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void onRenamed(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException {
        if (filterRules.isInExcluded() || filterRules.isFileExcluded(ignoreMatcher, comparison.getPath(), true)) {
            filterRules.enterExcluded();
        } else {
            assertNodeExists(comparison.getPath(), copiedPaths, left, right);
            String historyPath = (String) copiedPaths.get(comparison.getPath());
            long historyRev = -1;
            if (historyPath != null) {
                String base = copyPath == null ? rootName : copyPath;
                historyPath = PathUtils.joinPath(base, historyPath);
                historyRev = getRevision();
            }
            reporter.report(revision, name, true, SvnProgressMessage.ADDING_FILE, -1);
            editor.addFile(name, historyPath, historyRev);
            Map headers = propertyProvider.getProperties(options, comparison.getPath(), right);
            for (String svnPropertyName : (Set<String>) headers.keySet()) {
                if (svnPropertyName.equals("svn:executable") && !GitUtil.supportsExecutableBit(options)) {
                    continue;
                }
                reporter.report(revision, name, true, SvnProgressMessage.SENDING_PROPERTIES_COPY, -1);
                SVNPropertyValue svnPropertyValue = (SVNPropertyValue) headers.get(svnPropertyName);
                editor.changeFileProperty(name, svnPropertyName, svnPropertyValue);
            }
            String checksum = sendTextDelta(editor, name, comparison, null, right.getObjectId());
            editor.closeFile(name, checksum);
            changed = true;
        }
    }


    /**
     * Deletes the entry at the base revision; an excluded directory, or any path met while in the
     * excluded state, is skipped without entering that state.
     */
    @Override
    protected void onAdded(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) {
        if (filterRules.isInExcluded() || filterRules.isDirectoryExcluded(this.ignoreMatcher, comparison.getPath(), false)) {

        } else {
            reporter.report(revision, name, true, SvnProgressMessage.DELETING_DIRECTORY, -1);
            editor.deleteEntry(name, getRevision());
            changed = true;
        }
    }


    /**
     * Works like onAdded, but uses the recursive file exclusion check and a file-deletion progress
     * message.
     */
    @Override
    protected void onRemoved(String name, String path, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) {
        if (filterRules.isInExcluded() || filterRules.isFileExcluded(this.ignoreMatcher, comparison.getPath(), true)) {

        } else {
            reporter.report(revision, name, true, SvnProgressMessage.DELETING_FILE, -1);
            editor.deleteEntry(name, getRevision());
            changed = true;
        }
    }


    /**
     * In the excluded state this only leaves it; otherwise it closes the directory when the flags
     * are non-zero, pairing with the openDir in onMerged.
     */
    @Override
    protected void onConflict(String name, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) throws EditorException {
        if (filterRules.isInExcluded()) {
            filterRules.leaveExcluded();
        } else {
            if (comparison.getFlags() != 0) {
                editor.closeDir();
            }
        }
    }


    /**
     * Leaves the excluded state if in it; outside that state nothing is sent.
     */
    @Override
    protected void onPending(String name, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) {
        if (filterRules.isInExcluded()) {
            filterRules.leaveExcluded();
        } else {

        }
    }


    /**
     * The edit is aborted before the exception, so the editor is not left mid-edit.
     */
    @Override
    protected void onSingle(String name, TreeComparison comparison, GitTreeEntry left, GitTreeEntry right) {
        editor.abortEdit();
        throw new UnsupportedOperationException();
    }

    /**
     * True once any callback has sent an edit.
     */
    public boolean isChanged() {
        return changed;
    }

    // Identical content still counts as changed when the effective attributes of a text-ignored path differ.
    private boolean contentChanged(TreeComparison comparison, GitObjectId leftId, GitObjectId rightId) {
        // Differing object ids always count as changed. With equal ids the attributes matter only
        // when both sides are GitTreeDirectory and a text-ignore pattern covers the path; the file
        // name is then joined to each side's root and ContentDigester collects its settings from
        // that side's attribute files.
        TreeEntry leftTree = comparison.getTree(0);
        TreeEntry rightTree = comparison.getTree(1);
        if (leftId.equals(rightId)) {
            if (leftTree instanceof GitTreeDirectory && rightTree instanceof GitTreeDirectory) {
                String path = comparison.getPath();
                if (isTextIgnored(path)) {
                    String leftRoot = ((GitTreeDirectory) leftTree).getRootPath();
                    String rightRoot = ((GitTreeDirectory) rightTree).getRootPath();
                    String name = PathUtils.lastSegment(path);
                    String leftPath = PathUtils.joinPath(leftRoot, name);
                    String rightPath = PathUtils.joinPath(rightRoot, name);

                    AttributesFileList leftList = ((GitTreeDirectory) leftTree).getContext().getAttributesFiles();
                    AttributesFileList rightList = ((GitTreeDirectory) rightTree).getContext().getAttributesFiles();
                    AttributeSettings leftSet = new AttributeSettings();
                    leftList.accept(ContentDigester.create(leftPath, leftSet));
                    AttributeSettings rightSet = new AttributeSettings();
                    rightList.accept(ContentDigester.create(rightPath, rightSet));
                    // A text setting that fails CompareUtils.a means changed; otherwise the eol
                    // settings decide the same way.
                    if (CompareUtils.a(leftSet.getText(), rightSet.getText())) {

                    } else {
                        return true;
                    }
                    if (CompareUtils.a(leftSet.getEol(), rightSet.getEol())) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }


    /**
     * Uses stream 1 as the new content. With a left id, applyTextDelta gets the left checksum from
     * readContent, which opens its own stream 0, and the delta runs from stream 0; without one the
     * base checksum is null and the delta runs from SVNFileUtil.DUMMY_IN, so all content is sent.
     * sendDelta computes and returns the target checksum that callers pass to closeFile; both
     * streams are closed in finally.
     */
    @SneakyThrows
    private String sendTextDelta(SvnEditor editor, String path, TreeComparison comparison, GitObjectId leftId, GitObjectId rightId) {
        InputStream target = null;
        InputStream source = null;
        try {
            target = comparison.openStream(1);
            SVNDeltaGenerator deltaGen = new SVNDeltaGenerator();
            if (leftId != null) {
                source = comparison.openStream(0);
                editor.applyTextDelta(path, readContent(comparison));
                return deltaGen.sendDelta(path, source, 0, target, new EditorDeltaHandler(editor), true);
            } else {
                editor.applyTextDelta(path, null);
                return deltaGen.sendDelta(path, SVNFileUtil.DUMMY_IN, 0, target, new EditorDeltaHandler(editor), true);
            }
        } finally {
            SvnFileUtils.closeQuietly(source);
            SvnFileUtils.closeQuietly(target);
        }
    }


    /**
     * Passes only when left or right reports isSkipped; with both unskipped it throws
     * CommitWalkException.
     */
    private void assertNodeExists(String path, Map map, GitTreeEntry left, GitTreeEntry right) throws CommitWalkException {
        if (!left.isSkipped() && !right.isSkipped()) {
            throw new CommitWalkException("Shouldn't be executed, bug");
        }
    }

    /**
     * Base revision for opens, deletes and copy history: copyRevision when copyPath is set,
     * otherwise revision.
     */
    private long getRevision() {
        return copyPath == null ? revision : copyRevision;
    }

    /**
     * Checksum of the left-side content from TextReader.computeChecksum; the stream is closed even
     * when computing fails.
     */
    private String readContent(TreeComparison comparison) {
        InputStream source = comparison.openStream(0);
        try {
            return TextReader.computeChecksum(source, false);
        } finally {
            SvnFileUtils.closeQuietly(source);
        }
    }

    /**
     * True if any pattern passes PathUtils.isPrefixPath against the path with false as the third
     * argument; an empty set gives false.
     */
    private boolean isTextIgnored(String path) {
        for (String ignorePattern : (Set<String>) textIgnorePatterns) {
            if (PathUtils.isPrefixPath(path, ignorePattern, false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when no session is open; after closing, the next getRepository opens a new
     * session.
     */
    public void closeRepository() {
        if (repository != null) {
            repository.closeSession();
            repository = null;
        }
    }

    private SVNRepository getRepository() {
        if (repository == null) {
            repository = repositoryProvider.getRepositoryUnchecked();
        }
        return repository;
    }

    /**
     * Asks the repository what kind of node is at the path in the given revision; SneakyThrows
     * lets an SVNException through undeclared.
     */
    @NotNull
    @SneakyThrows
    private SVNNodeKind getNodeKind(@NotNull String path, long revisionNumber) {
        return getRepository().checkPath(path, revisionNumber);
    }
}
