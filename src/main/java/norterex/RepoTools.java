package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The tools (external programs) of a repository; their actions are taken back through the
 * unregistrar when a window goes away.
 */
public interface RepoTools {
    @NotNull
    Unregistrar getUnregistrar();
}
