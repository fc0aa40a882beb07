package norterex;

/**
 * The window part whose toolbar settings a toolbar page edits.
 */
public interface ProjectHost {
}
