package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class ObjectRef implements RefSource {

	@SuppressWarnings("NullableProblems")
	private final GitRemoteName owner;
	@SuppressWarnings("NullableProblems")
	private final CommitId ref;

	/**
	 * <p>Creates a new instance.</p>
	 *
	 * @param owner the owner of the ref (target/container)
	 * @param ref   the revision at the end of the ref
	 */
	public ObjectRef(
			@NotNull final GitRemoteName owner,
			@NotNull final CommitId ref
	) {
		this.owner = owner;
		this.ref = ref;
	}

	@Override
	@NotNull
	public CommitId getRef() {
		return ref;
	}

	@Override
	public boolean equals(final Object object) {
		// Equality requires the exact class, so subclasses never equal an ObjectRef; both owner
		// and ref must match.
		if (object == null || object.getClass() != ObjectRef.class)
			return false;
		//noinspection CastToConcreteClass
		return Objects.equals(owner, ((ObjectRef)object).owner) && Objects.equals(ref, ((ObjectRef)object).ref);
	}

	@Override
	public int hashCode() {
		// XOR of the two hashes stays consistent with equals; swapping owner and ref values of
		// equal hash gives the same result.
		return owner.hashCode() ^ ref.hashCode();
	}

	public GitRemoteName getTarget() {
		return owner;
	}
}
