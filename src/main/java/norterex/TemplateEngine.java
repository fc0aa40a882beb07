package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Fills the ${key} placeholders of a template with the values of a map; a placeholder without a
 * value stays as it is.
 */
public final class TemplateEngine {

    private TemplateEngine() {
    }

    @NotNull
    public static String substitute(@NotNull String template, @NotNull Map values) {
        final StringBuilder result = new StringBuilder();
        int index = 0;
        while (index < template.length()) {
            final int start = template.indexOf("${", index);
            final int end = start < 0 ? -1 : template.indexOf('}', start + 2);
            if (end < 0) {
                result.append(template, index, template.length());
                break;
            }
            final Object value = values.get(template.substring(start + 2, end));
            result.append(template, index, start);
            if (value != null) {
                result.append(value);
            } else {
                result.append(template, start, end + 1);
            }
            index = end + 1;
        }
        return result.toString();
    }
}
