/*
 * First page of the submodule wizard, where the URL is entered. checkEditor rejects a missing or
 * unparsable URL. onApply combines the entered URL with the spec of the initial range and starts a
 * SubmoduleCloneTask through the URL panel, whose result fills the next page of
 * SubmoduleClonePage.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class SubmoduleUrlPage extends PageBase implements CheckingEditor {
  private final DataSource repo;
  private final DialogParent callbacks;
  private final ClientEnvironmentConfig context;
  private final UrlPanel urlPanel;
  private final LogRange initialSpec;
  private LabeledTextInput urlField;

  public SubmoduleUrlPage(@NotNull DataSource repo, @NotNull LogRange initialSpec,@NotNull SubmoduleClonePage page,@NotNull ClientEnvironmentConfig context,@NotNull BackgroundContext repositoryHolder,@NotNull DialogParent callbacks) {
    super("Configure URL", page);
    this.initialSpec = initialSpec;
    this.repo = repo;
    this.callbacks = callbacks;
    this.context = context;
    // The cast requires getWizard to return a SubmoduleClonePage.
    this.urlPanel = new UrlPanelImpl(false, this, (SubmoduleClonePage)this.getWizard(), repositoryHolder);
  }

  @Override
  public String getDescription() {
    return "Configure submodule URL for " + PathFormatter.formatPath(this.repo.getRepoPath());
  }

  @Override
  public void checkEditor(@NotNull Editor editor) throws ValidationException {
    if(editor == this.urlField) {
      String url = this.urlField.getText();
      // Both a missing text and a string that RepositoryUrl.of cannot parse are rejected, the
      // latter with the parser's message.
      if(url == null) {
        throw new ValidationException("Please enter a valid URL/path for the submodule.");
      }

      try {
        RepositoryUrl.of(url);
      } catch (BindingFormatException ex) {
        throw new ValidationException(ex.getMessage());
      }
    }

  }

  @Override
  public void onApply() {
    LogRange clonePage;
    try {
      // A parse failure here is wrapped in an unchecked exception, since onApply declares none.
      clonePage = LogRange.of(RepositoryUrl.of(this.urlField.getTextValue()), this.initialSpec.getSpec());
    } catch (BindingFormatException ex) {
      throw new WrappedException(ex);
    }

    this.urlPanel.start(new SubmoduleCloneTask(this.repo, clonePage, this.context, new DialogSettings(this.callbacks), (SubmoduleClonePage)this.getWizard()));
  }

  @Override
  public Control getEditorControl() {
    // Valid only after createControl has created the field.
    return this.urlField.getControl();
  }

  @Override
  @NotNull
  public Control createControl(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);
    this.urlField = LabeledTextInput.create(SubmoduleStrings.urlLabelDefault(), panel);
    // The field starts with the initial range's URL and is validated through this page's
    // checkEditor.
    this.urlField.setText(this.initialSpec.getUrl().toString());
    this.getEditorRegistry().registerCheckingEditor(this.urlField, this);
    Control control = this.urlPanel.createControl(panel);
    GridBuilder builder = GridBuilder.create(panel);
    builder.setPadding();
    builder.setColumns();
    builder.setGrab();
    builder.nextRow();
    builder.skipRow();
    builder.nextRow();
    builder.add(this.urlField, 0, 0);
    builder.add(control, 2, 0, 1, 3, false, true, true, true);
    return panel;
  }
}
