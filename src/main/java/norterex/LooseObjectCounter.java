/*
 * Runs "git count-objects -v" and makes the number after the "count:" line its result. Other lines
 * are ignored.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Counts the loose objects of a repository from the output of "git count-objects -v".
 */
final class LooseObjectCounter implements MultiplexerListener<Integer> {
    private int count;

    @NotNull
    @Override
    public List<String> getArguments() {
        return Arrays.asList("count-objects", "-v");
    }

    @Override
    public void onOutputLine(@NotNull String line) {
        if (line.startsWith("count:")) {
            try {
                count = Integer.parseInt(line.substring("count:".length()).trim());
            } catch (NumberFormatException e) {
                // A value after "count:" that is not an integer gives 0, just as output without
                // that line does.
                count = 0;
            }
        }
    }

    @Override
    public Integer getResult() {
        return count;
    }
}
