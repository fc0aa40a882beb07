package com.miratra.git.core.executable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A view that runs Git for the repositories selected in it.
 */
public interface ExecutableHost extends GitExecutableProvider {

    /**
     * The selected items, in the order they are shown.
     */
    @NotNull
    List getSelectedItems();

    /**
     * The Git executable the view's commands run with.
     */
    @NotNull
    CgGitExecutable getGitExecutable();

    /**
     * True while none of the view's tasks is running.
     */
    boolean isIdle();

    /**
     * Asks, where needed, whether the view may be closed, and closes it; force closes without
     * asking.
     */
    void confirmClose(boolean force);
}
