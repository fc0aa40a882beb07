package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The value of a gitattributes attribute: set ("attr"), unset ("-attr"), unspecified ("!attr")
 * or a text ("attr=text").
 */
public final class AttributeValue {

    public static final AttributeValue SET = new AttributeValue(null);
    public static final AttributeValue UNSET = new AttributeValue(null);
    public static final AttributeValue UNSPECIFIED = new AttributeValue(null);

    @Nullable
    private final String text;

    private AttributeValue(@Nullable String text) {
        this.text = text;
    }

    @NotNull
    public static AttributeValue of(@NotNull String text) {
        return new AttributeValue(text);
    }

    /**
     * The text of the value, null for set, unset and unspecified.
     */
    @Nullable
    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof AttributeValue && text != null && text.equals(((AttributeValue) o).text);
    }

    @Override
    public int hashCode() {
        return text != null ? text.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return this == SET ? "set" : this == UNSET ? "unset" : this == UNSPECIFIED ? "unspecified" : Objects.toString(text);
    }
}
