package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The paths that differ between a Mercurial revision and a base revision, as "hg status" reports
 * them, with the origins of copied files.
 */
public final class RevisionPaths {
    private final Map<RepoPath, FileInfo> infos;
    private final Map<RepoPath, RepoPath> origins;

    private RevisionPaths(@NotNull Map<RepoPath, FileInfo> infos, @NotNull Map<RepoPath, RepoPath> origins) {
        this.infos = infos;
        this.origins = origins;
    }

    /**
     * Runs "hg status" for the revision against the base, or for the revision's own changes when
     * there is no base.
     */
    @NotNull
    public static RevisionPaths of(@NotNull CommitId revision, @Nullable CommitId base, boolean withCopies, boolean withUnchanged, @NotNull CommandExecutor session) {
        final HgCommand command = new HgCommand("status", session);
        if (base != null) {
            command.addFlag("--rev", base.toString());
            command.addFlag("--rev", revision.toString());
        }
        else {
            command.addFlag("--change", revision.toString());
        }
        if (withCopies) {
            command.addArgument("--copies");
        }
        if (withUnchanged) {
            command.addArgument("--clean");
        }
        return (RevisionPaths) command.executeWithResult(RevisionPaths::parse);
    }

    @NotNull
    private static RevisionPaths parse(@NotNull OutputReader reader) throws IOException {
        final Map<RepoPath, FileInfo> infos = new LinkedHashMap<>();
        final Map<RepoPath, RepoPath> origins = new HashMap<>();
        RepoPath last = null;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.length() < 3) {
                continue;
            }
            // With --copies the origin of a copied file follows on its own line, indented.
            if (line.startsWith("  ") && last != null) {
                origins.put(last, RepoPath.fromRelative(line.substring(2)));
                infos.put(last, new FileInfo(FileStatus.COPIED));
                continue;
            }
            final FileStatus status = toStatus(line.charAt(0));
            if (status == null) {
                last = null;
                continue;
            }
            last = RepoPath.fromRelative(line.substring(2));
            infos.put(last, new FileInfo(status));
        }
        return new RevisionPaths(infos, origins);
    }

    @Nullable
    private static FileStatus toStatus(char code) {
        switch (code) {
            case 'M':
                return FileStatus.MODIFIED;
            case 'A':
                return FileStatus.ADDED;
            case 'R':
                return FileStatus.REMOVED;
            case '!':
                return FileStatus.MISSING;
            case '?':
                return FileStatus.UNTRACKED;
            case 'C':
                return FileStatus.UNCHANGED;
            default:
                return null;
        }
    }

    @NotNull
    public Set getPaths() {
        return Collections.unmodifiableSet(infos.keySet());
    }

    /** Null when the path is not among the reported ones. */
    @Nullable
    public FileInfo get(@NotNull RepoPath path) {
        return infos.get(path);
    }

    /** The path a copied file was copied from, else null. */
    @Nullable
    public RepoPath getOrigin(@NotNull RepoPath path) {
        return origins.get(path);
    }
}
