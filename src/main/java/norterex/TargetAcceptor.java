package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the items of a tool bar in order: actions, separators, drop-down menus and the context
 * menu of the tool bar.
 */
public interface TargetAcceptor {

    /** Adds a button for the action; null is skipped. */
    void addItem(@Nullable ActionBase action);

    /** Adds a separator; a visible one is drawn as a line, an invisible one only leaves a gap. */
    void addItem(boolean visible);

    /** Adds a button with the text that runs the handler in the tool bar's action context. */
    void addItem(@NotNull String text, @NotNull Consumer<ActionContext> handler);

    /** Adds a drop-down button whose menu the populator fills when it opens. */
    void addMenu(@NotNull ContextMenuBuilder populator);

    /** Lets the visitor add its items here. */
    default void visit(@NotNull ItemVisitor visitor) {
        visitor.build(this);
    }

    /** Sets the menu of the tool bar's trailing drop-down button; null shows none. */
    void accept(@Nullable ContextMenuBuilder builder);
}
