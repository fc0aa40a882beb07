package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONObject;

/**
 * Checks that a Bitbucket Server accepts the credentials of a connection by asking for something
 * that only a signed-in user may read.
 */
final class StashLoginTest {

    @NotNull
    private final StashConnection connection;

    StashLoginTest(@NotNull StashConnection connection) {
        this.connection = connection;
    }

    public void run() throws OperationFailedException {
        try {
            connection.send("GET", "inbox/pull-requests/count", new JSONObject());
        }
        catch (ApiException e) {
            if (e.getStatusCode() == 401 || e.getStatusCode() == 403) {
                throw new OperationFailedException("Bitbucket Server did not accept the user name or password.", e);
            }
            throw new OperationFailedException("Failed to log in to Bitbucket Server.", e);
        }
        catch (IOException e) {
            throw new OperationFailedException("Failed to log in to Bitbucket Server.", e);
        }
    }
}
