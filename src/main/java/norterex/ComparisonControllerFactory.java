/*
 * Holds one static method and cannot be instantiated; the method passes its seven arguments,
 * unchanged and in the same order, to the ComparisonController constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the comparison controller of a log window's actions.
 */
final class ComparisonControllerFactory {

    private ComparisonControllerFactory() {
    }

    @NotNull
    static ComparisonController create(CompareHandler handler, IndexPolicy indexPolicy, PathFactory pathFactory,
                                       DialogParent parent, OperationHost taskRunner, ClientEnvironmentFactory environments,
                                       RepoSettings settings) {
        // Each call returns a new controller; nothing is cached.
        return new ComparisonController(handler, indexPolicy, pathFactory, parent, taskRunner, environments, settings);
    }
}
