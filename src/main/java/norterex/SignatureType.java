package norterex;

/**
 * Whether a ref's tag carries a signature.
 */
public enum SignatureType {
    signed,
    plain
}
