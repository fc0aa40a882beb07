package norterex;

/**
 * An entry of the refs tree of a Mercurial repository: a bookmark, branch, branch head, tag or
 * shelf.
 */
public interface RefItem extends BranchTreeRef {
}
