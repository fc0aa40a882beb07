/*
 * Holds one gitattributes attribute as a name and a value, and converts from JGit's attribute
 * type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One attribute of a gitattributes line, e.g. "eol=lf" or "-text".
 */
public final class Attribute {

    @NotNull
    private final String name;
    @NotNull
    private final AttributeValue value;

    public Attribute(@NotNull String name, @NotNull AttributeValue value) {
        this.name = name;
        this.value = value;
    }

    @NotNull
    static Attribute of(@NotNull org.eclipse.jgit.attributes.Attribute attribute) {
        final AttributeValue value;
        // SET, UNSET and UNSPECIFIED map to the matching constants. Any other state, such as
        // JGit's custom value, takes its text, e.g. eol=lf gives the name eol and a value built
        // from lf.
        switch (attribute.getState()) {
            case SET:
                value = AttributeValue.SET;
                break;
            case UNSET:
                value = AttributeValue.UNSET;
                break;
            case UNSPECIFIED:
                value = AttributeValue.UNSPECIFIED;
                break;
            default:
                value = AttributeValue.of(attribute.getValue());
                break;
        }
        return new Attribute(attribute.getKey(), value);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public AttributeValue getValue() {
        return value;
    }

    @Override
    public String toString() {
        // The part after "=" comes from AttributeValue.toString.
        return name + "=" + value;
    }
}
