package norterex;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks for the repository to open: a local directory, or the URL of a repository to clone into a
 * local directory. For a local directory, its subfolders may be scanned for further repositories;
 * submodules may be initialized. The entered URL is remembered among the recently cloned ones.
 */
final class RepositoryDialog extends DialogBase {

    @Nullable
    private final Path initialPath;
    /** Where clones go when no clone was made before, null when not set. */
    @Nullable
    private final Path defaultDirectory;
    /** The repository to clone proposed by the caller, null to take the initial path. */
    @Nullable
    private String cloneUrl;
    @NotNull
    private final RecentPathsStore recentPaths;
    @NotNull
    private final PathFilter3 pathFilter;

    private Combo locationField;
    private Text directoryField;
    private Button scanSubfoldersButton;
    private Button submodulesButton;

    private String location = "";
    private String directory = "";
    private boolean scanSubfolders;
    private boolean withSubmodules;

    RepositoryDialog(@Nullable String message, @Nullable Path path, @NotNull RepositoryGrouping repositories,
                     @NotNull ClientEnvironmentConfig environmentConfig, @NotNull HgEnvironmentConfig hgConfig,
                     @NotNull RecentPathsStore recentPaths, @NotNull HostingProviders hostingProviders, @NotNull List vcsTypes,
                     @NotNull PathFilter3 pathFilter, @NotNull ConfigManager configManager, @Nullable Path defaultDirectory,
                     @NotNull Repository4 actionSet, @NotNull DialogParent parent) {
        super(DEFAULT_STYLE, null, "Open or Clone Repository",
              message != null ? message : "Enter a local repository directory or the URL of a repository to clone.", null, parent);
        this.initialPath = path;
        this.defaultDirectory = defaultDirectory;
        this.recentPaths = recentPaths;
        this.pathFilter = pathFilter;
    }

    @Override
    protected Control createDialogArea(Composite parent, int style, FocusGroup2 focusGroup) {
        final Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        final Control message = super.createDialogArea(area, style, focusGroup);
        message.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

        new Label(area, SWT.NONE).setText("Repository:");
        locationField = new Combo(area, SWT.DROP_DOWN);
        locationField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (Object url : recentPaths.getLastClonedUrls()) {
            locationField.add(String.valueOf(url));
        }
        if (cloneUrl != null) {
            locationField.setText(cloneUrl);
        } else if (initialPath != null) {
            locationField.setText(initialPath.toString());
        }

        new Label(area, SWT.NONE).setText("Clone into:");
        directoryField = new Text(area, SWT.BORDER);
        directoryField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        final Path lastCloned = recentPaths.getLastClonedRepositoryPath();
        if (cloneUrl != null && initialPath != null) {
            directoryField.setText(initialPath.toString());
        } else if (lastCloned != null) {
            directoryField.setText(lastCloned.toString());
        } else if (defaultDirectory != null) {
            directoryField.setText(defaultDirectory.toString());
        }

        scanSubfoldersButton = new Button(area, SWT.CHECK);
        scanSubfoldersButton.setText("Scan subfolders for repositories");
        scanSubfoldersButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

        submodulesButton = new Button(area, SWT.CHECK);
        submodulesButton.setText("Initialize submodules");
        submodulesButton.setSelection(true);
        submodulesButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
        return area;
    }

    /**
     * Proposes a repository to clone: the URL goes into the repository field and the initial path,
     * if any, into the clone's directory. Must be called before the dialog is shown.
     */
    void setCloneUrl(@Nullable String url) {
        this.cloneUrl = url;
    }

    /** Takes the entered values before the dialog closes. */
    @Override
    protected void buttonPressed(int option) {
        if (option == OK) {
            location = locationField.getText().trim();
            directory = directoryField.getText().trim();
            withSubmodules = submodulesButton.getSelection();
            scanSubfolders = !isRemote() && scanSubfoldersButton.getSelection();
            if (location.isEmpty() || isRemote() && directory.isEmpty()
                || !isRemote() && pathFilter.excludes(Paths.get(location))) {
                return;
            }
            if (isRemote()) {
                recentPaths.addClonedUrl(location);
                recentPaths.setLastClonedRepositoryPath(Paths.get(directory));
            }
            else {
                recentPaths.setLastRepositoryPath(Paths.get(location));
            }
        }
        super.buttonPressed(option);
    }

    /** The repository to clone, or the local directory to open. */
    @NotNull
    RepoLocation getLocation() {
        return isRemote() ? RepoLocation.fromRemoteFile(RemoteUri.parse(location)) : RepoLocation.fromLocalPath(Paths.get(location));
    }

    /** The local directory of the repository. */
    @NotNull
    Path getDirectory() {
        return Paths.get(isRemote() ? directory : location);
    }

    boolean isScanSubfolders() {
        return scanSubfolders;
    }

    boolean isWithSubmodules() {
        return withSubmodules;
    }

    /** The history depth to clone; 0 for the whole history, the only choice of this dialog. */
    int getDepth() {
        return 0;
    }

    /** The file to show after opening; this dialog asks for none. */
    @Nullable
    OpenFileRequest getOpenFileRequest() {
        return null;
    }

    /** The commit to check out after opening; this dialog asks for none. */
    @Nullable
    RevisionSpec getCommit() {
        return null;
    }

    /** The branch to check out after opening; this dialog asks for none. */
    @Nullable
    RevisionSpec getBranch() {
        return null;
    }

    private boolean isRemote() {
        return !RemoteUri.parse(location).isLocal();
    }
}
