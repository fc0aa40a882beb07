package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The two texts of a comparison.
 */
public interface PreviewSide {

    @NotNull
    PreviewText getFirst();

    @NotNull
    PreviewText getSecond();

    /**
     * The texts with every line separator written as "\n", so that line separator differences do
     * not count.
     */
    @NotNull
    static PreviewSide normalized(@NotNull PreviewSide side) {
        final PreviewText first = new NormalizedText(side.getFirst());
        final PreviewText second = new NormalizedText(side.getSecond());
        return new PreviewSide() {
            @NotNull
            @Override
            public PreviewText getFirst() {
                return first;
            }

            @NotNull
            @Override
            public PreviewText getSecond() {
                return second;
            }
        };
    }

    /**
     * A text whose lines end in "\n" wherever the original had any line separator.
     */
    final class NormalizedText implements PreviewText {
        private final PreviewText text;
        private final List<String> lines;

        NormalizedText(@NotNull PreviewText text) {
            this.text = text;
            if (text.hasLines()) {
                final List<String> normalized = new ArrayList<>(text.getLines().size());
                for (String line : text.getLines()) {
                    final String content = StringNormalizer.normalize(line);
                    normalized.add(content.length() < line.length() ? content + "\n" : content);
                }
                this.lines = Collections.unmodifiableList(normalized);
            } else {
                this.lines = Collections.emptyList();
            }
        }

        @Override
        public boolean hasLines() {
            return text.hasLines();
        }

        @NotNull
        @Override
        public List<String> getLines() {
            return lines;
        }

        @Override
        public boolean isLineSeparatorsUnsure() {
            // after normalizing, the separators are known to be "\n"
            return false;
        }

        @Override
        public boolean isBinary() {
            return text.isBinary();
        }
    }
}
