package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the client environment settings that repository scans run with.
 */
public interface EnvironmentProvider {
    @NotNull
    ClientEnvironmentConfig createClientEnvironmentGlobals();
}
