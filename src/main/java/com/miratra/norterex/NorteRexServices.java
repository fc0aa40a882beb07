package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's settings of the version control executables.
 */
public interface NorteRexServices {

    interface GitExecutables {
        /** The Git executable, null if none is configured. */
        @Nullable
        Path getGitPath();
    }

    interface HgExecutables {
        /** The Mercurial executable, null if none is configured. */
        @Nullable
        Path getHgPath();
    }

    @NotNull
    GitExecutables getGitSettings();

    @NotNull
    HgExecutables getHgSettings();
}
