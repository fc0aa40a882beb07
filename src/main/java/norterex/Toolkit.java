package norterex;

/**
 * What the file views render their cells with: the user's formats.
 */
public interface Toolkit extends FormatSettings {
}
