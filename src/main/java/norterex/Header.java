package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The header area of a dialog, showing its title above the content.
 */
public interface Header {

    void setTitle(@NotNull String title);
}
