package norterex;

/**
 * Whether added and removed files are paired up as moves.
 */
public enum DetectionMode {
    off,
    on
}
