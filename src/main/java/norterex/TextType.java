package norterex;

/**
 * What a localized text is used for; a translation may differ by use.
 */
public enum TextType {
    menuItem,
    tableColumn
}
