package norterex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encodes text and path names of a repository with a named character set; without a name, UTF-8.
 */
public class NamedLineEndingPolicy implements LineEndingPolicy {

    @Nullable
    private final String charsetName;

    public NamedLineEndingPolicy(@Nullable String charsetName) {
        this.charsetName = charsetName;
    }

    @NotNull
    @Override
    public byte[] encode(@NotNull String text) throws CommitWalkException {
        return text.getBytes(getCharset());
    }

    /** The path as the character set can store it: characters it lacks are replaced. */
    @NotNull
    @Override
    public String normalizePath(@NotNull String path) {
        try {
            final Charset charset = getCharset();
            return new String(path.getBytes(charset), charset);
        }
        catch (CommitWalkException e) {
            return path;
        }
    }

    @NotNull
    private Charset getCharset() throws CommitWalkException {
        if (charsetName == null) {
            return StandardCharsets.UTF_8;
        }
        try {
            return Charset.forName(charsetName);
        }
        catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new CommitWalkException("Unsupported path name encoding: " + charsetName);
        }
    }
}
