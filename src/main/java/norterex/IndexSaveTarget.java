/*
 * Callbacks used by SaveIndexOperation: serializer creation, status refresh, working tree write,
 * and the final outcome.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface IndexSaveTarget {
    @NotNull
    IndexSerializer createState();

    void refreshStatus();

    void saveToFile(@NotNull final Path path) throws IOException;

    void onSaveFinished(boolean failed, String summary, String details);
}
