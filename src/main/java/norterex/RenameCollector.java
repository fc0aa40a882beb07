package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.jgit.diff.SimilarityIndex;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs the removed or missing files of a scan with the added or untracked ones that have the
 * same or a similar content, which makes them renames.
 */
public final class RenameCollector {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.local.rename");

    /**
     * Told about each rename found, with the similarity in percent.
     */
    @FunctionalInterface
    public interface RenameListener {
        void renamed(@NotNull ChangeFactory oldSide, @NotNull ChangeFactory newSide, int similarity);
    }

    private final int minSimilarity;
    @NotNull
    private final LocalGitRepository repository;
    @NotNull
    private final ScanResult scanResult;
    @NotNull
    private final ProgressReporter progress;
    @NotNull
    private final DetailProvider details;
    private final List<ChangeFactory> changes = new ArrayList<>();

    public RenameCollector(int minSimilarity, @NotNull LocalGitRepository repository, @NotNull ScanResult scanResult,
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
     * Pairs the changes and tells the listener about each pair: identical contents first, which is
     * similarity 100, then the contents JGit's similarity index scores at the minimal similarity or
     * above, the best scores first; each change takes part in one rename at most. An untracked
     * file's content is read from the working tree.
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
        final List<ChangeFactory> newSides = new ArrayList<>();
        for (ChangeFactory change : changes) {
            final CommitId contentId = change.getContentId() != null ? change.getContentId() : workTreeId(change);
            if (!change.isNewSide() || contentId == null) {
                continue;
            }
            final List<ChangeFactory> candidates = oldSides.get(contentId);
            if (candidates == null || candidates.isEmpty()) {
                newSides.add(change);
                continue;
            }
            final ChangeFactory oldSide = pickOldSide(candidates, change);
            candidates.remove(oldSide);
            renames.add(new Pair<>(oldSide, change));
            listener.renamed(oldSide, change, 100);
        }
        final List<ChangeFactory> oldLeft = new ArrayList<>();
        oldSides.values().forEach(oldLeft::addAll);
        final List<SimilarityIndex> oldIndexes = new ArrayList<>();
        oldLeft.forEach(change -> oldIndexes.add(similarityIndex(change)));
        final List<SimilarityIndex> newIndexes = new ArrayList<>();
        newSides.forEach(change -> newIndexes.add(similarityIndex(change)));
        for (int[] pair : pairSimilar(oldIndexes, newIndexes, minSimilarity)) {
            renames.add(new Pair<>(oldLeft.get(pair[1]), newSides.get(pair[2])));
            listener.renamed(oldLeft.get(pair[1]), newSides.get(pair[2]), pair[0]);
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
        catch (IOException | OperationFailedException e) {
            return null;
        }
    }

    /**
     * Pairs old and new contents by the similarity JGit's index scores them, the best scores first,
     * each content in one pair at most; a null index pairs with none. Gives (similarity, index of
     * the old content, index of the new content) for each pair.
     */
    @NotNull
    static List<int[]> pairSimilar(@NotNull List<SimilarityIndex> olds, @NotNull List<SimilarityIndex> news, int minSimilarity) {
        final List<int[]> scores = new ArrayList<>();
        for (int n = 0; n < news.size(); n++) {
            for (int o = 0; news.get(n) != null && o < olds.size(); o++) {
                final int similarity = olds.get(o) != null ? olds.get(o).score(news.get(n), 100) : 0;
                if (similarity >= minSimilarity) {
                    scores.add(new int[] {similarity, o, n});
                }
            }
        }
        scores.sort((a, b) -> b[0] - a[0]);
        final boolean[] oldPaired = new boolean[olds.size()];
        final boolean[] newPaired = new boolean[news.size()];
        final List<int[]> pairs = new ArrayList<>();
        for (int[] score : scores) {
            if (!oldPaired[score[1]] && !newPaired[score[2]]) {
                oldPaired[score[1]] = newPaired[score[2]] = true;
                pairs.add(score);
            }
        }
        return pairs;
    }

    /**
     * JGit's similarity index of a content, or null for one too large to index.
     */
    @Nullable
    static SimilarityIndex similarityIndex(@NotNull ObjectLoader content) throws IOException {
        try {
            return SimilarityIndex.create(content);
        }
        catch (SimilarityIndex.TableFullException e) {
            return null;
        }
    }

    /**
     * The similarity index of the change's content: an untracked file's in the working tree, the
     * others' blob; null if it can't be read.
     */
    @Nullable
    private SimilarityIndex similarityIndex(@NotNull ChangeFactory change) {
        try {
            if (change.getKind() == ChangeKind.untracked) {
                final byte[] content = Files.readAllBytes(RepoPath.resolveIn(repository.getDirectory(), change.getPath()));
                return similarityIndex(new ObjectLoader.SmallObject(Constants.OBJ_BLOB, content));
            }
            return change.getContentId() != null ? similarityIndex(repository.getGitRepo().openObject(ShaUtils.toObjectId(change.getContentId()))) : null;
        }
        catch (IOException e) {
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
