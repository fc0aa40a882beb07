package norterex;

/**
 * A bookmark of a Mercurial repository as the refs tree shows it.
 */
public interface Bookmark extends BookmarkState {

    /** The number of commits the bookmark is ahead, 0 if none. */
    int getCount();
}
