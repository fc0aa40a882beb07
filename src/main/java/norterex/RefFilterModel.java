package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model behind a branches view's check marks: which refs and branches the user switched on,
 * e.g. the refs a log shows. {@link HandlerBinding} answers a {@link ListenerHub}'s queries with it.
 */
public interface RefFilterModel {

    boolean isRefVisible(@NotNull BranchTreeRef ref);

    /**
     * Whether the branch is switched on or off; null when the model has no state for it.
     */
    @Nullable
    Boolean getBranchState(@NotNull BranchTreeGroup branch);

    boolean isBranchVisible(@NotNull BranchTreeGroup branch);

    /**
     * Takes over the visibility the user chose for refs and branches.
     */
    void applyFilter(@NotNull FilterState state);

    /**
     * The listener hears of each change of the check marks.
     */
    void addChangeListener(@NotNull Consumer<RefFilterModel> listener);
}
