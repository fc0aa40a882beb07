package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the URL and name of a remote to push to. A URL of a configured remote takes that
 * remote's name, which then is updated instead of added.
 */
final class RemoteEditDialog extends AbstractDialog {
    @Nullable
    private final String initialUrl;
    @NotNull
    private final RemoteNameInput nameInput;
    @Nullable
    private final String initialName;
    @Nullable
    private LabeledTextInput urlField;
    @Nullable
    private LabeledTextInput nameField;
    @Nullable
    private String newName;
    @Nullable
    private String newUrl;
    private boolean updateExisting;

    /**
     * @param providers  the configured hosting providers
     * @param config     the application's configuration
     * @param repository the repository the remote belongs to
     */
    RemoteEditDialog(@Nullable String url, @NotNull RemoteNameInput nameInput, @Nullable String name, @NotNull HostingProviders providers,
                     @NotNull ConfigManager config, @NotNull Object repository, @NotNull DialogParent parent) {
        super(SWT.APPLICATION_MODAL, "sgRemoteEdit", RemoteTexts.getAddRemoteName(),
              "Enter the URL of the repository to push to and the name under which it is kept as remote.", parent);
        this.initialUrl = url;
        this.nameInput = nameInput;
        this.initialName = name;
        configureSize("sgRemoteEdit", 560, null);
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        final Composite panel = Widgets.createPanel(parent);
        final LabeledTextInput url = LabeledTextInput.create("URL", panel);
        url.setValue(initialUrl);
        urlField = url;
        nameField = nameInput.createNameField("Name", panel, initialName);
        // Each label beside its field, the fields as wide as the dialog.
        ((GridLayout) panel.getLayout()).numColumns = 2;
        url.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameInput.attachSuggester(url);
        url.getTextControl().addListener(SWT.Modify, event -> {
            final String text = url.getValue();
            if (text != null) {
                nameInput.setFromUrl(RemoteUri.parse(text));
            }
            revalidate();
        });
        nameField.getTextControl().addListener(SWT.Modify, event -> revalidate());
        return panel;
    }

    @Override
    protected void validate() throws ValidationException {
        if (urlField == null || urlField.getValue() == null) {
            throw new ValidationException("Please enter the URL of the remote repository.");
        }
        nameInput.getValidatedName();
    }

    /** Reads the fields before they are disposed. */
    @Override
    protected void storeSelection() {
        newUrl = urlField != null ? urlField.getValue() : null;
        newName = nameInput.requireName();
        // The name field is locked while the URL is one of a configured remote.
        updateExisting = nameField != null && !nameField.getTextControl().getEditable();
        super.storeSelection();
    }

    /** Only valid after OK. */
    public String getNewName() {
        return newName;
    }

    /** Only valid after OK. */
    public String getNewUrl() {
        return newUrl;
    }

    /** Whether the remote exists and gets the URL, instead of being added. */
    public boolean isUpdateExisting() {
        return updateExisting;
    }
}
