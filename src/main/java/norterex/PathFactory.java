package norterex;

/**
 * Formats used when naming the files of a compare, e.g. the date of a revision.
 */
public interface PathFactory extends FormatSettings {
}
