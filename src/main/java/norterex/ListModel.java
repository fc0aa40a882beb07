package norterex;

import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

/**
 * Model of the rows shown in a filtered list. Each row filter added takes the rows shown so far
 * and returns the ones that stay shown; the list shows what the last filter returns.
 */
public interface ListModel {

    void addRowFilter(@NotNull UnaryOperator<List> filter);

    void removeRowFilter(@NotNull UnaryOperator<List> filter);
}
