package norterex;

/**
 * Supplies the repository, path and content streams for one previewed file.
 */
public interface PreviewSource {

  RootedRepository getRepository();

  RepoPath getPath();

  /**
   * @return the streams to compare, or {@code null}
   */
  PreviewStreams createStreams(GitObjectModes environment) throws OperationFailedException;
}
