package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * The refs a selection starts from, stored in the settings as their URIs.
 */
public interface SelectionRoots {

    /**
     * No roots.
     */
    SelectionRoots DEFAULT = Collections::emptySet;

    @NotNull
    Set<ActionItem> getRoots();

    /**
     * The roots as stored: their URIs, separated by spaces.
     */
    @NotNull
    static String rootsOf(@NotNull SelectionRoots roots) {
        return roots.getRoots().stream().map(ActionItem::getUri).collect(Collectors.joining(" "));
    }
}
