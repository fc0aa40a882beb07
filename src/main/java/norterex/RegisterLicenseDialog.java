/*
 * Action that opens the license activation dialog from the LicenseUpdater; create builds it with
 * the register title and hint already set.
 */
package norterex;

import com.miratra.sc.application.ApplicationLifecycle;
import org.jetbrains.annotations.NotNull;

public final class RegisterLicenseDialog extends ActionBase
{
  private final LicenseUpdater store;
  private final ApplicationLifecycle app;
  private final DialogParent context;

  public static ActionBase create(@NotNull final LicenseUpdater store, @NotNull final ApplicationLifecycle app, @NotNull final DialogParent context)
  {
    final ActionBase action = new RegisterLicenseDialog(store, app, context);
    action.setTitle(RegisterTexts.getRegisterTitle());
    action.setDescription(RegisterTexts.getRegisterHint());
    return action;
  }

  public RegisterLicenseDialog(@NotNull final LicenseUpdater store, @NotNull final ApplicationLifecycle app, @NotNull final DialogParent context)
  {
    this.store = store;
    this.app = app;
    this.context = context;
  }

  @Override
  protected void execute()
  {
    // The activation task gets null as its first argument and the default result handler, so its
    // outcome is not handled here.
    this.store.createActivationTask(null, this.app, this.context).open(DialogResultHandler.DEFAULT);
  }
}
