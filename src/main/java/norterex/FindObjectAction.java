package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The quick search dialog of Find Object: lists the refs and commits that match the entered text,
 * in the order they were found or by name, and opens the chosen one through its owner.
 */
public final class FindObjectAction extends QuickSearchDialog {
    @NotNull
    final FindObjectBase owner;

    FindObjectAction(@NotNull FindObjectBase owner, @NotNull String key, @NotNull String title, @NotNull String hint,
                     @NotNull MatchCallback history, @NotNull DialogParent parent) {
        super(key, title, hint, history, parent);
        this.owner = owner;
    }

    /**
     * The Find Object action of a log window.
     */
    @NotNull
    public static ActionBase create(@NotNull LogWindowSelectionModel graphPanel, @NotNull CommitReveal reveal, @NotNull GraphController graphFrame,
                                    @Nullable StatusActions actions, @NotNull RepoView view) {
        return FindObjectBase.create(graphPanel, reveal, graphFrame, actions, view);
    }

    /**
     * The refs of the default location's repository whose names contain the text, or contain its
     * words in order, each word either anywhere or at the start of a path segment; then the commits
     * whose ids start with the text.
     */
    @NotNull
    @Override
    List<FindObjectItem> findItems(@NotNull String text) {
        final List<FindObjectItem> items = new ArrayList<>();
        final DataSource item = owner.findDefaultItem();
        if (item == null) {
            return items;
        }
        final String term = text.trim();
        final String q = term.toLowerCase(Locale.ROOT);
        final List<String> words = Arrays.asList(q.split("\\s+"));
        try (RepositoryClientEnvironment environment = owner.host.getConfig().createClientEnvironment(item.getRepository())) {
            final LocalGitRepository repo = environment.getRepositoryHandle();
            owner.collectMatches(q, repo, item, owner.buildPattern(words, ""), owner.buildPattern(words, "/"), items);
            owner.addCommitsSortedByDate(term, repo, item, items);
        }
        return items;
    }

    /**
     * Renders each result row.
     */
    @NotNull
    ItemProcessor<FindObjectItem> createRenderer() {
        return new RefItemHandler(this);
    }

    /**
     * Orders results by the position they were found at; items found later come last.
     */
    @NotNull
    Comparator<FindObjectItem> createFoundOrder(@NotNull List<FindObjectItem> found) {
        final Map<Object, Integer> index = new HashMap<>();
        for (FindObjectItem item : found) {
            index.putIfAbsent(item.orderKey, index.size());
        }
        return new IndexSortKey(this, index);
    }

    @NotNull
    Comparator<FindObjectItem> createNameOrder() {
        return new TextSortKey(this);
    }

    /**
     * Opens the chosen result: a ref in its repository, a commit in its log.
     */
    void open(@NotNull FindObjectItem item) {
        if (item.ref != null) {
            owner.openWorkTreeItem(item.ref, item.repository);
        } else if (item.commit != null) {
            owner.openRefItem(new CommitIdView(item.commit.getCommitId()), item.repository);
        }
    }
}
