/*
 * Builds a config from the editor's parsed fields and applies it with an empty description; the
 * applier saves it, returning an empty result or an error display on failure.
 */
package norterex;

class TagGroupingEditorAction extends Task {
  final TagGroupingEditor editor;
  final ConfigRegistrar runner;

  TagGroupingEditorAction(TagGroupingEditor editor, ConfigRegistrar runner) {
    this.editor = editor;
    this.runner = runner;
  }

  @Override
  protected void run() {
    TagGroupConfig config = TagGroupConfig.create(editor.groups, editor.singles);
    runner.apply((repository, c, groupingDescription) -> {
      try {
        TagGroupConfig.save(repository, c);
        return s -> {
        };
      } catch (OperationFailedException e) {
        TagGroupingEditor.logger.error(e.getMessage(), e);
        return s -> CommandErrors.showCommandError(e, false, s);
      }
    }, "", config);
  }
}
