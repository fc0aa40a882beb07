package norterex;

public enum PushMode {
	off,
	withLease,
	overwrite;

	/**
	 * Never yields overwrite; force must be chosen directly.
	 */
	public static PushMode fromLease(boolean withLease) {
		return withLease ? PushMode.withLease : PushMode.off;
	}

	/**
	 * Whether the mode lets a push replace remote commits, with or without a lease.
	 */
	public boolean isForce() {
		return this != off;
	}
}
