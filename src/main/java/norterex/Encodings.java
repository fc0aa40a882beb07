package norterex;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Character sets the application writes its own files in.
 */
public final class Encodings {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    private Encodings() {
    }
}
