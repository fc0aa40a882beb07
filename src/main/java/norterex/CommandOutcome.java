package norterex;

/**
 * What running a command hands back to its caller; commands that hand back nothing return null.
 */
public interface CommandOutcome {
}
