/*
 * Describes a task whose output is shown; its success message, matcher and action may each be
 * null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface OutputTask {
    String getName();

    boolean accepts(String name);

    @Nullable
    String getSuccessMessage();

    @Nullable
    OutputMatcher getMatcher();

    boolean isHidden();

    @Nullable
    DialogParent getAction();

    boolean isRepeatable();
}
