package norterex;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

/**
 * Iterates over the tokens of a string tokenizer.
 */
public final class TokenIterator implements Iterator<String> {
    @NotNull
    private final StringTokenizer tokenizer;

    public TokenIterator(@NotNull StringTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    @Override
    public boolean hasNext() {
        return tokenizer.hasMoreTokens();
    }

    @Override
    public String next() {
        if (!tokenizer.hasMoreTokens()) {
            throw new NoSuchElementException();
        }
        return tokenizer.nextToken();
    }
}
