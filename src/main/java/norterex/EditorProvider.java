package norterex;

/**
 * Opens the file of a blame view in an editor.
 */
public interface EditorProvider {
}
