package norterex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Reloads the LFS locks of a repository and hands them to its node, so the file views show the
 * current lock state.
 */
final class LfsLockRefresher {

    private LfsLockRefresher() {
    }

    /**
     * Reads the locks with "git lfs locks --json" and notifies the listener that the lock state of
     * the path (the whole repository for null) changed.
     */
    static void refresh(@Nullable RepoPath path, @NotNull FileNode node, @NotNull OperationChangeListener listener,
                        @NotNull RepositoryClientEnvironment environment, @NotNull CommandListener mode) throws OperationFailedException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        environment.newLfsCommands().listLocks(out, false, true, mode);
        final Map<RepoPath, LfsLock> locks = parseLocks(new String(out.toByteArray(), StandardCharsets.UTF_8));
        node.setLfsLocks(locks);
        listener.notifyChanged(new DataSourceImpl(node, path != null ? path : RepoPath.ROOT), ChangeKind.ALL, path == null);
    }

    /**
     * Parses the JSON array of locks; entries without id or path are skipped.
     */
    @NotNull
    static Map<RepoPath, LfsLock> parseLocks(@NotNull String json) {
        final Map<RepoPath, LfsLock> locks = new HashMap<>();
        final Object parsed = JSONValue.parse(json);
        if (!(parsed instanceof JSONArray)) {
            return locks;
        }
        for (final Object entry : (JSONArray) parsed) {
            if (!(entry instanceof JSONObject)) {
                continue;
            }
            final JSONObject lock = (JSONObject) entry;
            final Object id = lock.get("id");
            final Object lockPath = lock.get("path");
            if (id == null || lockPath == null) {
                continue;
            }
            final Object owner = lock.get("owner");
            final String ownerName = owner instanceof JSONObject ? (String) ((JSONObject) owner).get("name") : null;
            final RepoPath repoPath = RepoPath.fromRelative(lockPath.toString());
            locks.put(repoPath, new LfsLock(id.toString(), repoPath, ownerName, parseDate(lock.get("locked_at")), false));
        }
        return locks;
    }

    /**
     * Lock times are ISO 8601 in UTC, e.g. "2024-05-01T10:15:30Z"; unreadable times become the
     * epoch.
     */
    @NotNull
    private static Date parseDate(@Nullable Object value) {
        if (value == null) {
            return new Date(0);
        }
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(value.toString());
        } catch (ParseException e) {
            return new Date(0);
        }
    }
}
