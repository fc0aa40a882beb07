package norterex;

/**
 * Maps each chooser node through the shared selection.
 */
class LogEntryMapper implements NodeLookup {
  final ChooserSelection selection;

  LogEntryMapper(ChooserSelection selection) {
    super();
    this.selection = selection;
  }

  public RefSet map(GraphNodeSource node) {
    return selection.select(node);
  }

  /**
   * Callers must pass a GraphNodeSource or the cast fails.
   */
  @Override
  public RefSet lookup(Object object) {
    return map((GraphNodeSource) object);
  }
}
