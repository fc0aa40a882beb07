/*
 * Persists known subtree origins through FileCache, together with a revision number and the object
 * id of the last recorded root node. Origins sit in a map keyed by mainline commit. addOrigin and
 * updateRevision change state and call markDirty. save writes the revision, the root id, a record
 * count and one record per origin, and load reads the same layout back.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.miratra.q.io.BinaryInput;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeOriginCache extends FileCache
{
	private static final JdkLogger LOG = LoggerFactory.getLogger("git.nodecache");

	/**
	 * load rejects any other stored version with a reset result instead of parsing it.
	 */
	private static final int FORMAT_VERSION = 2;

	private final Map<CommitId, SubtreeOrigin> origins;

	/**
	 * Revision and root id from the last updateRevision or load; they are written ahead of the
	 * origin records.
	 */
	private int revision;
	@Nullable
	private ShaObjectId mainline;

	public SubtreeOriginCache(Path cacheDirectory)
	{
		super(cacheDirectory,
				"norterex-subtree-origin-cache",
				FORMAT_VERSION,
				"subtree-origins");

		this.origins = new HashMap<>();
	}

	@Override
	protected void clearState()
	{
	}

	@Override
	protected CacheLoadResult load(final int formatVersion, final BinaryInput in, final Path cacheDirectory)
			throws IOException
	{
		if (formatVersion != FORMAT_VERSION)
		{
			return new CacheLoadResult("Unsupported format '" + formatVersion + "', resetting.", true, null);
		}

		this.revision = in.readInt();
		// The root id may be absent, unlike the three ids of each record, which use the non-null
		// reader.
		this.mainline = NodeDatabase.readObjectId(in);

		final int count = in.readInt();
		// Records go into a fresh map first, so a read failure partway through leaves the previous
		// origins untouched.
		final Map<CommitId, SubtreeOrigin> map = new HashMap<>();
		for (int i = 0; i < count; ++i)
		{
			final ShaObjectId merge = NodeDatabase.readNonNullObjectId(in);
			final ShaObjectId mainline = NodeDatabase.readNonNullObjectId(in);
			final ShaObjectId subtree = NodeDatabase.readNonNullObjectId(in);
			final RepoPath prefix = readPrefix(in);
			final SubtreeOrigin origin = SubtreeOrigin.of(merge, mainline, subtree, prefix);
			// Entries loaded here are keyed by their mainline commit, as addOrigin also keys them.
			map.put(origin.getMainline(), origin);
		}

		this.origins.clear();
		this.origins.putAll(map);

		return new CacheLoadResult(this.origins.size() + " subtree origins", false, null);
	}

	@Override
	protected String save(final DataOutputStream out, final Path cacheDirectory)
			throws IOException
	{
		try
		{
			final ObjectIdWriter writer = new ObjectIdWriter();

			out.writeInt(this.revision);
			writer.writeId(this.mainline, out);

			// Records are written in mainline-key order, so the same origins always produce the
			// same byte sequence.
			final List<CommitId> mainlines = CollectionUtils.sorted(this.origins.keySet(), Comparator.comparing(CommitId::getKey));
			out.writeInt(mainlines.size());
			for (final CommitId mainline : mainlines)
			{
				final SubtreeOrigin origin = this.origins.get(mainline);
				// Each record is merge, mainline and split ids followed by the prefix, the same
				// order load reads them in.
				writer.writeId(ShaUtils.asWrappedId(origin.getMerge()), out);
				writer.writeId(ShaUtils.asWrappedId(origin.getMainline()), out);
				writer.writeId(ShaUtils.asWrappedId(origin.getSubtree()), out);
				writePrefix(origin.getPrefix(), out);
			}

			return mainlines.size() + " subtree origins";
		}
		catch (OperationFailedException e)
		{
			// Writer failures are wrapped so that save reports only IOException.
			throw new IOException(e);
		}
	}

	public @NotNull Collection getOrigins()
	{
		// Callers get a read-only view backed by the live map, so later addOrigin calls show
		// through it.
		return Collections.unmodifiableCollection(origins.values());
	}

	public void addOrigin(@NotNull SubtreeOrigin origin)
	{
		// The key is the mainline commit; a second origin for the same key replaces the first after a
		// debug note.
		final CommitId mainline = origin.getMainline();
		if (this.origins.containsKey(mainline))
		{
			LOG.debug("Mainline " + mainline + " was already reported.");
		}
		this.origins.put(mainline, origin);
		markDirty();
	}

	public int getRevision()
	{
		return this.revision;
	}

	public @Nullable ShaObjectId getMainline()
	{
		return this.mainline;
	}

	public void updateRevision(final int revision, final CacheNode root)
	{
		// Revisions may only move forward, or repeat with the same root id: from revision 5 with
		// root X, updateRevision(5, X) or (6, any root) passes, while (5, Y) or (4, X) fails the
		// check.
		Checks.checkTrue(revision > this.revision || revision == this.revision && Objects.equals(this.mainline, (root != null ? root.getObjectId() : null)));

		this.revision = revision;
		// A null root stores a null id, which save writes through the same id writer.
		this.mainline = (root != null ? root.getObjectId() : null);
		markDirty();
	}

	private static RepoPath readPrefix(final BinaryInput in)
			throws IOException
	{
		// Prefixes are stored as an int byte length followed by that many UTF-8 bytes, matching
		// writePrefix.
		final byte[] buffer = new byte[in.readInt()];
		in.readFully(buffer);
		return RepoPath.fromRelative(new String(buffer, StandardCharsets.UTF_8));
	}

	private static void writePrefix(final RepoPath path, final DataOutputStream out)
			throws IOException
	{
		final byte[] bytes = path.getPath().getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
