/*
 * Builds a per-path lookup of LFS locks for a repository's work tree from two JSON cache files,
 * one for remote locks and one for local locks. load reads the remote file first, then overlays a
 * local entry only where the remote file holds a lock with the same id for that path, so local
 * locks the remote does not know are dropped. readLocks expects a JSON array of objects: a bad
 * entry is logged and skipped, while an unreadable or unparsable file fails with
 * OperationFailedException. A repository without a work tree gets a shared empty cache.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.miratra.common.io.PathUtils;
import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class LfsLockCache
{
	/**
	 * Shared instance backed by an immutable empty map, so getLock on it always returns null.
	 */
	private static final LfsLockCache EMPTY = new LfsLockCache(Collections.emptyMap());

	/**
	 * Parses timestamps of seconds precision, then an optional fraction of zero to nine digits
	 * after a decimal point, then a zone id or offset such as Z or +02:00.
	 */
	private static final DateTimeFormatter DATE_FORMATTER;

	static {
		DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
		builder.appendPattern("yyyy-MM-dd'T'HH:mm:ss");
		builder.appendFraction(ChronoField.MILLI_OF_SECOND, 0, 9, true);
		builder.appendZoneOrOffsetId();
		DATE_FORMATTER = builder.toFormatter();
	}

	private static final JdkLogger log = LoggerFactory.getLogger("norterex.status");

	/**
	 * Cache file of the locally held locks, or null if the repository has no work tree.
	 */
	@Nullable
	public static Path localLockCachePath(@NotNull LocalGitRepository repository)
	{
		if (!repository.hasWorkTree())
			return null;

		return repository.getWorkTreeDir().resolve("norterex/lfs-locks-local");
	}
	/**
	 * Cache file of the locks known from the remote, or null if the repository has no work tree.
	 */
	@Nullable
	public static Path remoteLockCachePath(@NotNull LocalGitRepository repository)
	{
		if (!repository.hasWorkTree())
			return null;

		return repository.getWorkTreeDir().resolve("norterex/lfs-locks-remote");
	}

	public static LfsLockCache load(LocalGitRepository repository)
	{
		if (!repository.hasWorkTree())
			return EMPTY;

		Path localLockCache = localLockCachePath(repository);
		Path remoteLockCache = remoteLockCachePath(repository);

		if (localLockCache == null || remoteLockCache == null)
			return EMPTY;

		Map<RepoPath, LfsLock> locks = new HashMap<>();

		// Remote locks seed the result, so every remote lock is present unless a matching local
		// one replaces it.
		Map<RepoPath, LfsLock> remoteLocks = readLocks(remoteLockCache, false);

		locks.putAll(remoteLocks);

		Map<RepoPath, LfsLock> localLocks = readLocks(localLockCache, true);

		// a local lock replaces the remote one only if both have the same id
		for (RepoPath path: localLocks.keySet()) {
			LfsLock localLock = localLocks.get(path);
			LfsLock remoteLock = remoteLocks.get(path);
			if (remoteLock != null && Objects.equals(remoteLock.getLockId(), localLock.getLockId()))
				locks.put(path, localLock);
		}

		return new LfsLockCache(locks);
	}

	@SneakyThrows
	public static Map<RepoPath, LfsLock> readLocks(Path cacheFile, boolean local)
	{
		// A missing, non-regular or zero-length file yields an immutable empty map, so callers
		// must not add to the returned map.
		if (!Files.isRegularFile(cacheFile) || PathUtils.getFileSize(cacheFile) == 0)
			return Collections.emptyMap();

		Map<RepoPath, LfsLock> result = new HashMap<>();

		JSONParser parser = new JSONParser();
		JSONArray array;
		try {
			Object json;
			try (Reader reader = PathUtils.openReader(cacheFile, true)) {
				json = parser.parse(reader);
			}
			// The top level must be an array; any other JSON value is logged and gives an empty
			// result.
			array = json instanceof JSONArray ? (JSONArray)json : null;
			if (array == null) {
				log.warn("Unexpected JSON type '" + json.getClass() + "' for LFS locks-cache");
				return result;
			}
		}
		catch (IOException | ParseException e) {
			throw new OperationFailedException(e);
		}

		for (Object json: array) {
			if (!(json instanceof JSONObject)) {
				log.warn("Unexpected JSON type '" + json.getClass() + "' for LFS locks-cache entry");
				continue;
			}
			JSONObject jsonObject = (JSONObject)json;
			try {
				String lockId = (String) JsonUtils.readRequired(jsonObject, "id", String.class);
				RepoPath path = RepoPath.fromAbsolute((String) JsonUtils.readRequired(jsonObject, "path", String.class));
				// The local cache may leave out owner/name and gets a null owner; a remote entry
				// without it fails and is skipped.
				String owner = local ?
					(String) JsonUtils.readOptional(jsonObject, "owner/name", String.class) :
					(String) JsonUtils.readRequired(jsonObject, "owner/name", String.class);
				// The zone or offset in the text determines the instant.
				Date lockedAt = Date.from(ZonedDateTime
					.parse((String) JsonUtils.readRequired(jsonObject, "locked_at", String.class), DATE_FORMATTER)
					.toInstant());
				// Entries are keyed by path, so a later entry for the same path replaces an
				// earlier one.
				result.put(path, new LfsLock(lockId, path, owner, lockedAt, local));
			}
			catch (IOException | DateTimeParseException e) {
				// A missing required field or an unparsable timestamp drops only this entry; the
				// rest of the array is still read.
				log.warn(e.getMessage());
			}
		}

		return result;
	}

	/**
	 * Holds the map passed to the constructor as is, keyed by repository path.
	 */
	private final Map<RepoPath, LfsLock> locks;

	private LfsLockCache(Map<RepoPath, LfsLock> _locks)
	{
		locks = _locks;
	}

	@Nullable
	public LfsLock getLock(@NotNull RepoPath path)
	{
		// Null when neither cache holds an accepted lock for the path.
		return locks.get(path);
	}
}
