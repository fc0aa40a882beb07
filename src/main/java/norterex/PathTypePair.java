/*
 * Immutable triple of two repository paths and an EntryType. toString prints the second path, then
 * the first in parentheses only when they are not equal, then the type. Paths a and b give "b(a)
 * type = " followed by the type.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Two paths of the same entry, which may differ, and the entry's type.
 */
public final class PathTypePair {

	private final RepoPath first;
	private final RepoPath second;
	private final EntryType type;


	public PathTypePair(@NotNull RepoPath first, @NotNull RepoPath second, @NotNull EntryType type) {
		this.first = first;
		this.second = second;
		this.type = type;
	}

	@Override
	public String toString() {
		return second + (!Objects.equals(first, second) ? "(" + first + ")" : "") + " type = " + type;
	}

	@NotNull
	public RepoPath first() {
		return first;
	}

	@NotNull
	public RepoPath second() {
		return second;
	}

	@NotNull
	public EntryType type() {
		return type;
	}
}
