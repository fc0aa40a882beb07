package norterex;

/**
 * Which revisions a single file is compared in: HEAD or index against the working tree, or HEAD
 * against the index.
 */
public enum CompareMode {
    HEAD,
    INDEX,
    HEAD_INDEX
}
