/*
 * Opens an index editor with refresh flags, a dialog parent and the IndexSaveTarget used for
 * saving.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface IndexEditorOpener {
    void open(boolean refreshIndex, boolean refreshWorkingTree, DialogParent parent, @NotNull IndexSaveTarget saver);
}
