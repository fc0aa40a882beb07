package norterex;

/**
 * A revision given by a ref, e.g. a branch or tag, rather than by a plain commit id.
 */
public interface RefRevision extends CommitIdentity {
}
