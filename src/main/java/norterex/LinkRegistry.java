package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Dispatches link clicks by the kind of the link, the word before the first space: a click on
 * "[email someone@example.org]" hands "someone@example.org" to the handler of "email".
 */
public final class LinkRegistry extends FieldListener {

    private final Map<String, Consumer<String>> handlers = new HashMap<>();

    @NotNull
    public LinkRegistry register(@NotNull String kind, @NotNull Consumer<String> handler) {
        handlers.put(kind, handler);
        return this;
    }

    @Override
    public void linkClicked(@NotNull String link) {
        final int space = link.indexOf(' ');
        final String kind = space < 0 ? link : link.substring(0, space);
        final String target = space < 0 ? "" : link.substring(space + 1).trim();
        final Consumer<String> handler = handlers.get(kind);
        if (handler != null) {
            handler.accept(target);
        }
    }
}
