package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Turns git's progress lines that start with a label, e.g. "Checking out files:  45% (9/20)",
 * into progress; such lines are consumed, all others are passed on.
 */
public final class LabeledProgress implements OutputCallback {

    private static final Pattern COUNTS = Pattern.compile("\\((\\d+)/(\\d+)\\)");

    @NotNull
    private final ProgressDisplay progress;
    @NotNull
    private final String label;

    public LabeledProgress(@NotNull ProgressDisplay progress, @NotNull String label) {
        this.progress = progress;
        this.label = label;
    }

    @Override
    public boolean handleLine(@NotNull String line) {
        if (!line.startsWith(label)) {
            return false;
        }
        progress.setText(line.trim());
        Matcher matcher = COUNTS.matcher(line);
        if (matcher.find()) {
            try {
                progress.setProgress(Long.parseLong(matcher.group(1)), Long.parseLong(matcher.group(2)));
            } catch (NumberFormatException e) {
                // counts too large for a long are shown as text only
            }
        }
        return true;
    }
}
