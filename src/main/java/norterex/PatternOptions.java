package norterex;

/**
 * When the working trees and remotes of repositories are looked at in the background.
 */
public interface PatternOptions {

    boolean isBackgroundRefreshing();

    boolean isBackgroundScan();

    boolean isBackgroundPoll();

    boolean isBackgroundFetchOpen();

    boolean isBackgroundFetchClosed();
}
