package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A text as lines, e.g. one side of a file comparison as it is edited.
 */
public interface LineSource {

    @NotNull
    List<String> getLines();
}
