package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.TextFormat;

/**
 * The local content of a text file: its encoding, the readers and writers using it, and the
 * format its text is written with. The same thing callers also know as LocalContent.
 */
public interface TextSource extends LocalContent {
    @NotNull
    TextFormat getFormat();
}
