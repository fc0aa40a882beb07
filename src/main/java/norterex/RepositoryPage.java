package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * First page of the clone wizard: the URL or local path of the repository to clone, with the
 * recently cloned URLs to pick from, and the repositories of the hosting accounts to list and
 * pick from. Leaving the page hands a local directory or a remote URL to the path handler.
 */
final class RepositoryPage extends PageBase {

    private final String message;
    @Nullable
    private final String initialUrl;
    @Nullable
    private final Path initialPath;
    private final List urls;
    private final RecentPathsStore recentPaths;
    private final HostingProviders hostingProviders;
    private final ConfigManager configManager;
    private final PathHandler pathHandler;
    private final OperationListener listener;
    private final ClientEnvironmentConfig environment;
    private final BackgroundContext taskRunner;
    private final Shell shell;
    @Nullable
    private Combo source;

    RepositoryPage(@NotNull String message, @NotNull RepositoryGrouping repositoryGrouping, @Nullable String initialUrl, @Nullable Path initialPath,
                   @NotNull List urls, @NotNull WizardBase wizard, @NotNull RecentPathsStore recentPaths, @NotNull HostingProviders hostingProviders,
                   @NotNull ClientEnvironmentConfig environment, @NotNull ConnectionSettings connectionSettings, @NotNull PathHandler pathHandler,
                   @NotNull OperationListener listener, @NotNull SearchPathFilter pathFilter, @NotNull ConfigManager configManager,
                   @NotNull BackgroundContext repositoryStore, @NotNull Shell shell) {
        super("Repository", wizard);
        this.message = message;
        this.initialUrl = initialUrl;
        this.initialPath = initialPath;
        this.urls = urls;
        this.recentPaths = recentPaths;
        this.hostingProviders = hostingProviders;
        this.configManager = configManager;
        this.pathHandler = pathHandler;
        this.listener = listener;
        this.environment = environment;
        this.taskRunner = repositoryStore;
        this.shell = shell;
        wizard.addPage(this);
    }

    @Override
    public String getDescription() {
        return message;
    }

    @NotNull
    @Override
    public Control createControl(@NotNull Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(3, false));
        Label label = new Label(composite, SWT.NONE);
        label.setText("Repository URL:");
        source = new Combo(composite, SWT.DROP_DOWN);
        source.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (Object url : recentPaths.getLastClonedUrls()) {
            source.add(String.valueOf(url));
        }
        if (initialUrl != null) {
            source.setText(initialUrl);
        } else if (initialPath != null) {
            source.setText(initialPath.toString());
        }
        Button browse = new Button(composite, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            DirectoryDialog dialog = new DirectoryDialog(shell);
            String directory = dialog.open();
            if (directory != null && source != null) {
                source.setText(directory);
            }
        });
        final List<RemoteConfigurable> accounts = hostingProviders.getAccounts();
        if (!accounts.isEmpty()) {
            // one item per account, each listing the account's repositories to pick one
            Button hosted = new Button(composite, SWT.PUSH);
            hosted.setText("Hosting Provider...");
            hosted.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 3, 1));
            Menu menu = new Menu(hosted);
            for (RemoteConfigurable account : accounts) {
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(account.getName() + "...");
                item.addListener(SWT.Selection, e -> selectRepository(account, accounts));
            }
            hosted.setMenu(menu);
            hosted.addListener(SWT.Selection, e -> menu.setVisible(true));
        }
        return composite;
    }

    /**
     * Select fills the URL with the picked repository's clone URL; Cancel leaves it as it was.
     */
    private void selectRepository(@NotNull RemoteConfigurable account, @NotNull List<RemoteConfigurable> accounts) {
        final RepositorySelectDialog dialog = new RepositorySelectDialog(HostingProviders.findProvider(account.getProviderId()), account, accounts,
                hostingProviders.getProviderSettings(), configManager, taskRunner, getWizard().getDialogParent());
        if (dialog.open() == AbstractDialog.OK && source != null) {
            source.setText(dialog.getSelectedUrl().toString());
        }
    }

    /**
     * An existing directory is cloned as local repository; any other text is taken as URL.
     */
    @Override
    public void onNext() {
        String text = source != null ? source.getText().trim() : "";
        if (text.isEmpty()) {
            return;
        }
        Path path = toLocalDirectory(text);
        if (path != null && urls.contains(VcsType.GIT) && LocalGitRepository.looksLikeRepository(path)) {
            loadRefs(path);
            return;
        } else if (path != null) {
            pathHandler.handlePath(path);
        } else if (urls.contains(VcsType.GIT)) {
            checkRemote(RemoteUri.fromString(text));
            return;
        } else {
            pathHandler.handleRemote(RemoteUri.fromString(text));
        }
        super.onNext();
    }

    /**
     * A Git remote is checked by listing its refs, an svn:// one (when SVN is offered) by
     * resolving its location; any other URL that is no Git remote is tried as SVN location (when
     * SVN is offered). The listener then moves the wizard on.
     */
    private void checkRemote(@NotNull RemoteUri uri) {
        final boolean offersSvn = urls.contains(VcsType.SVN);
        final boolean svn = offersSvn && String.valueOf(uri.getScheme()).startsWith("svn");
        final RemoteUriOperation check = svn
                ? new ExecuteSvnAction(uri, listener, environment)
                : new ExecuteGitAction(uri, listener, environment);
        final DialogParent parent = getWizard().getDialogParent();
        BackgroundTasks.execute((options, monitor) -> {
            try {
                return check.run(this, options, monitor, parent);
            } catch (OperationFailedException e) {
                if (!svn && offersSvn) {
                    try {
                        return new ExecuteSvnAction(uri, listener, environment).run(this, options, monitor, parent);
                    } catch (OperationFailedException svnFailure) {
                        // the Subversion check's own failure is reported, a cancel only logged
                        ErrorReporter.report(svnFailure, false, parent);
                        return null;
                    }
                }
                ErrorReporter.report(e, false, parent);
                return null;
            }
        }, taskRunner, "Checking repository", true, false, parent);
    }

    /**
     * A local Git repository is checked by listing its refs; the listener then moves the wizard on.
     */
    private void loadRefs(@NotNull Path path) {
        final LoadRefsAction load = new LoadRefsAction(listener, environment.getGitExecutable(), path);
        final DialogParent parent = getWizard().getDialogParent();
        BackgroundTasks.execute((options, monitor) -> {
            try {
                return load.run(options, monitor);
            } catch (MissingCredentialsException e) {
                ErrorReporter.report(e, false, parent);
                return null;
            }
        }, taskRunner, "Checking repository", true, false, parent);
    }

    @Nullable
    private static Path toLocalDirectory(@NotNull String text) {
        try {
            Path path = Paths.get(text);
            return path.isAbsolute() && Files.isDirectory(path) ? path : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
