package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the nodes whose details are shown.
 */
public interface DetailSource {

    @NotNull
    Set getNodes();
}
