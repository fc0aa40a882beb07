package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version names as lists of parts: numbers (Integer) and the text between them (String), e.g.
 * "1.5.2" is [1, ".", 5, ".", 2].
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * The parts of the highest version among the names, cut after its maxNumbers-th number; null
     * if no name holds a number. The list may be changed by the caller.
     */
    @Nullable
    public static List parseVersions(@NotNull Collection names, int maxNumbers) {
        List<Object> best = null;
        for (Object name : names) {
            final List<Object> parts = parse(String.valueOf(name), maxNumbers);
            if (parts != null && (best == null || compare(parts, best) > 0)) {
                best = parts;
            }
        }
        return best;
    }

    @NotNull
    public static String formatVersion(@NotNull List parts) {
        final StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    @Nullable
    private static List<Object> parse(@NotNull String name, int maxNumbers) {
        final List<Object> parts = new ArrayList<>();
        int numbers = 0;
        int i = 0;
        while (i < name.length() && numbers < maxNumbers) {
            final int start = i;
            final boolean digit = Character.isDigit(name.charAt(i));
            while (i < name.length() && Character.isDigit(name.charAt(i)) == digit) {
                i++;
            }
            final String token = name.substring(start, i);
            if (digit) {
                try {
                    parts.add(Integer.valueOf(token));
                } catch (NumberFormatException e) {
                    // too many digits for a version number
                    return null;
                }
                numbers++;
            } else {
                parts.add(token);
            }
        }
        return numbers > 0 ? parts : null;
    }

    private static int compare(@NotNull List<Object> first, @NotNull List<Object> second) {
        for (int i = 0; i < Math.min(first.size(), second.size()); i++) {
            final Object a = first.get(i);
            final Object b = second.get(i);
            final int result;
            if (a instanceof Integer && b instanceof Integer) {
                result = Integer.compare((Integer)a, (Integer)b);
            } else {
                result = String.valueOf(a).compareTo(String.valueOf(b));
            }
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(first.size(), second.size());
    }
}
