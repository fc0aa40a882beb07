package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The license the DeepGit window runs under: the application's license when it is a professional,
 * evaluation or demo license. Separate DeepGit license files are not accepted here; this check
 * refuses them, so only the application's license can make it valid.
 */
public final class LicenseCheck extends LicenseFile {
    @NotNull
    private final Supplier<LicenseDetails> applicationLicense;
    @Nullable
    private LicenseDetails details;

    private LicenseCheck(@NotNull Path baseDirectory, @NotNull String fileName, @NotNull Supplier<LicenseDetails> applicationLicense) {
        super(baseDirectory, fileName);
        this.applicationLicense = applicationLicense;
    }

    /**
     * @param applicationLicense gives the application's license when it also covers DeepGit, else
     *                           null
     */
    @NotNull
    public static LicenseCheck create(@NotNull Path baseDirectory, @NotNull String fileName, @NotNull Supplier<LicenseDetails> applicationLicense) {
        return new LicenseCheck(baseDirectory, fileName, applicationLicense);
    }

    /**
     * The directory license files are copied to.
     */
    public void setDefaults(@Nullable Path directory) {
        if (directory != null) {
            setDirectory(directory);
        }
    }

    /**
     * Takes the application's license, if it covers DeepGit.
     */
    public void load() {
        details = applicationLicense.get();
    }

    public boolean isValid() {
        return details != null;
    }

    @NotNull
    public LicenseDetails getDetails() {
        return Assertions.notNull(details);
    }

    @NotNull
    @Override
    public LicenseDetails getLicense() {
        return getDetails();
    }

    /**
     * A separate license file is never accepted.
     */
    @Override
    public boolean read(Path path) throws IOException, LicenseException {
        return false;
    }

    @Override
    protected boolean verify(Path path) {
        return false;
    }
}
