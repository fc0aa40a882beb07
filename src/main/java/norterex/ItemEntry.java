package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a list that stands for a ref.
 */
interface ItemEntry {

    @NotNull
    GitRef getRef();
}
