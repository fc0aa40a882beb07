/*
 * Parses git ls-remote lines of the form sha, tab, ref into a map from ref to commit, and serves
 * as the RemoteRefs result. A HEAD line sets headId; the first later ref with the same commit
 * becomes headRef. A branch listed before the HEAD line is therefore never matched.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RemoteRefsImpl
		extends GitOutputHandler
		implements RemoteRefs
{
	private final Map refs = new HashMap<>();
	private final boolean headOnly;

	private CommitId headId;
	private GitRef headRef;

	protected RemoteRefsImpl(final boolean headOnly, @NotNull final CommandListener listener)
	{
		super(listener, null);
		this.headOnly = headOnly;
	}

	@Override
	public void onOutputLine(@NotNull final String line)
	{
		// A line without exactly one tab is logged and skipped.
		final String[] parts = line.split("\t");
		if (parts.length != 2)
		{
			logger.debug("Strange ls-remote line received: " + line);
			return;
		}

		final CommitId commit;
		try
		{
			// An unparsable sha is logged and its line skipped; a null result is skipped below.
			commit = ShaUtils.parseShaCheckedOrNull(parts[0]);
		}
		catch (final OperationFailedException e)
		{
			logger.debug(e.getMessage());
			return;
		}

		final GitRef ref = GitRef.of(parts[1]);
		if (commit == null) {
			logger.debug("Ignoring NULL ref '" + ref + "'");
			return;
		}

		if (ref.isHead())
		{
			// If HEAD appears twice, the first commit is kept.
			if (headId != null)
			{
				logger.debug("Duplicate head " + headId + " and " + commit);
			}
			else
			{
				headId = commit;
			}
			// With headOnly set, HEAD's own line stays out of the map.
			if (headOnly) {
				return;
			}
		}
		else if (headId != null && Objects.equals(headId, commit))
		{
			// When several refs share HEAD's commit, only the first one becomes headRef.
			if (headRef != null)
			{
				logger.debug("HEAD ambiguous " + headRef + " vs. " + ref + " -- using first");
			}
			else
			{
				headRef = ref;
			}
		}

		refs.put(ref, commit);
	}

	@Override
	@Nullable
	public String getErrorMessage(int exitCode)
	{
		// If the base message is "X" and the last stderr line is "Y", the result is "X: Y"; with
		// no stderr line it is "X".
		final String line = super.getErrorMessage(exitCode);
		final String error = getLastErrorLine();
		if (line != null && error != null)
			return line + ": " + error;
		else
			return line;
	}

	// Implementation of RemoteRefs

	@Override
	public Set refNames()
	{
		// Returns the backing map's key set, not a copy.
		return refs.keySet();
	}

	@Override
	public Map refMap()
	{
		return refs;
	}

	@Override
	@Nullable
	public GitRef headRef()
	{
		return headRef;
	}
}
