package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Client certificate file and its password handed out for one SVN SSL attempt.
 */
public final class UserPassCredentials {

    @NotNull
    private final File certificateFile;
    @Nullable
    private final String password;

    public UserPassCredentials(@NotNull File certificateFile, @Nullable String password) {
        this.certificateFile = certificateFile;
        this.password = password;
    }

    @NotNull
    public File getCertificateFile() {
        return certificateFile;
    }

    @Nullable
    public String getPassword() {
        return password;
    }
}
