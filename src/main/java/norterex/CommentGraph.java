package norterex;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Maps each key to a set of values. A key may be present with no values (see addRoot). Not
 * synchronized; callers lock around it.
 */
public final class CommentGraph<K, V> {

    private final Map<K, Set<V>> map;
    private final boolean linked;

    private CommentGraph(boolean linked) {
        this.linked = linked;
        this.map = linked ? new LinkedHashMap<>() : new HashMap<>();
    }

    @NotNull
    public static <K, V> CommentGraph<K, V> create() {
        return new CommentGraph<>(false);
    }

    @NotNull
    public static <K, V> CommentGraph<K, V> newEmpty() {
        return create();
    }

    @NotNull
    public static <K, V> CommentGraph<K, V> newGraph() {
        return create();
    }

    /**
     * Keys and the values of each key keep their insertion order.
     */
    @NotNull
    public static <K, V> CommentGraph<K, V> createLinked() {
        return new CommentGraph<>(true);
    }

    /**
     * The refs of the commit graph moved onto the given commits, e.g. those of a file's log: the refs
     * of a commit in the set stay with it; those of another commit go to the nearest commits of the
     * set that it reaches through its parents, as the node cache knows them. Refs of commits that
     * reach none are dropped. The given graph is not changed.
     */
    @NotNull
    public static CommentGraph<CommitId, GitRef> withoutConfigured(@NotNull Set<CommitId> commits,
                                                                     @NotNull CommentGraph<CommitId, GitRef> refs,
                                                                     @NotNull RefUpdater nodeCache) {
        final CommentGraph<CommitId, GitRef> result = create();
        nodeCache.runWith(caches -> {
            for (CommitId commit : refs.keySet()) {
                final Set<GitRef> values = refs.get(commit);
                for (CommitId target : nearestIn(commits, commit, caches)) {
                    result.putRefs(target, values);
                }
            }
        });
        return result;
    }

    /**
     * The commit itself when it is in the set, else the first commits of the set on each path
     * through its parents.
     */
    @NotNull
    private static Set<CommitId> nearestIn(@NotNull Set<CommitId> commits, @NotNull CommitId start,
                                           @NotNull RefUpdater.Caches caches) {
        if (commits.contains(start)) {
            return Collections.singleton(start);
        }
        final Set<CommitId> found = new HashSet<>();
        final Set<CommitId> visited = new HashSet<>();
        final Deque<CacheNode> todo = new ArrayDeque<>();
        final CacheNode first = caches.getNode(start);
        if (first != null) {
            todo.add(first);
        }
        while (!todo.isEmpty()) {
            final CacheNode node = todo.remove();
            if (!visited.add(node.getCommitId())) {
                continue;
            }
            for (CacheNode parent : CacheNode.getParents(node)) {
                final CommitId id = parent.getCommitId();
                if (commits.contains(id)) {
                    found.add(id);
                } else {
                    todo.add(parent);
                }
            }
        }
        return found;
    }

    // ---- adding -----------------------------------------------------------------------------

    /**
     * Adds the value under the key; false if it was already there.
     */
    public boolean put(K key, V value) {
        return values(key).add(value);
    }

    public boolean add(K key, V value) {
        return put(key, value);
    }

    public void addPaths(K key, @NotNull Collection<? extends V> values) {
        values(key).addAll(values);
    }

    public void putRefs(K key, @NotNull Collection<? extends V> values) {
        addPaths(key, values);
    }

    /**
     * Makes the key present, with no values if it had none.
     */
    public void addRoot(K key) {
        values(key);
    }

    @NotNull
    private Set<V> values(K key) {
        return map.computeIfAbsent(key, k -> linked ? new LinkedHashSet<>() : new HashSet<>());
    }

    // ---- reading ----------------------------------------------------------------------------

    /**
     * The values of the key, empty if it has none; not modifiable.
     */
    @NotNull
    public Set<V> get(Object key) {
        final Set<V> values = map.get(key);
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    @NotNull
    public Set<V> getChildren(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getNode(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getEntries(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getPaths(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getRefs(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> refsOf(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getGraphFor(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> getCommitIds(Object key) {
        return get(key);
    }

    @NotNull
    public Set<V> parentsOf(Object key) {
        return get(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * The present keys; not modifiable.
     */
    @NotNull
    public Set<K> keySet() {
        return Collections.unmodifiableSet(map.keySet());
    }

    @NotNull
    public Set<K> keys() {
        return keySet();
    }

    @NotNull
    public Set<K> getRoots() {
        return keySet();
    }

    @NotNull
    public Set<K> getPaths() {
        return keySet();
    }

    @NotNull
    public Set<K> getRepositories() {
        return keySet();
    }

    @NotNull
    public Set<K> getCommitIds() {
        return keySet();
    }

    @NotNull
    public Set<K> commits() {
        return keySet();
    }

    @NotNull
    public Set<K> getRefKeys() {
        return keySet();
    }

    @NotNull
    public Set<K> getNodes() {
        return keySet();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    // ---- removing ---------------------------------------------------------------------------

    /**
     * Removes the key with all its values and returns them.
     */
    @NotNull
    public Set<V> remove(Object key) {
        final Set<V> values = map.remove(key);
        return values != null ? values : Collections.emptySet();
    }

    @NotNull
    public Set<V> removeAll(Object key) {
        return remove(key);
    }

    /**
     * Removes one value of the key; the key goes when its last value goes.
     */
    public boolean remove(Object key, Object value) {
        final Set<V> values = map.get(key);
        if (values == null || !values.remove(value)) {
            return false;
        }
        if (values.isEmpty()) {
            map.remove(key);
        }
        return true;
    }

    public void clear() {
        map.clear();
    }

    public void reset() {
        clear();
    }

    @Override
    public String toString() {
        return map.toString();
    }
}
