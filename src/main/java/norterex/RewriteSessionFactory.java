package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the session a history rewrite of one Mercurial repository runs in.
 */
public interface RewriteSessionFactory {

    @NotNull
    RewriteSession open(@NotNull Repository7 repository) throws GitException2;
}
