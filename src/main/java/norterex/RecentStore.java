package norterex;

/**
 * Application state that is kept between runs and is not a setting, e.g. the directories an
 * interrupted clone was writing into.
 */
public interface RecentStore extends FileLocker {
}
