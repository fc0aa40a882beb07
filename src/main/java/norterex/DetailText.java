package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A detail shown after the label of a choice, e.g. the branch a choice refers to; it can be set
 * before or after the choice is created.
 */
public final class DetailText {

    @Nullable
    private String text;
    @Nullable
    private Consumer<String> display;

    public void setText(@Nullable String text) {
        this.text = text;
        if (display != null) {
            display.accept(text);
        }
    }

    @Nullable
    public String getText() {
        return text;
    }

    void bind(@NotNull Consumer<String> display) {
        this.display = display;
        display.accept(text);
    }
}
