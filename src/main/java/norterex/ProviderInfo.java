package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The names of a hosting provider: its own name and what it calls its reviews.
 */
public interface ProviderInfo {

    /** The provider's name, e.g. "GitHub". */
    @NotNull
    String getName();

    /** What the provider calls a review, e.g. "Pull Request". */
    @NotNull
    String getLabel();

    @NotNull
    default String getTitle() {
        return getLabel();
    }

    @NotNull
    default String getRequestName() {
        return getLabel();
    }

    /** The review name as written inside a sentence, e.g. "pull request". */
    @NotNull
    default String getRequestNameInSentence() {
        return getLabel().toLowerCase(Locale.ROOT);
    }

    /** The reviews in plural as written inside a sentence, e.g. "pull requests". */
    @NotNull
    default String getItemsName() {
        return getRequestNameInSentence() + "s";
    }

    /** The provider's name as part of a key, e.g. of a remembered dialog answer. */
    @NotNull
    default String getId() {
        return getName().replace(" ", "");
    }

    @NotNull
    default String getKey() {
        return getName();
    }
}
