/*
 * Tree row for one OutputLine that shows the error icon for error lines and draws commands bold,
 * markup lines parsed and other text plain.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OutputLineEntry extends OutputEntry {
    private static final EventHandler errorIcon = ImageDrawable.of(IconNames.error());
    private OutputLine line;

    public OutputLineEntry(@NotNull OutputLine line) {
        super();
        this.line = line;
    }

    @Override
    @Nullable
    public EventHandler getIcon() {
        return this.line.isError() ? errorIcon : null;
    }

    @Override
    public void render(@NotNull Renderer painter) {
        String text = this.line.getText();
        // The command flag is checked first, so a command line is never parsed as markup.
        if (this.line.isCommand()) {
            painter.setBold(true);
            painter.write(text);
        } else if (this.line.isMarkup()) {
            MarkupParser.parse(text, painter);
        } else {
            TextRenderer.render(text, Styles.DEFAULT, painter);
        }
    }

    @Override
    public String toString() {
        return this.line.toString();
    }

    public void addLine(OutputLine line) {
        // Compared by reference, so passing the instance already shown causes no refresh.
        if (this.line != line) {
            this.line = line;
            this.refresh();
        }

    }
}
