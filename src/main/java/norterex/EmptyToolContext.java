/*
 * Supplies a tool context with no variables, no label and no files, returning the shared immutable
 * empty collections rather than null.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class EmptyToolContext implements ToolContext {
    @Override
    @NotNull
    public Map getVariables() {
        return Collections.emptyMap();
    }

    @Override
    @Nullable
    public String getLabel() {
        return null;
    }

    @Override
    @NotNull
    public Collection getFiles() {
        return Collections.emptyList();
    }
}
