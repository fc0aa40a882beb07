package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Treats every commit as supported and answers any request by invalidating all cached path changes
 * in reset mode.
 */
final
class ResetStatusHandler extends SelectionActionHandler
{
    private final ExportCallback cache;

    ResetStatusHandler(@NotNull Commit2 selection, @NotNull ExportCallback cache)
    {
        super(selection);
        this.cache = cache;
        // Initialized last, so the cache field is set before the base class uses it.
        init();
    }

    protected boolean isSupported(@NotNull Commit2 selection)
    {
        return true;
    }

    protected void reset(@NotNull Commit2 selection)
    {
        // The selection is ignored, because the whole cache is invalidated.
        cache.export(true, Collections.singleton(PathChange.ALL), GraphUpdateMode.RESET, null);
    }

    @Override
    protected boolean canHandle(@NotNull GenericNode item)
    {
        return isSupported((Commit2) item);
    }

    @Override
    protected void handleAny(@NotNull Object item)
    {
        reset((Commit2) item);
    }
}
