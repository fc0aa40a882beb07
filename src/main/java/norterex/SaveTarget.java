package norterex;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.miratra.common.io.FileWriteFormat;

import org.jetbrains.annotations.NotNull;

/**
 * A writable side of a file comparison: the file it is saved to, and how its edited lines are
 * written there.
 */
public interface SaveTarget {

    @NotNull
    File getFile();

    void write(@NotNull List<String> lines, @NotNull FileWriteFormat format) throws IOException;
}
