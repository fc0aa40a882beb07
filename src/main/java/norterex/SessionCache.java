/*
 * Cache in which every method is synchronized on the instance. It holds three maps: GraphData with
 * its BlameCommitGraph per BlamePosition, a RefListBuilder per ClientConfig, and a ProjectSink per
 * ClientConfig. register and findEntry form a lookup that returns a stored entry only when its
 * line mode, line end, charset and tag group settings match the request. create hands out the
 * ProjectSink set for a config, or a fresh adapter.
 */
package norterex;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SessionCache implements SinkFactory {

    /**
     * Compares two results on line mode, line end and charset only; Objects.equals lets both
     * charsets be null.
     */
    public static boolean isSameKey(final GraphData result,
                                    final GraphData freshResult) {
        return result.isLineMode() == freshResult.isLineMode()
               && result.isLineEnd() == freshResult.isLineEnd()
               && Objects.equals(result.getCharset(),
                                 freshResult.getCharset());
    }

    private final Map<BlamePosition, ControlPair> entries = new HashMap<>();

    private final Map<ClientConfig, RefListBuilder> pageSettings = new HashMap<>();
    private final Map<ClientConfig, ProjectSink> stateByKey = new HashMap<>();

    @NotNull
    @Override
    public synchronized StringSink create(@Nullable final ClientConfig key) {
        // A null key, or a config without state, gets a new StringSinkAdapter on each call rather
        // than a shared one.
        StringSink result = key != null ? stateByKey.get(key) : null;
        if (result == null) {
            result = new StringSinkAdapter();
        }
        return result;
    }

    public synchronized Set<BlamePosition> getKeys(){
        // Returns a copy so callers can iterate after the lock is released.
        return new HashSet<>(entries.keySet());
    }

    public synchronized void register(@NotNull final GraphData result,
                                      @NotNull final BlameCommitGraph page) {
        // Keyed by the result's root info, so registering again for the same position replaces the
        // earlier pair.
        entries.put(result.getRootInfo(),
                    new ControlPair(result, page));
    }

    public synchronized void putSettings(@NotNull final ClientConfig key,
                                         @NotNull final RefListBuilder settings) {
        pageSettings.put(key, settings);
    }

    public synchronized void setState(@NotNull final ClientConfig config,
                                      @Nullable final Project folder) {
        // Passing null removes the config's sink, after which create falls back to a new adapter.
        if (folder != null) {
            stateByKey.put(config, new ProjectSink(folder));
        }
        else {
            stateByKey.remove(config);
        }
    }

    @Nullable
    public synchronized ControlPair getEntry(@NotNull final BlamePosition info) {
        return entries.get(info);
    }

    @Nullable
    public synchronized RefListBuilder getSettings(@NotNull final ClientConfig key) {
        return pageSettings.get(key);
    }

    @Nullable
    public synchronized GraphData getResult(
            @NotNull final BlamePosition rootInfo, final boolean lineMode, final boolean lineEnd, final Charset charset,
            @NotNull final TagGroupConfig taggerSettings) {
        final ControlPair entry = findEntry(rootInfo, lineMode, lineEnd, charset, taggerSettings);
        return entry != null ? (GraphData) entry.first : null;
    }

    // The cached entry is only reused when all of its settings match the requested ones.
    @Nullable
    public synchronized ControlPair findEntry(
            @NotNull final BlamePosition rootInfo, final boolean lineMode, final boolean lineEnd, final Charset charset,
            @NotNull final TagGroupConfig taggerSettings) {
        final ControlPair entry = entries.get(rootInfo);
        if (entry == null) {
            return null;
        }
        // The pair's first element must be the GraphData and the second the BlameCommitGraph, the
        // order register stores them in.
        final GraphData result = (GraphData) entry.first;
        final BlameCommitGraph diffView = (BlameCommitGraph) entry.second;
        // A stored entry with different settings yields null but stays cached until register
        // replaces it or clear runs. For example, a request with line mode off misses an entry
        // stored with line mode on.
        if (result.isLineMode() == lineMode && result.isLineEnd() == lineEnd
                && Objects.equals(charset, result.getCharset())
                && TagGroupConfig.isEquivalent(taggerSettings, diffView.getTagGroupConfig())) {
            return entry;
        }
        return null;
    }

    public synchronized void clear() {
        entries.clear();
    }

}
