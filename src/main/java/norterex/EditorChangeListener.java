package norterex;

/**
 * Learns about changes of the text of an editor.
 */
public interface EditorChangeListener {

    /**
     * The user or the program edited the text.
     */
    void contentChanged();

    /**
     * The whole content was set anew.
     */
    void contentReplaced();
}
