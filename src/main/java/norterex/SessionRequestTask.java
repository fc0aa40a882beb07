/*
 * Auth task that builds the session login dialog, seeded with the stored session's path and token
 * (either may be null) plus the connection's title, id, client certificate, credential store and
 * parent.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class SessionRequestTask extends AuthTask {

    final Path path;

    final String token;

    final BugtrackerConnection connection;

    SessionRequestTask(BugtrackerConnection connection, Path path, String token) {
        this.connection = connection;
        this.path = path;
        this.token = token;
    }

    @Override
    @NotNull
    protected SessionLoginResult createDialog() {
        return new SessionLoginResult(this.connection.title, this.connection.bugtrackerId, this.path, this.token, this.connection.sslIdentity, this.connection.credentialStore, this.connection.context);
    }
}
