package norterex;

import java.util.List;

import org.eclipse.jgit.attributes.AttributesRule;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rules of a gitattributes file for the directory it lies in, followed by the rules of the
 * enclosing directories.
 */
public final class AttributeRules {

    @NotNull
    private final AttributeFile file;
    @NotNull
    private final String basePath;
    @Nullable
    private final AttributeRules next;

    /**
     * @param basePath the directory of the file, without leading slash, "" for the root
     */
    public AttributeRules(@NotNull AttributeFile file, @NotNull String basePath, @Nullable AttributeRules next) {
        this.file = file;
        this.basePath = basePath;
        this.next = next;
    }

    /**
     * Shows the visitor the attributes of the matching rules, later rules of a file and inner
     * files first, until it asks to stop.
     *
     * @param path the path with a leading slash
     */
    public void apply(@NotNull String path, @NotNull AttributeVisitor visitor) {
        for (AttributeRules rules = this; rules != null; rules = rules.next) {
            if (!rules.visit(path, visitor)) {
                return;
            }
        }
    }

    private boolean visit(@NotNull String path, @NotNull AttributeVisitor visitor) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        if (!basePath.isEmpty()) {
            if (!relative.startsWith(basePath + "/")) {
                return true;
            }
            relative = relative.substring(basePath.length() + 1);
        }
        final List<AttributesRule> rules = file.getRules();
        for (int i = rules.size() - 1; i >= 0; i--) {
            final AttributesRule rule = rules.get(i);
            if (!rule.isMatch(relative, false)) {
                continue;
            }
            for (org.eclipse.jgit.attributes.Attribute attribute : rule.getAttributes()) {
                if (!visitor.visit(Attribute.of(attribute))) {
                    return false;
                }
            }
        }
        return true;
    }
}
