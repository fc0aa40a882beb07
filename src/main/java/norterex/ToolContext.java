/*
 * Exposes the variables, optional label and files a tool runs with; EMPTY is a shared context
 * holding none of them.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Context information for an external tool.
 */
public interface ToolContext {

    ToolContext EMPTY = new EmptyToolContext();

    @NotNull
    Map getVariables();

    @Nullable
    String getLabel();

    @NotNull
    Collection getFiles();
}
