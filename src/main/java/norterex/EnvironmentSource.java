package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies the settings shared by all client environments.
 */
public interface EnvironmentSource {

    @NotNull
    ClientEnvironmentConfig createClientEnvironmentGlobals();
}
