package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the text of a {@link LabeledTextField} changes.
 */
@FunctionalInterface
public interface TextChangeListener {

    void textChanged(@NotNull LabeledTextField field);
}
