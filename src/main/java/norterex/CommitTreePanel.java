package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit message part of the commit dialog, with the further pages of commit options.
 */
public interface CommitTreePanel {

    /**
     * Creates the controls in the parent.
     *
     * @param selection gives the files chosen for the commit
     */
    void init(@NotNull Supplier selection, @NotNull Preferences preferences, @NotNull Composite parent);

    @NotNull
    Control getControl();

    /** Shows the message unless one has been entered already. */
    void setInitialMessage(@Nullable String message);

    /** The message, null if none has been entered. */
    @Nullable
    String getMessage();

    void setMessage(@Nullable String message);

    /** What is missing before the commit can be done, null if nothing. */
    @Nullable
    String getHint();

    void addListener(@NotNull EditorListener listener);

    /** Lets the dialog's validation check the message. */
    void setValidator(@NotNull EditorRegistry validator);

    /** Stores the state of the option pages when the dialog is confirmed. */
    void commit();

    /** Frees what the panel holds when the dialog is closed. */
    void release();
}
