/*
 * Resolves where a repository's files live on disk. The git directory and the work tree are fixed
 * at construction, and every other location is derived from them, mostly under <gitDir>/svn (also
 * returned as the common dir) and its .svngit subdirectory. Paths built from caller-supplied
 * strings go through isSafePath first and come back null when any segment is "..", while fixed
 * names are wrapped in Diagnostics.nonNull. Revision map files live in per-ref directories, and on
 * Windows their names may carry an encoded copy of the ref path.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class RepositoryPaths {

    /**
     * The argument is the work tree, and the git directory is taken to be its nested .git folder.
     */
    public static RepositoryPaths forWorkTree(File gitdir) {
        File gitDir = new File(gitdir, ".git");
        return new RepositoryPaths(gitdir, gitDir);
    }

    public static RepositoryPaths forBareRepo(File gitDir) {
        // A bare repository has no separate work tree, so both fields point at the same directory.
        return new RepositoryPaths(gitDir, gitDir);
    }

    /**
     * The locations of the repository the environment works on; a bare one is its own work tree.
     */
    public static RepositoryPaths from(@NotNull RepositoryClientEnvironment environment) {
        final LocalGitRepository handle = environment.getRepositoryHandle();
        final File gitDir = handle.getAdminDir().toFile();
        // Falls back to the admin dir when the handle has no work tree, which matches forBareRepo.
        return new RepositoryPaths(handle.hasWorkTree() ? handle.getWorkTreeDir().toFile() : gitDir, gitDir);
    }

    private final File gitDir;
    private final File workTree;

    private RepositoryPaths(File workTree, File gitDir) {
        this.workTree = workTree;
        this.gitDir = gitDir;
    }

    @NotNull
    public File getWorkTree() {
        return workTree;
    }

    @NotNull
    public File getGitDir() {
        return gitDir;
    }

    @NotNull
    public File getConfigFile() {
        return Diagnostics.nonNull(getGitDirFile("config"));
    }

    @NotNull
    public File getSvnDir() {
        return Diagnostics.nonNull(getGitDirFile("svn"));
    }

    @NotNull
    public File getCommonDir() {
        // The common and svn directories are the same path, so everything under getSvngitDir lands
        // in <gitDir>/svn/.svngit.
        return getSvnDir();
    }

    /**
     * Directory for storing private files of git-svn-kit
     *
     * @return {@code <git>/svn/.svngit}
     */
    @NotNull
    public File getSvngitDir() {
        return new File(getCommonDir(), ".svngit");
    }

    /**
     * Configuration file of git-svn-kit.
     *
     * @return {@code <svngitDir>/svngitkit.config}
     */
    @NotNull
    public File getSvngitConfigFile() {
        File svngitDir = getSvngitDir();
        return new File(svngitDir, "svngitkit.config");
    }

    @NotNull
    public File getSvnModulesFile() {
        // This file is resolved against the work tree rather than the git directory, so in a bare
        // repository it sits inside the git directory itself.
        return new File(workTree, ".gitsvnextmodules");
    }

    @NotNull
    public File getAttributesFile() {
        return Diagnostics.nonNull(getGitDirFile("info/attributes"));
    }

    @NotNull
    public File getReplaceCommitDir() {
        File svngitDir = getSvngitDir();
        return new File(svngitDir, "replace-commit");
    }

    @NotNull
    public File getReplaceStateFile() {
        File replaceCommitDir = getReplaceCommitDir();
        return new File(replaceCommitDir, "state");
    }

    @NotNull
    public File getMetadataDir() {
        return new File(getCommonDir(), ".metadata");
    }

    @NotNull
    public File getObjectsDir() {
        return Diagnostics.nonNull(getGitDirFile("objects"));
    }

    @NotNull
    public IncomingDirLister getObjectDatabase() {
        return new IncomingDirLister(getObjectsDir());
    }

    public File getDetachedRepositoryDir() {
        return new File(getSvngitDir(), "detachedRepository");
    }

    @NotNull
    public File getSpoolingDir() {
        return new File(getSvngitDir(), "spooling");
    }

    @NotNull
    public File getFetchHeadFile() {
        return new File(getGitDir(), "FETCH_HEAD");
    }

    @NotNull
    public File getOrigHeadFile() {
        return new File(getGitDir(), "ORIG_HEAD");
    }

    /**
     * Checks if working directory has legacy structure (no nested {@code .git} directory).
     *
     * @return true if working directory has legacy structure
     */
    public boolean isLegacyLayout() {
        File configFile = getConfigFile();
        // Returns true when <gitDir>/config exists but <gitDir>/.git does not.
        return configFile.exists() && !Diagnostics.nonNull(getGitDirFile(".git")).exists();
    }

    @Nullable
    public File getOrCreateRevMapFile(@NotNull String refPath, @NotNull String repositoryUuid) {
        // The ref directory is created before the file name is computed, so the returned file's
        // parent exists. An unsafe ref path creates nothing and yields null.
        if (!isSafePath(refPath)) return null;
        createSvnDir(refPath);
        return getRevMapFile(refPath, repositoryUuid);
    }

    @Nullable
    public File findRevMapFile(@NotNull String refPath) {
        File dir = getCommonFile(refPath);
        if (dir == null) return dir;
        // Returns the first name in sorted order that starts with ".rev_map.", whatever UUID or
        // encoded part follows it, or null when no name matches.
        for (File file : SvnFileUtils.listSortedFiles(dir)) {
            if (file.getName().startsWith(".rev_map.")) {
                return file;
            }
        }
        return null;
    }

    @Nullable
    public File getRevMapFile(@NotNull String refPath, @NotNull String repositoryUuid) {
        if (!isSafePath(refPath)) return null;
        // For example, refPath "refs/remotes/trunk" with UUID U gives
        // <gitDir>/svn/refs/remotes/trunk/.rev_map.U; on Windows the name is chosen by
        // resolveRevMapFile instead.
        if (GitSvnRepository.isNotWindows()) {
            return new File(getCommonFile(refPath), ".rev_map." + repositoryUuid);
        }
        return resolveRevMapFile(refPath, repositoryUuid);
    }

    public void createSvnDirs() {
        SvnFileUtils.getOrCreateDir(getCommonDir());
    }

    public boolean isRevMapFile(@NotNull File file) {
        return file.getName().startsWith(".rev_map.");
    }

    @Nullable
    public File getUnhandledLogFile(@NotNull GitSvnRepository context, @NotNull Branch branch) {
        RefMapper refMapper = context.getRefMapper();
        StringBuilder name = new StringBuilder();
        // The log lives at <gitDir>/svn/<mapped branch>/unhandled.log, and the safety check covers
        // the mapped branch part as well as the fixed file name.
        name.append(refMapper.mapBranch(branch)).append("/").append("unhandled.log");
        if (!isSafePath(name.toString())) return null;

        File file = new File(getCommonDir(), name.toString());
        // If the plain log is missing, a ".gz" copy is preferred when present; otherwise the plain
        // path is returned even though it does not exist. The ".gz" candidate is resolved under
        // the common directory, like the plain log.
        if (!file.exists()) {
            File gzip = getCommonFile(name.append(".gz").toString());
            if (gzip == null) return null;
            if (gzip.exists()) {
                return gzip;
            }
        }
        return file;
    }

    @Nullable
    public File getRefLogFile(@NotNull GitSvnRepository context, @NotNull Branch branch) {
        String path = context.getRefMapper().mapBranch(branch).toPath();
        if (!isSafePath(path)) return null;
        // The ref log path mirrors the mapped branch path under <gitDir>/logs.
        return new File(getLogsDir(), path);
    }

    @Nullable
    public File getWorkTreeFile(@NotNull String localPath) {
        if (!isSafePath(localPath)) return null;
        return new File(getWorkTree(), localPath);
    }

    @NotNull
    public Branch getRefForDirectory(@NotNull GitSvnRepository context, @NotNull File dir) {
        File svnRefsDir = getSvnDir();
        // For example, a dir of <gitDir>/svn/refs/remotes/trunk gives the name refs/remotes/trunk,
        // which must be a valid ref name before it is mapped back to a branch.
        final String name = SVNPathUtil.getRelativePath(svnRefsDir.getAbsolutePath(), dir.getAbsolutePath());
        if (!RefName.isValid(name)) {
            throw new InvalidRefException("Invalid ref '" + name + "';svnRefsDir=" + svnRefsDir.getAbsolutePath()
                + ";dir=" + dir.getAbsolutePath());
        }
        return context.getRefMapper().mapRef(RefName.fromPath(name));
    }

    @Nullable
    private File getCommonFile(@NotNull String path) {
        if (!isSafePath(path)) return null;
        return new File(getCommonDir(), path);
    }

    @Nullable
    private File createSvnDir(@NotNull String path) {
        if (!isSafePath(path)) return null;
        File dir = new File(getCommonDir(), path);
        SvnFileUtils.getOrCreateDir(dir);
        return dir;
    }

    @Nullable
    private File getGitDirFile(@NotNull final String relative) {
        if (!isSafePath(relative)) return null;
        return new File(gitDir, relative);
    }

    @NotNull
    private File getLogsDir() {
        return Diagnostics.nonNull(getGitDirFile("logs"));
    }

    /**
     * Only exact ".." segments are rejected, and the check works on the string alone without
     * touching the disk.
     */
    private boolean isSafePath(@NotNull final String relative) {
        for (Object segment : PathUtils.segmentsOf(relative)) {
            if ("..".equals(segment)) return false;
        }
        return true;
    }

    @Nullable
    private File resolveRevMapFile(String refPath, String repositoryUuid) {
        String encodedRefPath = encodeRefPath(refPath);
        File refPathDir = getCommonFile(refPath);
        if (refPathDir == null) return null;
        File newRevMapFile = new File(refPathDir, ".rev_map." + encodedRefPath + "." + repositoryUuid);
        // An existing file with the encoded name always wins, so once such a file exists, later
        // lookups keep using it.
        if (newRevMapFile.isFile()) {
            return newRevMapFile;
        }
        String currentPath;
        String targetPath;
        try {
            // Any failure to canonicalize either path yields null rather than an exception.
            currentPath = refPathDir.getCanonicalPath();
            targetPath = new File(getSvnDir().getCanonicalPath(), refPath).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
        // The plain .rev_map.<uuid> name is used only when the canonical ref directory matches the
        // requested path appended to the canonical svn dir, with separators normalized to '/'. Any
        // difference, such as letter case that the file system resolves differently, selects the
        // encoded name.
        if (currentPath.replace(File.separatorChar, '/').equals(targetPath.replace(File.separatorChar, '/'))) {
            return new File(refPathDir, ".rev_map." + repositoryUuid);
        }
        return newRevMapFile;
    }

    @NotNull
    private static String encodeRefPath(@NotNull String refPath) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < refPath.length(); i++) {
            char ch = refPath.charAt(i);
            if (ch == '_' || 'A' <= ch && ch <= 'Z' || ch == '@') {
                result.append('_');
            }
            if (ch == '/') {
                result.append('@');
            } else {
                result.append(ch);
            }
        }
        return result.toString();
    }

}
