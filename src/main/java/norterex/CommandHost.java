package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the history actions of a Mercurial repository window need: besides what every action of
 * the window gets, the queue that runs their confirmed operations.
 */
public interface CommandHost extends ActionHost {

    @NotNull
    CommitFlow.Executor getCallbacks();
}
