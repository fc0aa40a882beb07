/*
 * Describes one subtree merge: the merge commit, the mainline and split commit ids, and the
 * directory prefix. parse reads these from the git-subtree-dir, git-subtree-mainline and
 * git-subtree-split lines of a commit message and returns null unless all three are present with
 * valid SHAs. Instances compare by all four fields, so they work as set and map keys.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeOrigin
{
	private final CommitId merge;
	private final CommitId mainline;
	private final CommitId subtree;
	private final RepoPath prefix;

	@Nullable
	public static SubtreeOrigin parse(@NotNull CommitId merge, @NotNull String message)
	{
		// Only text from the first git-subtree-dir marker onward is scanned, so trailer lines
		// placed before it are ignored.
		final int index = message.indexOf("git-subtree-dir: ");
		if (index < 0)
		{
			return null;
		}

		// CRLF is folded to LF so that no line keeps a trailing carriage return, which would spoil
		// the prefix and fail the SHA check.
		final List<String> lines = StringHelpers.split(message.substring(index).replace("\r\n", "\n"), "\n", false);

		RepoPath prefix = null;
		CommitId mainline = null;
		CommitId subtree = null;
		for (final String line : lines)
		{
			// When a trailer repeats, the last occurrence wins.
			if (line.startsWith("git-subtree-dir: "))
			{
				prefix = RepoPath.fromRelative(line.substring("git-subtree-dir: ".length()));
			}
			else if (line.startsWith("git-subtree-mainline: "))
			{
				final String rawId = line.substring("git-subtree-mainline: ".length());
				// A malformed id resets the field to null, so parse returns null even if an
				// earlier line for the same key was valid.
				mainline = (ShaUtils.isSha(rawId) ? ShaUtils.parseShaOrNull(rawId) : null);
			}
			else if (line.startsWith("git-subtree-split: "))
			{
				final String rawId = line.substring("git-subtree-split: ".length());
				subtree = (ShaUtils.isSha(rawId) ? ShaUtils.parseShaOrNull(rawId) : null);
			}
		}
		return (prefix == null || mainline == null || subtree == null ? null : new SubtreeOrigin(merge, mainline, subtree, prefix));
	}

	public static SubtreeOrigin of(@NotNull CommitId merge, @NotNull CommitId mainline, @NotNull CommitId subtree, @NotNull RepoPath prefix)
	{
		return new SubtreeOrigin(merge, mainline, subtree, prefix);
	}

	private SubtreeOrigin(@NotNull CommitId merge, @NotNull CommitId mainline, @NotNull CommitId subtree, @NotNull RepoPath prefix)
	{
		this.merge = merge;
		this.mainline = mainline;
		this.subtree = subtree;
		this.prefix = prefix;
	}

	@Override
	public boolean equals(final Object o)
	{
		// Comparing the exact class means a subclass instance never equals a SubtreeOrigin.
		if ((o == null) || (o.getClass() != SubtreeOrigin.class))
		{
			return false;
		}
		final SubtreeOrigin that = (SubtreeOrigin) o;
		return Objects.equals(this.prefix, that.prefix) &&
				Objects.equals(this.merge, that.merge) &&
				Objects.equals(this.mainline, that.mainline) &&
				Objects.equals(this.subtree, that.subtree);
	}

	@Override
	public int hashCode()
	{
		// XOR of the four field hashes; it relies on non-null fields, which parse never leaves
		// null.
		return this.prefix.hashCode() ^ this.merge.hashCode() ^ this.mainline.hashCode() ^ this.subtree.hashCode();
	}

	@Override
	public String toString()
	{
		return "prefix=" + this.prefix + ";merge=" + this.merge + ";mainline=" + this.mainline + ";subtree=" + this.subtree;
	}

	public CommitId getMerge()
	{
		return merge;
	}

	public CommitId getMainline()
	{
		return mainline;
	}

	public CommitId getSubtree()
	{
		return subtree;
	}

	public RepoPath getPrefix()
	{
		return prefix;
	}
}
