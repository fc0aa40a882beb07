package norterex;

/**
 * The formats the commit list shows its columns with, e.g. dates.
 */
public interface CommitListFormats extends FormatSettings {
}
