package norterex;

import java.io.IOException;
import java.net.URLConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the connections of commands with the stored secrets, in the given launch context.
 */
public final class SecretConnectionHandler implements ConnectionHandler {
    private final SecretValue secrets;
    private final DialogParent launchContext;

    public SecretConnectionHandler(@NotNull SecretValue secrets, @NotNull DialogParent launchContext) {
        this.secrets = secrets;
        this.launchContext = launchContext;
    }

    @NotNull
    public SecretValue getSecrets() {
        return secrets;
    }

    @NotNull
    public DialogParent getLaunchContext() {
        return launchContext;
    }

    /**
     * The connection may ask for the stored secrets in the launch context, as SecretPrompt does.
     */
    @Override
    public void configure(@NotNull URLConnection connection) throws IOException {
        new SecretPrompt(secrets, launchContext).configure(connection);
    }
}
