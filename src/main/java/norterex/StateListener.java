package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the details of a model are shown or have been updated.
 *
 * @param <T> the model type
 */
public interface StateListener<T> {

    void showDetails(@NotNull T model, boolean rootChanged);

    void updateDetails(@NotNull T model, boolean rootChanged);
}
