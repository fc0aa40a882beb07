package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Asks the user how the commit of a commit dialog is pushed right after it is made ("Commit &
 * Push").
 */
public interface PushPrompt {

    /**
     * Asks for the push; the choice reaches the consumer only when the user confirmed.
     *
     * @param afterCommit the push follows a commit that is yet to be made
     * @param amend       the commit amends HEAD
     */
    void run(boolean afterCommit, boolean amend, @NotNull Consumer<PushChoice> onConfirm, @NotNull DialogParent parent);
}
