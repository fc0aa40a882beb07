package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Server command "info": answers the product, version and build of this instance.
 */
public final class InfoHandler implements CommandServer.Handler {

    @Override
    @NotNull
    public String getCommand() {
        return "info";
    }

    @Override
    @NotNull
    public String handle(@NotNull String argument) {
        Environment env = Environment.get();
        return RepositoryLabels.getLabelB() + "\t" + env.getVersion() + "\t" + env.getBuildNumber();
    }
}
