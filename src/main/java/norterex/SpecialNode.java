/*
 * Defines four fixed group nodes (head, bookmarks, local branches and closed branches), used as
 * graph refs and as origin groups, each with a display name and a URI.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SpecialNode implements ActionItem {
	public static final SpecialNode HEAD = new SpecialNode("HEAD", "head://");
	public static final SpecialNode BOOKMARKS = new SpecialNode("Bookmarks", "bookmarks://");
	public static final SpecialNode LOCAL_BRANCHES = new SpecialNode("Local Branches", "branches://");
	public static final SpecialNode CLOSED_BRANCHES = new SpecialNode("Closed Branches", "closed-heads://");

	private final String name;

	private final String uri;

	private SpecialNode(@NotNull String name, @NotNull String uri) {
		this.name = name;
		this.uri = uri;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getUri() {
		return uri;
	}

	@Override
	public final String toString() {
		return getUri();
	}

	@Override
	public final int hashCode() {
		return uri.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		// Equality and hashing use only the URI and require exactly the same class, so two nodes
		// with the same URI but different names count as equal.
		if (obj == null || obj.getClass() != getClass()) return false;
		SpecialNode other = (SpecialNode) obj;
		return Objects.equals(uri, other.uri);
	}
}
