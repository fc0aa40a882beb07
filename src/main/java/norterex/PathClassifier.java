package norterex;

import org.jetbrains.annotations.NotNull;

class PathClassifier {

    boolean indexChanged;
    boolean stateChanged;
    boolean excludeChanged;
    boolean submoduleChanged;

    public PathClassifier() {}

    /**
     * Classify a changed path relative to a Git admin directory and set the change flags accordingly.
     *
     * @param path the path to classify
     * @param kind    the kind of change on the input path
     */
    protected void classify(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        // All flags are reset first because the same instance is reused across calls and callers
        // read the flags right after classify.
        indexChanged = false;
        stateChanged = false;
        excludeChanged = false;
        submoduleChanged = false;

        // A non-single change of the admin root means its contents are unknown, so both index and
        // references are assumed changed.
        if (kind != ChangeKind.SINGLE && path.isRoot()) {
            // The whole admin directory has changed.
            indexChanged = true;
            stateChanged = true;
        } else if (path.equals(PathScanner.indexPath)) {
            indexChanged = true;
        } else if (path.equals(PathScanner.headPath) || path.equals(PathScanner.logsHeadPath)) {
            indexChanged = true;
            stateChanged = true;
        } else if (path.equals(PathScanner.configPath) || path.equals(PathScanner.norteRexConfigPath)) {
            // Changes in the git or norterex configuration affect index and references.
            indexChanged = true;
            stateChanged = true;
        } else if (path.equals(PathScanner.packedRefsPath)) {
            stateChanged = true;
        } else if (PathChange.covers(path, kind, PathScanner.refsPath, false) ||
                PathChange.covers(PathScanner.refsPath, ChangeKind.RECURSIVE, path, false) &&
                        !path.getName().endsWith(".lock")) {
            // Reference changes, except for lock files.
            stateChanged = true;
        } else if (path.equals(PathScanner.mergeHeadPath) || path.equals(PathScanner.cherryPickHeadPath) ||
                path.equals(PathScanner.revertHeadPath) || path.equals(PathScanner.bisectLogPath) ||
                PathScanner.rebaseMergePath.isStrictPrefixOf(path) || PathScanner.rebaseApplyPath.isStrictPrefixOf(path)) {
            // Merge, cherry-pick, revert, bisect or rebase state.
            stateChanged = true;
        } else if (path.equals(PathScanner.excludePath)) {
            excludeChanged = true;
        } else if (PathScanner.modulesPath.isStrictPrefixOf(path)) {
            submoduleChanged = true;
        }
    }

}
