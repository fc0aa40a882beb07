/*
 * Auth task that opens a LoginDialog for a connection's credentials, with password storing
 * preselected and the connection's client certificate passed as the key store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LoginDialogTask extends AuthTask {

    final BugtrackerCredentials credentials;

    final BugtrackerConnection connection;

    LoginDialogTask(BugtrackerConnection connection, BugtrackerCredentials credentials) {
        this.connection = connection;
        this.credentials = credentials;
    }

    @Override
    @NotNull
    protected LoginDialog createDialog() {
        return new LoginDialog(this.connection.title, this.connection.bugtrackerId, true, this.credentials, this.connection.sslIdentity, this.connection.context);
    }
}
