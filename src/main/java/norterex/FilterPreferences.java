package norterex;

/**
 * Which kinds of files a file view shows.
 */
public interface FilterPreferences {

    boolean isShowIgnoredFiles();

    boolean isShowRenameSources();

    boolean isShowSkipped();

    boolean isShowUnversionedFiles();

    boolean isShowUnchangedFiles();

    boolean isShowUnchangedAssumed();
}
