/*
 * Wizard page whose control is an info panel, made by the pageFactory of the host's controller for
 * the host's context.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class ControlPage extends WizardPage
{
  final WizardHost host;

  ControlPage(final WizardHost host, final int shellStyle, final String label, final DialogParent parent)
  {
    super(shellStyle, label, parent);
    this.host = host;
  }

  @NotNull
  @Override
  protected Control createControl(@NotNull final Composite parent)
  {
    // host.controller must be a LicenseController, or this cast throws ClassCastException.
    return ((LicenseController) host.controller).pageFactory.createInfoPanel(host.context).buildPanel(null, parent);
  }
}
