package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * How Mercurial is run.
 */
public interface MercurialSettings {

    /**
     * The hg executable.
     */
    @NotNull
    Path getExecutable();
}
