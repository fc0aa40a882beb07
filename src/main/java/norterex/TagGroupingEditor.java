/*
 * Dialog for editing a repository's group and single ref patterns as comma-separated text.
 * register adds a runner that loads the current config and, unless cancelled, returns a result
 * that opens the dialog. open builds the dialog from the config's lists and runs a
 * TagGroupingEditorAction with it. Both text inputs are registered with this class as checker, and
 * checkEditor validates each text by parsing it. On save the texts are parsed back into the groups
 * and singles fields, which the action then reads to build and apply the new config.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public class TagGroupingEditor extends AbstractDialog implements CheckingEditor {
  /**
   * Also used by TagGroupingEditorAction to log save failures.
   */
  static final JdkLogger logger = LoggerFactory.getLogger("deepgit.model.groupConfig");

  /**
   * Hold the initial lists until saveValues replaces them with the parsed text;
   * TagGroupingEditorAction reads these fields directly.
   */
  List<RefPattern> groups;
  List<RefPattern> singles;
  private LabeledTextInput groupsEditor;
  private LabeledTextInput singlesEditor;

  public static void register(@NotNull ConfigRegistrar runner, @NotNull String descriptionTemplate) {
    runner.addRunner((repository, monitor) -> {
      try {
        TagGroupConfig config = TagGroupConfig.load(repository);
        // A cancel seen after loading returns no result, so the dialog is not opened.
        if (monitor.isCancelled()) {
          return null;
        }
        return f -> open(config, runner, descriptionTemplate, f);
      } catch (OperationFailedException e) {
        logger.error(e.getMessage(), e);
        return f -> CommandErrors.showCommandError(e, false, f);
      }
    });
  }

  private TagGroupingEditor(List<RefPattern> groups, List<RefPattern> singles, @NotNull String descriptionTemplate, @NotNull DialogParent parent) {
    // Application-modal and resizable; descriptionTemplate is passed to the base dialog unchanged.
    super(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL, "dgRefMapperGroupConfig", "Configure patterns for grouping tags of this repository", descriptionTemplate, parent);
    this.groups = groups;
    this.singles = singles;
    setHelpId(LogGraphFeature.helpId());
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    if (editor == groupsEditor) {
      validate(groupsEditor);
      return;
    }
    if (editor == singlesEditor) {
      validate(singlesEditor);
      return;
    }
    throw new WrappedException();
  }

  @Override
  protected void saveValues() {
    // Parsed before the base save runs; unparsable text becomes an empty list, since parseGroups
    // logs and swallows the error.
    groups = TagGroupConfig.parseGroups(groupsEditor.getText());
    singles = TagGroupConfig.parseGroups(singlesEditor.getText());
    super.saveValues();
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite container) {
    Composite composite = SwtComposites.createLayoutComposite(container);

    EditorHints editorHints = new EditorHints(true);
    groupsEditor = new LabeledTextInput("Group Patterns", false, editorHints, composite);
    editorHints.setText("Refs will be categorized into groups: when traversing the repository root log, refs will first be assigned to matching groups. " +
            "Every group will store only the most recently encountered ref, i.e. if a new ref is " +
            "encountered, it will replace all existing refs in the current group.\n\n" +
            "Next, the refs remaining in the group will be passed on from child to parent commit. " +
            "Now, once again they will be assigned to matching groups, possibly replacing other refs or possibly becoming replaced by more recent refs.\n\n" +
            "Patterns will be matched against the full ref-name, including the `refs`-prefix. For a matching ref, " +
            "its name will be shortened to the last path-segment ('\\/'). You may add a /named regex capturing group/ called `name` to customize the name extraction. " +
            "You can assign a title to a pattern by prefixing it by `title:`; title may only contain letters, digits and '\\_'.\n\n" +
            "The order of groups matters: if you define two groups which both match a set of refs, such refs will be assigned to the first group.\n\n" +
            "Example: `build:refs\\/tags\\/build(?<name>.\\*),version:refs\\/tags\\/\\\\d+\\\\.\\\\d+\\\\..\\*`");

    editorHints = new EditorHints(true);
    singlesEditor = new LabeledTextInput("Single Patterns", false, editorHints, composite);
    editorHints.setText("In addition to the grouping logic, a ref matching the *Single Patterns* will be assigned to a group on its own. " +
            "This is a shortcut for enumerating each of these refs as explicit pattern in *Group Patterns*.\n\n" +
            "For example, you want to make sure that each of your release branches is considered as group on its own and thus show up in the log graph or will be treated separately by the 'on-refs' calculation.\n\n" +
            "Example: `refs\\/remotes\\/origin\\/release-.\\*`");

    // Inputs start with the current patterns joined into text, the same form save writes to the
    // git config.
    groupsEditor.setValue(RefPattern.joinAll(groups));
    singlesEditor.setValue(RefPattern.joinAll(singles));

    int patternWidth = 600 * SwtMetrics.getAverageCharWidth(composite);
    Control groupsInfo = InfoTexts.createTextField("Enter regular expressions defining the grouping. Example: `refs\\/tags\\/build(?<name>.\\*)`", ResourceManager.getDefault().getFont(), patternWidth, composite, ContextRegistry.DEFAULT);
    Control singlesInfo = InfoTexts.createTextField("Optionally, enter regular expressions defining additional refs to preserve.", ResourceManager.getDefault().getFont(), patternWidth, composite, ContextRegistry.DEFAULT);

    // Each input takes a row with its info text placed below it; singles follow groups.
    GridBuilder gridBuilder = GridBuilder.create(composite);
    gridBuilder.reset();
    gridBuilder.newRow();
    gridBuilder.startColumns();
    gridBuilder.add(groupsEditor, gridBuilder.getColumn(), 0);
    gridBuilder.endRow();
    gridBuilder.add(groupsInfo, gridBuilder.getColumn(), 0, 1, 3);
    gridBuilder.nextRow();
    
    gridBuilder.add(singlesEditor, gridBuilder.getColumn(), 0);
    gridBuilder.endRow();
    gridBuilder.add(singlesInfo, gridBuilder.getColumn(), 0, 1, 3);

    // After this, checkEditor validates both inputs; it rejects any other editor.
    getEditors().registerCheckingEditor(groupsEditor, this);
    getEditors().registerCheckingEditor(singlesEditor, this);
    
    return composite;
  }

  private void validate(LabeledTextInput editor) throws ValidationException {
    String value = editor.getText();
    // Null text counts as valid; only non-null text is parsed, and a parse failure becomes a
    // user-facing message.
    if (value == null) {
      return;
    }
    try {
      RefPattern.parseAll(value);
    }
    catch (IOException e) {
      throw new ValidationException("Please enter a valid, comma-separated list of regular expressions.");
    }
  }

  private static void open(@NotNull TagGroupConfig config, @NotNull ConfigRegistrar runner, @NotNull String descriptionTemplate, @NotNull DialogParent parent) {
    // The dialog gets read-only views of the config's lists; saveValues replaces the fields rather
    // than changing those lists.
    TagGroupingEditor editor = new TagGroupingEditor(config.getGroups(), config.getSingles(), descriptionTemplate, parent);
    editor.runAction(new TagGroupingEditorAction(editor, runner));
  }
}
