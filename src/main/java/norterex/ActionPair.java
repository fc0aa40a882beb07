/*
 * Holds the two option actions of a two-pane panel. Both are fixed at construction, and the class
 * has nothing beyond its two getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The two option actions of a two-pane panel.
 */
public final class ActionPair {

    @NotNull
    private final ActionBase firstAction;
    @NotNull
    private final ActionBase secondAction;

    public ActionPair(@NotNull ActionBase firstAction, @NotNull ActionBase secondAction) {
        this.firstAction = firstAction;
        this.secondAction = secondAction;
    }

    @NotNull
    public ActionBase getFirstAction() {
        return firstAction;
    }

    @NotNull
    public ActionBase getSecondAction() {
        return secondAction;
    }
}
