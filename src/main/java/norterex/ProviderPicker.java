package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

/**
 * Lets the user add a hosting provider account: a dialog to pick the provider and enter the
 * account; OK checks the connection in the background and closes the dialog only once it
 * succeeded.
 */
final class ProviderPicker implements HostingProviderCallback {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.hostingprovider");

    @NotNull
    private final ConfigurableList accounts;
    @NotNull
    private final CredentialStore settings;
    @NotNull
    private final BackgroundContext context;
    @NotNull
    private final DialogParent parent;
    @Nullable
    private PickerDialog dialog;
    @Nullable
    private RemoteConfigurable result;

    ProviderPicker(@NotNull ConfigurableList accounts, @NotNull CredentialStore settings, @NotNull BackgroundContext context, @NotNull DialogParent parent) {
        this.accounts = accounts;
        this.settings = settings;
        this.context = context;
        this.parent = parent;
    }

    /**
     * Opens the dialog; the handler is told how it was closed.
     */
    public void open(@NotNull DialogResultHandler handler) {
        result = null;
        dialog = new PickerDialog();
        dialog.open(handler);
    }

    /**
     * The account that was set up, null unless the connection check succeeded.
     */
    @Nullable
    public RemoteConfigurable getResult() {
        return result;
    }

    @Override
    public void success(RemoteConfigurable configurable, HostingProvider provider) {
        // Uniqueness is checked again with what the server returned: the account is only known
        // after connecting.
        if (!HostingProviderDialog.checkUnique(accounts, provider, configurable, dialog != null ? dialog.getDialogParent() : parent)) {
            return;
        }
        result = configurable;
        if (dialog != null) {
            dialog.accept();
        }
    }

    /**
     * Runs the connection check off the UI thread; its result, or its failure, is shown on the UI
     * thread afterwards.
     */
    private void runCheck(String title, String message, BackgroundTask task) {
        final DialogParent dialogParent = dialog != null ? dialog.getDialogParent() : parent;
        final Display display = Display.getDefault();
        context.execute(() -> {
            try {
                final Result checked = task.execute(ProgressMonitor.NONE);
                if (checked != null) {
                    display.asyncExec(() -> checked.runInEdt(dialogParent));
                }
            } catch (OperationFailedException e) {
                LOG.warn(e.getMessage(), e);
                display.asyncExec(() -> CommandErrors.showCommandError(e, false, dialogParent));
            } catch (MissingCredentialsException e) {
                LOG.warn(e.getMessage());
            }
        });
    }

    private final class PickerDialog extends AbstractDialog {
        @NotNull
        private final HostingProviderDialog content;

        PickerDialog() {
            super(SWT.SHEET | SWT.DIALOG_TRIM, "sgHostingProviderAdd", "Add Hosting Provider",
                  "Please select the hosting provider and specify your credentials.", parent);
            this.content = new HostingProviderDialog(true, null, () -> accounts, settings, ProviderPicker.this::runCheck,
                                                     ProviderPicker.this, context, getDialogParent());
            setWindowTitle("Add Hosting Provider");
        }

        @Override
        @NotNull
        protected Control createControl(@NotNull Composite composite) {
            return content.createControl(getEditorRegistry(), composite);
        }

        @Override
        protected void okPressed() {
            // Without a selected provider there is nothing to check, and the dialog stays open.
            content.testConnection();
        }

        void accept() {
            super.okPressed();
        }
    }
}
