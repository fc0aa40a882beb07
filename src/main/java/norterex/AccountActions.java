package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the buttons beside a list of accounts do.
 */
public interface AccountActions<T> {

    /** The accounts shown. */
    @NotNull
    ConfigurableList getModel();

    /**
     * Lets the user pick and set up a new account; the consumer is told about the added account.
     *
     * @param selected the account selected in the list, if any
     */
    void selectProvider(@NotNull TaskContext context, @Nullable T selected, @NotNull Consumer consumer);

    /**
     * Lets the user edit the account; the runnable runs once the edit is done.
     */
    void editAccount(@NotNull T account, @NotNull TaskContext context, @NotNull Runnable done);
}
