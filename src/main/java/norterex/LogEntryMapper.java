package norterex;

/**
 * Maps each chooser node through the shared selection.
 */
class LogEntryMapper extends LoadMap {
  final ChooserSelection selection;

  LogEntryMapper(ChooserSelection selection) {
    // The field is set before super(), so it already holds its value when the superclass
    // constructor runs.
    this.selection = selection;
    super();
  }

  public SelectionResult map(ChooserNode node) {
    return selection.select(node);
  }

  /**
   * Callers must pass a ChooserNode or the cast fails.
   */
  @Override
  public SelectionResult map(Object object) {
    return map((ChooserNode) object);
  }
}
