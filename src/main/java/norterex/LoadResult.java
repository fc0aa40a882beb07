package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The lines of a file being loaded; callbacks get them once they are there, at once if they
 * already are.
 */
public final class LoadResult {

    private final List<Consumer<List<String>>> callbacks = new ArrayList<>();
    private List<String> lines;

    public synchronized void addCallback(@NotNull Consumer<List<String>> callback) {
        if (lines != null) {
            callback.accept(lines);
        }
        else {
            callbacks.add(callback);
        }
    }

    /**
     * Hands the loaded lines to the waiting callbacks.
     */
    public synchronized void complete(@NotNull List<String> lines) {
        this.lines = lines;
        for (Consumer<List<String>> callback : callbacks) {
            callback.accept(lines);
        }
        callbacks.clear();
    }
}
