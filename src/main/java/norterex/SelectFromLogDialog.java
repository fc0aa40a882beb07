/*
 * A commit chooser that reports the chosen commit to a consumer. The constructor sets the button
 * texts, refreshes the controller and stores the width under its own key. On save, the selected
 * commit's ref name goes to the consumer before the superclass completes the save.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A commit chooser for picking the commit whose message should be used.
 */
final class SelectFromLogDialog extends CommitChooserDialog {

  public SelectFromLogDialog(@NotNull RepositoryRef dataSource,
                             @NotNull ChooserServices panelSettings,
                             @NotNull Consumer consumer,
                             @NotNull DialogParent parent) {
    super(dataSource,
          UiTexts.chooserTitle(),
          UiTexts.chooserDescription(),
          null,
          panelSettings,
          null,
          parent);
    this.consumer = consumer;
    setOkButtonText(UiTexts.chooserOk());
    getCancelButton().setText(UiTexts.chooserCancel());
    getController().refresh();
    initWidth("hg.commit.selectFromLog", 640, panelSettings.getContext().getConfigManager().getUiContext());
  }

  @Override
  protected void validate(final ChooserController controller) throws ChooserException {
    controller.setDescription("Select the commit whose message should be used.");
  }

  @NotNull
  @Override
  protected Control createContents(@NotNull final Composite parent) {
    Composite content = createChooserArea(parent);
    setCommitFilter(TabOrderGroup.defaultGroup());
    return content;
  }

  @Override
  protected void saveSelection() {
    // Both the selection and its ref name are required; Checks.notNull is applied to each before
    // the consumer is called.
    CommitRef selection = Checks.notNull(getController().getSelection());
    consumer.accept((String) Checks.notNull((Object) selection.getRefName()));
    super.saveSelection();
  }

  @NotNull
  private final Consumer consumer;
}
