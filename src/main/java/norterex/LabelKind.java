package norterex;

/**
 * Where a label is shown, which decides how its mnemonic is written.
 */
public enum LabelKind {
    menuItem
}
