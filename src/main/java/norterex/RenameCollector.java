package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs the removed or missing files of a scan with the added or untracked ones that have the
 * same content, which makes them renames.
 */
public final class RenameCollector {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.local.rename");

    /**
     * Told about each rename found, with the similarity in percent.
     */
    @FunctionalInterface
    public interface RenameListener {
        void renamed(@NotNull ChangeFactory oldSide, @NotNull ChangeFactory newSide, int similarity);
    }

    private final int minSimilarity;
    @NotNull
    private final Repository2 repository;
    @NotNull
    private final ScanResult scanResult;
    @NotNull
    private final ProgressReporter progress;
    @NotNull
    private final DetailProvider details;
    private final List<ChangeFactory> changes = new ArrayList<>();

    public RenameCollector(int minSimilarity, @NotNull Repository2 repository, @NotNull ScanResult scanResult,
                           @NotNull ProgressReporter progress, @NotNull DetailProvider details) {
        this.minSimilarity = minSimilarity;
        this.repository = repository;
        this.scanResult = scanResult;
        this.progress = progress;
        this.details = details;
    }

    public void add(@NotNull ChangeFactory change) {
        changes.add(change);
    }

    /**
     * Pairs the changes and tells the listener about each pair. Only identical contents pair up,
     * which is similarity 100; each change takes part in one rename at most. An untracked file's
     * content is hashed from the working tree.
     */
    @NotNull
    public RenameResult resolve(@NotNull RenameListener listener) {
        final List<Pair<ChangeFactory, ChangeFactory>> renames = new ArrayList<>();
        if (minSimilarity > 100) {
            return new RenameResult(renames);
        }
        final Map<CommitId, List<ChangeFactory>> oldSides = new HashMap<>();
        for (ChangeFactory change : changes) {
            if (!change.isNewSide() && change.getContentId() != null) {
                oldSides.computeIfAbsent(change.getContentId(), id -> new ArrayList<>()).add(change);
            }
        }
        for (ChangeFactory change : changes) {
            final CommitId contentId = change.getContentId() != null ? change.getContentId() : workTreeId(change);
            if (!change.isNewSide() || contentId == null) {
                continue;
            }
            final List<ChangeFactory> candidates = oldSides.get(contentId);
            if (candidates == null || candidates.isEmpty()) {
                continue;
            }
            final ChangeFactory oldSide = pickOldSide(candidates, change);
            candidates.remove(oldSide);
            renames.add(new Pair<>(oldSide, change));
            listener.renamed(oldSide, change, 100);
        }
        if (LOG.isDebugEnabled()) {
            final StringBuilder out = new StringBuilder("Renames in " + scanResult.getRoot() + ": " + renames.size() + "\n");
            details.appendDetails(out);
            LOG.debug(out.toString());
        }
        return new RenameResult(renames);
    }

    /**
     * The blob id of an untracked file's content in the working tree, or null if it can't be read.
     */
    @Nullable
    private CommitId workTreeId(@NotNull ChangeFactory change) {
        if (change.getKind() != ChangeKind.untracked) {
            return null;
        }
        try {
            final byte[] content = Files.readAllBytes(RepoPath.resolveIn(repository.getDirectory(), change.getPath()));
            return new ObjectHasher(repository.getGitRepo(), false).hashStream(new ByteArraySource(content), progress);
        }
        catch (IOException | GitException2 e) {
            return null;
        }
    }

    /**
     * Prefers the candidate with the same file name, then the first one.
     */
    @NotNull
    private static ChangeFactory pickOldSide(@NotNull List<ChangeFactory> candidates, @NotNull ChangeFactory newSide) {
        for (ChangeFactory candidate : candidates) {
            if (Objects.equals(candidate.getPath().getName(), newSide.getPath().getName())) {
                return candidate;
            }
        }
        return candidates.get(0);
    }
}
