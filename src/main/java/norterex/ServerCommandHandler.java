package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Answers one command that a helper program sends to the running application.
 */
public interface ServerCommandHandler {
    /**
     * The command this handler answers.
     */
    @NotNull
    String getName();

    /**
     * Reads the command's arguments from the stream and returns the answer lines.
     */
    @NotNull
    List handle(SocketChannel client, InputStream in) throws IOException;
}
