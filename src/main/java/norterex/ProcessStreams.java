package norterex;

import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.Nullable;

/**
 * The standard streams a process runs with: where its output and error output go and what it
 * reads as input.
 */
public interface ProcessStreams {

    OutputStream stdout();

    OutputStream stderr();

    /**
     * The input of the process; null gives it none.
     */
    @Nullable
    InputStream stdin();
}
