package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.Application;

/**
 * Prepares the settings directory for the stand-alone updater, which keeps its download and its
 * log (updater-log.txt, which the application backs up on its next start) there.
 */
public final class ApplicationSetup {
    private ApplicationSetup() {
    }

    /** Where the updater keeps its download and its log. */
    @NotNull
    public static Path getDataDirectory(@NotNull Application application) {
        return application.getSettingsRoot();
    }

    /** Creates the data directory and tells the environment where the settings are. */
    public static void prepare(@NotNull Application application) {
        try {
            Files.createDirectories(getDataDirectory(application));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + getDataDirectory(application), e);
        }
        Environment.initialize(application.getSettingsRoot());
    }
}
