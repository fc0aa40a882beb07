package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * What is selected in a branch panel.
 */
public interface PanelState {
    /**
     * The selected items, e.g. the files an external tool is run for.
     */
    @NotNull
    Collection getSelection();
}
