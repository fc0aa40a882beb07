package norterex;

/**
 * What a blame window shows: each line attributed to the commit that last changed it, or to the
 * commit that originally introduced its content.
 */
public enum Perspective {
    blame,
    blameOrigin
}
