package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks whether to rebase onto a commit that no other ref reaches, so the rebased commits would be
 * the only way to it.
 */
final class RebaseConfirmation {
    private final RebaseJob owner;

    RebaseConfirmation(@NotNull RebaseJob owner) {
        this.owner = owner;
    }

    /**
     * Asks on the UI thread and waits for the answer.
     *
     * @return whether the user confirmed
     */
    boolean run() {
        return DisplayUtils.syncCall(() -> Dialogs.confirm("sgRebaseUnreachableOnto", RebaseTexts.getRebaseTitle(),
                                                           "Do you want to rebase onto a commit which no branch or tag contains?",
                                                           "Commits only reachable from the rebased branch will not be reachable any more after the rebase.",
                                                           RebaseTexts.getRebaseName(), false, owner.progress), false);
    }
}
