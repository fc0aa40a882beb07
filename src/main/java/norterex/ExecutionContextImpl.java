package norterex;

/**
 * The action registry of a window that also serves as the execution context of its commands;
 * progress reports are not shown.
 */
public final class ExecutionContextImpl extends ActionRegistry implements ExecutionContext {
}
