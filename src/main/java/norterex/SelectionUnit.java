package norterex;

/**
 * What a text editor lets the user select and edit.
 */
public enum SelectionUnit {
    /** Characters can be selected; the text is editable if the editor is. */
    CHARACTERS,
    /** Nothing can be selected or edited. */
    NONE
}
