/*
 * Pairs an anchor with a commit-scoped path as an immutable value. Equality and the hash combine
 * both parts, so instances can serve as map keys or set members.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Holds an anchor and an associated commit ref.
 *
 */
public class AnchoredPoint {
	@NotNull
	private final Anchor anchor;
	@NotNull
	private final PathAtCommit ref;

	public AnchoredPoint(@NotNull Anchor anchor, @NotNull PathAtCommit ref) {
		this.anchor = anchor;
		this.ref = ref;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == this.getClass()) {
			AnchoredPoint other = (AnchoredPoint)obj;
			// Points are equal only when both ref and anchor are equal; the exact class comparison
			// keeps instances of different classes unequal.
			return this.ref.equals(other.ref) && this.anchor.equals(other.anchor);
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// The XOR of both hashes agrees with equals, because equal points have equal parts.
		return this.anchor.hashCode() ^ this.ref.hashCode();
	}

	@Override
	public String toString() {
		return this.ref + " (anchor " + this.anchor + ")";
	}

	@NotNull
	public Anchor getAnchor() {
		return this.anchor;
	}

	@NotNull
	public PathAtCommit getRef() {
		return this.ref;
	}
}
