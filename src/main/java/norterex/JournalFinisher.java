package norterex;

public interface JournalFinisher {

  /**
   * Completes a journal operation on the graph; failures are thrown as GitException2.
   */
  public void finish(CommentGraph graph, CommitOptions2 options, ProgressMonitor monitor) throws GitException2;

}
