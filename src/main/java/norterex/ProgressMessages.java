package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Turns git's progress lines that start with one of the given labels, e.g.
 * "Receiving objects:  45% (450/1000)", into progress; such lines are consumed, all others are
 * passed on.
 */
public final class ProgressMessages implements OutputCallback {

    private static final Pattern COUNTS = Pattern.compile("\\((\\d+)/(\\d+)\\)");

    @NotNull
    private final ProgressDisplay progress;
    @NotNull
    private final List<String> labels;

    public ProgressMessages(@NotNull ProgressDisplay progress, @NotNull String... labels) {
        this.progress = progress;
        this.labels = Arrays.asList(labels);
    }

    @Override
    public boolean handleLine(@NotNull String line) {
        final String text = line.trim();
        if (!isProgressLine(text)) {
            return false;
        }
        progress.setText(text);
        final Matcher matcher = COUNTS.matcher(text);
        if (matcher.find()) {
            try {
                progress.setProgress(Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)));
            } catch (NumberFormatException e) {
                // counts too large for a long are shown as text only
            }
        }
        return true;
    }

    private boolean isProgressLine(@NotNull String line) {
        for (String label : labels) {
            if (line.startsWith(label)) {
                return true;
            }
        }
        return false;
    }
}
