/*
 * locate derives the path of install.properties from where this class was loaded, and read parses
 * that file's build property into an InstallInfo. Both report their failures as IOException.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * What the installer recorded about the installation, in install.properties of the
 * installation directory.
 */
public final class InstallInfo {

    private final int buildNumber;

    private InstallInfo(int buildNumber) {
        this.buildNumber = buildNumber;
    }

    /**
     * The file next to the application's jar, or next to its "lib" directory.
     */
    @NotNull
    public static Path locate() throws IOException {
        CodeSource source = InstallInfo.class.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            throw new IOException("The installation directory is unknown");
        }
        Path location;
        try {
            // toURI lets Paths decode the URL, so escaped characters such as %20 in the path
            // become plain ones.
            location = Paths.get(source.getLocation().toURI()).toAbsolutePath();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        // A jar's location gives its directory, while a classes directory is used as is; a
        // directory named lib is replaced by its parent, so /app/lib/x.jar yields
        // /app/install.properties.
        Path dir = Files.isDirectory(location) ? location : location.getParent();
        if (dir != null && dir.getFileName() != null && "lib".equals(dir.getFileName().toString()) && dir.getParent() != null) {
            dir = dir.getParent();
        }
        if (dir == null) {
            throw new IOException("The installation directory is unknown");
        }
        return dir.resolve("install.properties");
    }

    @NotNull
    public static InstallInfo read(@NotNull Path file) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            properties.load(in);
        }
        String build = properties.getProperty("build");
        // A file without a build key is an error, not a default.
        if (build == null) {
            throw new IOException("No build number in " + file);
        }
        try {
            // Trimming drops surrounding blanks, so 42 followed by spaces parses as 42; other text
            // or numbers outside int range fail with the parse error as cause.
            return new InstallInfo(Integer.parseInt(build.trim()));
        } catch (NumberFormatException e) {
            throw new IOException("Invalid build number in " + file + ": " + build, e);
        }
    }

    public int buildNumber() {
        return buildNumber;
    }
}
