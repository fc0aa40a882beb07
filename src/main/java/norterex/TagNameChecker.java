package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the name of a new tag: whether Mercurial accepts it and whether a tag of that name exists.
 */
public interface TagNameChecker {

    /**
     * Throws when Mercurial rejects the name as tag name.
     */
    void checkName(@NotNull String name) throws ValidationException;

    boolean exists(@NotNull BookmarkRequest tag);

    /**
     * A checker against the given tags (TagEntry instances).
     */
    @NotNull
    static TagNameChecker forTags(@NotNull List tags) {
        final List<String> names = new ArrayList<>();
        for (Object tag : tags) {
            names.add(((TagEntry) tag).getName().getName());
        }
        return new TagNameChecker() {
            @Override
            public void checkName(@NotNull String name) throws ValidationException {
                final String trimmed = name.trim();
                if (trimmed.isEmpty()) {
                    throw new ValidationException("Please enter the tag name.");
                }
                if (trimmed.indexOf(':') >= 0 || trimmed.indexOf('\n') >= 0 || trimmed.indexOf('\r') >= 0 || trimmed.indexOf('\0') >= 0) {
                    throw new ValidationException("The tag name must not contain ':' or line breaks.");
                }
                if (trimmed.equals("tip") || trimmed.equals(".") || trimmed.equals("null")) {
                    throw new ValidationException("The tag name '" + trimmed + "' is reserved.");
                }
                if (trimmed.chars().allMatch(Character::isDigit)) {
                    throw new ValidationException("The tag name must not be an integer, which would be taken as revision number.");
                }
            }

            @Override
            public boolean exists(@NotNull BookmarkRequest tag) {
                return names.contains(tag.getDisplayName());
            }
        };
    }
}
