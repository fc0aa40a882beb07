package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings that hand their options to a writer, e.g. to lay out a view with them.
 */
public interface WritableSettings {

    void saveTo(@NotNull OptionsWriter writer);
}
