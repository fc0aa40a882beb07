package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a scanner found about the checkout of a submodule.
 */
public interface SubmoduleHeadInfo {

    @NotNull
    SubmoduleState getState();
}
