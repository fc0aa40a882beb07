package norterex;

public interface JournalFinisher {

  /**
   * Completes a journal operation on the graph; failures are thrown as OperationFailedException.
   */
  public void finish(CommentGraph graph, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException;

}
