/*
 * Dialog wizard that adds a submodule. A confirm page lets the user pick the source repository and
 * reports back through the OperationListener callbacks. Each callback records the choice, passes
 * it to the path page and shows that page. selectedSource doubles as the mode flag: non-null means
 * a Subversion source, null means Git. buildTask then creates either a Subversion clone task or a
 * plain add-submodule task, which callers fetch through getSubmoduleTask.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import com.miratra.common.io.PathUtils;

import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SubmoduleAddWizard extends WizardBase implements OperationListener {

    private final ParentNode parentNode;
    private final RemoteUri defaultUrl;
    private final DetachedFetchTracker changeHandler;

    private final boolean pullAfterAdd;
    private final DataSource parentRepository;
    private final boolean initializeAfterAdd;
    private final ConfirmPage confirmPage;

    /**
     * Created in initPages; every callback below relies on it existing.
     */
    private SubmoduleAddPage pathPage;
    private RemoteUri selectedUrl;
    private LogRange selectedSource;

    private RepositoryTask submoduleTask;

    public SubmoduleAddWizard(DataSource parentRepository, boolean pullAfterAdd, boolean initializeAfterAdd,
                              @NotNull ConfirmPage confirmPage, @NotNull DetachedFetchTracker changeHandler,
                              ParentNode parentNode,
                              RemoteUri defaultUrl,
                              @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,  "sgSubmoduleAdd", parent);

        this.parentRepository = parentRepository;
        this.pullAfterAdd = pullAfterAdd;
        this.initializeAfterAdd = initializeAfterAdd;
        this.confirmPage = confirmPage;
        this.parentNode = parentNode;
        this.defaultUrl = defaultUrl;
        this.changeHandler = changeHandler;

        setTitle(SubmoduleTexts.getAddSubmoduleName());
    }

    @Override
    protected void initPages() {
        // Passes this wizard as the listener, so the confirm page's results arrive through the
        // callbacks below.
        confirmPage.show("Specify the repository to clone as submodule.", pullAfterAdd, initializeAfterAdd, this);
        pathPage = new SubmoduleAddPage(parentRepository, defaultUrl, this, parentNode.getPathResolver());
    }

    @Override
    public void onGitResult(@NotNull RemoteUri url, @NotNull RemoteRefs refs) {
        // Each callback hands its updates to ResourceManager.run with the wizard's owner instead
        // of changing the page directly.
        ResourceManager.run(() -> {
            selectedUrl = url;
            // Clearing selectedSource sends buildTask down the Git branch.
            selectedSource = null;
            pathPage.setUrl(url);
            showPage(pathPage);
        }, owner());
    }

    @Override
    public void onSvnResult(@NotNull SvnLocationWithRevision result) {
        ResourceManager.run(() -> {
            selectedSource = result.getRange();
            pathPage.setSource(result);
            showPage(pathPage);
        }, owner());
    }

    @Override
    public void onRefsLoaded(@NotNull Path path, @NotNull List list) {
        ResourceManager.run(() -> {
            // A local repository path is turned into a URL string so it follows the same setUrl
            // flow as a remote URL.
            selectedUrl = RemoteUri.fromString(PathUtils.toPathString(path));
            selectedSource = null;
            pathPage.setUrl(selectedUrl);
            showPage(pathPage);
        }, owner());
    }

    @Override
    protected void buildTask() {
        DataSource repoRef = pathPage.getRepositoryPath();

        // On the Git branch, the second argument is the combo text the user may have changed,
        // while selectedUrl is the URL the confirm page reported.
        if (selectedSource != null) {
            submoduleTask = new SvnSubmoduleCloneTask(
                repoRef,
                pathPage.getSourceConfig(),
                pathPage.getSourceRepo(),
                pathPage.getUrlConfig(),
                changeHandler
            );
        } else {
            submoduleTask = new AddSubmoduleAction(repoRef, RemoteUri.fromString(pathPage.getSelectedPath()), selectedUrl);
        }
    }

    @NotNull
    public RepositoryTask getSubmoduleTask() {
        return submoduleTask;
    }
}
