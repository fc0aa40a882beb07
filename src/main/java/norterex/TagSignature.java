package norterex;

/**
 * Whether a tag carries a PGP signature.
 */
public enum TagSignature {
    plain,
    signed
}
