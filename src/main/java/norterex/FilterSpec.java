package norterex;

/**
 * Which kinds of files a file view shows.
 */
public interface FilterSpec {

    boolean getShowUnchanged();

    boolean getShowUnchangedAssumed();

    boolean getShowUnversioned();

    boolean getShowIgnored();

    boolean getShowRenameSources();

    boolean getShowSkipped();
}
