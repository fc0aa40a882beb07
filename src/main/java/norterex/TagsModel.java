package norterex;

/**
 * The model of the tags of a repository, as the repository services hand it out.
 */
public interface TagsModel {
}
