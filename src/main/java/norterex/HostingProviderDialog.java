/*
 * Builds the dialog page for adding a hosting-provider configuration. The page has a combo listing
 * an optional default name plus the visible providers, and a panel that shows only the selected
 * provider's editor. createControl must run first: it creates the selector, the status panel and
 * one editor per provider, and it keeps the validator registry that editorChanged forwards to.
 * testConnection then saves the selected editor into a fresh configuration, rejects duplicates and
 * picks a free name. After authentication it hands a connectivity check to the background
 * executor. The static helpers check names and accounts against the existing configurations.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HostingProviderDialog implements EditorListener {
    /**
     * Holds the editor control of each visible provider, filled in createControl and looked up
     * whenever the shown editor must change.
     */
    private final Map<HostingProvider, Control> controls;
    /**
     * Holds the editor of each visible provider; testConnection saves the selected one into the
     * new configuration.
     */
    private final Map<HostingProvider, RemoteEditor> editors;
    private final boolean createNew;
    final String defaultName;
    private final ProviderSource providerSource;
    private final CredentialStore settings;
    private final HostingProviderCallback callback;
    private final BackgroundContext context;
    private final DialogParent progress;
    private final BackgroundExecutor executor;
    /**
     * selector, statusPanel and validatorGroup are set in createControl, so every method that
     * reads them needs createControl to have run.
     */
    private ComboBase selector;
    private ContainerPanel statusPanel;
    private EditorRegistry validatorGroup;

    /**
     * Gathers the names of all given configurations; repeated names collapse, and an empty
     * collection gives an empty set.
     */
    private static Set<String> collectNames(@NotNull Collection<RemoteConfigurable> remotes) {
        Set<String> names = new HashSet();
        Iterator it = remotes.iterator();

        while (it.hasNext()) {
            RemoteConfigurable r = (RemoteConfigurable) it.next();
            names.add(r.getName());
        }

        return names;
    }

    /**
     * Fails when the field's value is null, or when a configuration other than self (compared by
     * identity) already has the same name. Skipping self means a configuration never clashes with
     * its own name.
     */
    public static void validateName(@NotNull LabeledTextInput field, @NotNull Collection<RemoteConfigurable> remotes, @NotNull RemoteConfigurable self) throws ValidationException {
        String name = field.getValue();
        if (name == null) {
            throw new ValidationException(field, "sgHostingProviderAddEnterName", "Please enter the configuration name.", "The configuration name will help you to identify the configuration.");
        } else {
            Iterator it = remotes.iterator();

            RemoteConfigurable r;
            // The loop skips self and every entry with a different name, so it either returns at
            // the end or falls through to the duplicate error.
            do {
                if (!it.hasNext()) {
                    return;
                }

                r = (RemoteConfigurable) it.next();
            } while (r == self || !Objects.equals(r.getName(), name));

            throw new ValidationException(field, "sgHostingProviderAddDuplicateName", "There is already another configuration with the same name.", "The configuration name must be unique.");
        }
    }

    /**
     * Rejects self when another configuration has the same provider id, the same runtime class
     * and, by the provider's judgement, the same account. The error has no control attached and
     * names the clashing configuration.
     */
    public static void validateUnique(@NotNull Collection<RemoteConfigurable> remotes, @NotNull HostingProvider provider, @NotNull RemoteConfigurable self) throws ValidationException {
        Iterator it = remotes.iterator();

        RemoteConfigurable r;
        // The checks short-circuit, so isSameAccount is asked only about entries whose id and
        // class already match self.
        do {
            if (!it.hasNext()) {
                return;
            }

            r = (RemoteConfigurable) it.next();
        } while (r == self || (!self.getProviderId().equals(r.getProviderId()) || self.getClass() != r.getClass() || !provider.isSameAccount(self, r)));

        throw new ValidationException((Control) null, "sgHostingProviderAddDuplicateParameters", "There is already another configuration with identical parameters.", r.getName() + " has the same connection parameters. It makes no sense to have duplicate configurations for the same account.");
    }

    /**
     * Turns validateUnique into a flag. On a duplicate it shows the error and its details in a
     * dialog under hasher and returns false.
     */
    public static boolean checkUnique(@NotNull Collection<RemoteConfigurable> remotes, @NotNull HostingProvider provider, @NotNull RemoteConfigurable self, @NotNull DialogParent hasher) {
        try {
            validateUnique(remotes, provider, self);
            return true;
        } catch (ValidationException e) {
            Dialogs.showError("sgHostingProviderAddFailed", "Hosting provider", e.getMessage(), e.getDetails(), false, hasher);
            return false;
        }
    }

    /**
     * Only stores its arguments; no widgets exist until createControl runs.
     */
    public HostingProviderDialog(boolean createNew, @Nullable String defaultName, @NotNull ProviderSource providerSource, @NotNull CredentialStore options, @NotNull BackgroundExecutor executor, @NotNull HostingProviderCallback callback, @NotNull BackgroundContext context, @NotNull DialogParent hasher) {
        this.controls = new HashMap();
        this.editors = new HashMap();
        this.createNew = createNew;
        this.defaultName = defaultName;
        this.providerSource = providerSource;
        this.settings = options;
        this.callback = callback;
        this.context = context;
        this.progress = hasher;
        this.executor = executor;
    }

    /**
     * createControl adds this dialog as the selector's listener, so a new selection swaps the
     * shown editor here before the change reaches the registry.
     */
    @Override
    public void editorChanged(@NotNull Editor e) {
        this.updateStatusPanel();
        // Only the shown provider's fields are checked: the input is checked again.
        this.validatorGroup.editorChanged(e);
    }

    /**
     * Builds the content in a fixed order: store the registry, create the selector and status
     * panel, set the items, then create each provider's editor inside the status panel and
     * register its checkers. All editors share one LabelGroup, which the grid later uses for
     * column 0.
     */
    public Control createControl(EditorRegistry validatorGroup, @NotNull Composite parent) {
        Composite content = Widgets.createComposite(parent);
        this.validatorGroup = validatorGroup;
        this.selector = new ProviderSelector(this, null, content);
        this.statusPanel = new ContainerPanel(content);
        List<Object> selectorItems = new ArrayList();
        // The default-name entry is a plain string, and testConnection and updateStatusPanel treat
        // any non-provider item as no provider.
        if (this.defaultName != null) {
            selectorItems.add(this.defaultName);
        }

        List<HostingProvider> providers = HostingProviders.getVisibleProviders();
        selectorItems.addAll(providers);
        this.selector.setItems(selectorItems);
        LabelGroup fields = new LabelGroup();

        for (HostingProvider provider : providers) {
            // Every editor receives the existing configurations as read from providerSource at
            // this moment.
            RemoteEditor panel = provider.createPanel(this.createNew, this.settings, this.providerSource.getProviders(), this.context, this.progress);
            this.editors.put(provider, panel);
            Control statusControl = panel.createControl(fields, this.statusPanel);
            this.controls.put(provider, statusControl);
            panel.registerCheckers(validatorGroup);
        }

        try {
            validatorGroup.validate();
        } catch (ValidationException e) {
            // The dialog shows the failure: it validates the registry again once its controls exist.
        }
        // The listener is added after setItems, so events from filling the items cannot reach
        // editorChanged. updateStatusPanel is then called directly to show the first editor.
        this.selector.addListener(this);
        this.updateStatusPanel();
        GridBuilder builder = GridBuilder.create(content);
        builder.setLabelGroup(0, fields);
        builder.addPreferredColumn();
        builder.addGapColumn();
        builder.addFillColumn();
        builder.addPreferredRow();
        builder.addFillRow();
        builder.add(this.selector.getControl(), 0, 0, 1, 3);
        builder.add(this.statusPanel, 2, 0, 1, 3);
        return content;
    }

    /**
     * Returns false only when the selected item is not a provider, for example the default-name
     * entry. Otherwise it returns true, both after showing validation errors and after starting
     * authentication, whose check finishes later.
     */
    public boolean testConnection() {
        Object sel = this.selector.getSelectedItem();
        if (!(sel instanceof HostingProvider)) {
            return false;
        } else {
            final HostingProvider provider = (HostingProvider) sel;
            final RemoteEditor content = this.editors.get(provider);
            // A fresh configuration is made on each call and filled from the editor; the existing
            // configurations are not reused.
            final RemoteConfigurable configuration = provider.createConfiguration(this.settings);

            try {
                Collection<RemoteConfigurable> remotes = this.providerSource.getProviders();
                // The editor's fields are saved before the duplicate check and the naming, which
                // both read this configuration.
                content.save(configuration);
                validateUnique(remotes, provider, configuration);
                Set<String> luNames = collectNames(remotes);
                String baseName = provider.getNameFor(configuration);
                String name = baseName;

                // append a counter until the name is not used by another configuration
                int i;
                // Example: with "Work" and "Work (1)" taken, i=1 gives "Work (1)", which is still
                // taken, and i=2 gives the free "Work (2)". If baseName is free, the loop body
                // never runs.
                for (i = 1; i < Integer.MAX_VALUE && luNames.contains(name); ++i) {
                    name = baseName + " (" + i + ")";
                }

                configuration.setName(name);
            } catch (ValidationException ex) {
                ValidationErrors.show(ex, this.progress);
                return true;
            }

            // The connectivity checker is created only inside the callback passed to authenticate,
            // and it then goes to the executor with a title and a waiting message.
            content.authenticate(configuration, ConnectionFactory.forParent(this.progress), () -> {
                ConnectivityChecker checker = new ConnectivityChecker(provider, configuration, this.callback, this.progress);
                this.executor.execute("Checking connectivity", "Please wait a few moments while connectivity to the hosting provider is checked.", checker);
            });
            return true;
        }
    }

    /**
     * Any non-provider selection is looked up under the null key instead of a provider.
     */
    private void updateStatusPanel() {
        Object selection = this.selector.getSelectedItem();
        HostingProvider provider = selection instanceof HostingProvider ? (HostingProvider) selection : null;
        this.statusPanel.showControl(this.controls.get(provider));
    }
}
