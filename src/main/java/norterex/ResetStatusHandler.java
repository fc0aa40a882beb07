/*
 * Selection handler that, for any log window selection, sends a reset to the export callback:
 * commits are flagged as changed, the change set is the single PathChange.ALL, the mode is RESET
 * and no git dir is given.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final
class ResetStatusHandler extends SelectionActionHandler
{
    private final ExportCallback cache;

    ResetStatusHandler(@NotNull LogWindowSelectionModel selection, @NotNull ExportCallback cache)
    {
        super(selection);
        this.cache = cache;
        init();
    }

    protected boolean isSupported(@NotNull LogWindowSelectionModel selection)
    {
        // Because this always returns true, canHandle accepts any item.
        return true;
    }

    protected void reset(@NotNull LogWindowSelectionModel selection)
    {
        cache.export(true, Collections.singleton(PathChange.ALL), GraphUpdateMode.RESET, null);
    }

    @Override
    protected boolean canHandle(@NotNull GenericNode item)
    {
        // The cast means an item that is not a LogWindowSelectionModel fails with a
        // ClassCastException.
        return isSupported((LogWindowSelectionModel) item);
    }

    @Override
    protected void handleAny(@NotNull Object item)
    {
        reset((LogWindowSelectionModel) item);
    }
}
