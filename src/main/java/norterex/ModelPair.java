package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A bug id span together with the link definition that found it.
 */
final class ModelPair {
    @NotNull
    final RemoteSpec first;
    @NotNull
    final BugIdSpan second;

    ModelPair(@NotNull RemoteSpec first, @NotNull BugIdSpan second) {
        this.first = first;
        this.second = second;
    }
}
