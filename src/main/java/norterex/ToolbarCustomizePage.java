/*
 * Builds a toolbar configuration page for a project host. The constructor checks its five
 * arguments, titles the page "Configure Toolbar", attaches the "configureToolbar" help and creates
 * the customize panel. The page's control is the panel's composite, filled from the host and the
 * given selection. The host receives the panel's changes only when the page closes with OK.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

/**
 * Wizard page that wraps a ToolbarCustomizePanel; the panel is filled when the control is created
 * and applied when the page closes.
 */
final class ToolbarCustomizePage extends WizardPage {
  private final ProjectHost context;
  private final Set selection;
  private final ToolbarCustomizePanel panel;

  public ToolbarCustomizePage(@NotNull ProjectHost context, @NotNull UiFactory uiFactory, @NotNull Set selection,
      @NotNull UiContext uiContext, @NotNull DialogParent parent) {
    // Style: a sheet with dialog trim that the user can resize.
    super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgCustomizeProjectUi", parent);
    if (context == null) throwNotNull(0);
    if (uiFactory == null) throwNotNull(1);
    if (selection == null) throwNotNull(2);
    if (uiContext == null) throwNotNull(3);
    if (parent == null) throwNotNull(4);
    this.context = context;
    this.selection = selection;
    setHeading("Configure Toolbar");
    setHelp("configureToolbar", 600, uiContext);
    panel = new ToolbarCustomizePanel(uiFactory);
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite) {
    if (composite == null) throwNotNull(5);
    // The composite must exist before fill, which loads the panel from the host and the selection.
    Composite composite1 = panel.createComposite(composite);
    panel.fill(context, selection);
    // A null composite from the panel is reported as IllegalStateException, after fill has already
    // run.
    if (composite1 == null) throwNotNull(6);
    return composite1;
  }

  @Override
  protected void onClose() {
    // Changes are applied before super.onClose so the panel is written back while the page is
    // still open; a cancelled page applies nothing.
    if (getResult() == OK) {
      panel.apply(context);
    }
    super.onClose();
  }

  /**
   * Indexes 0 to 4 are constructor arguments, and 5 is createControl's composite, which the
   * default case names argument 0. Index 6 stands for the null return and gives
   * IllegalStateException. Example: throwNotNull(2) reports "Argument 2" for a null selection.
   */
  private static void throwNotNull(int i) {
    String s;
    switch (i) {
      case 6:
        s = "@NotNull method must not return null";
        break;
      default:
        s = "Argument %s for @NotNull parameter must not be null";
        break;
    }
    Object[] args;
    switch (i) {
      case 6:
        args = new Object[0];
        break;
      default:
        args = new Object[1];
        break;
    }
    switch (i) {
      case 1:
        args[0] = "1";
        break;
      case 2:
        args[0] = "2";
        break;
      case 3:
        args[0] = "3";
        break;
      case 4:
        args[0] = "4";
        break;
      case 6:
        break;
      default:
        args[0] = "0";
        break;
    }
    String s1 = String.format(s, args);
    RuntimeException exception;
    switch (i) {
      case 6:
        exception = new IllegalStateException(s1);
        break;
      default:
        exception = new IllegalArgumentException(s1);
        break;
    }
    throw exception;
  }
}
