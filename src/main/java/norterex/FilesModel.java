package norterex;

/**
 * The model of the files of a repository's working tree, as the repository services hand it out.
 */
public interface FilesModel {
}
