/*
 * Top-level Investigate window that hosts a blame controller, its menu actions and a layout of
 * panels. create first loads the license; unless it is valid, it warns and returns null, otherwise
 * it builds the model and the window. The constructor wires up the controller and keeps the window
 * title in step with blame position changes. On activation the window may prompt evaluation users
 * to register and then tells the controller that startup is done. On disposal it saves layout
 * state before tearing the parts down.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.miratra.sc.application.Application;

public class DeepGitView extends ToolView {

    final BlameController contents;
    private final InvestigateActions actions;
    final DeepGitContext context;
    private final DeepGitModel model;
    private DeepGitLayout layout;

    @Nullable
    public static DeepGitView create(@NotNull DeepGitContext context) {
        LicenseCheck license = DeepGitView.loadLicense(context);
        if (!license.isValid()) {
            // Says why the window does not open; the caller goes on without it.
            Dialogs.showWarning(null, BlameStrings.getInvestigateTitle(), "The Investigate (DeepGit) window needs a professional, evaluation or demo license.",
                    "The license registered for " + ProductInfo.getName() + " is none of these, so the window does not open.", false, () -> null);
            return null;
        }

        DeepGitModel model = new DeepGitModel(context, license);
        return new DeepGitView(context, model);
    }

    @NotNull
    public static LicenseCheck loadLicense(@NotNull DeepGitContext context) {
        Application application = context.getApplication();
        LicenseCheck license = LicenseCheck.create(application.getSettingsDirectory(), "deepgit-license", () -> {
            LicenseDetails details = context.getLicenseManager().getLicense();
            if (!details.isProfessional() && !details.isEvaluation() && !LicenseState.isDemo(context.getLicenseSettings(), details)) {
                return null;
            }

            return details;
        });
        license.setDefaults(application.getLicenseDefaults());
        license.load();

        return license;
    }

    private DeepGitView(@NotNull final DeepGitContext context, @NotNull DeepGitModel model) {
        super(context.getWindowManager(), "deepgit");

        this.context = context;
        this.model = model;

        // createPanel reads contents and actions, so both are set before the window is
        // initialized.
        contents = new DeepGitBlameController(this, model, null, getViewContext(), context);
        actions = new InvestigateActions();

        initialize();

        // Retitles the window each time the blame position changes, and once now for the starting
        // state.
        contents.getBlameModel().getEventHub().addListener(set -> refreshBlame(), "blame-position-changed");
        refreshBlame();

        context.getLaunchCounter().increment();
        context.getUsageStatistics().recordInvocation("window.investigate");
    }

    /**
     * The context the window's views open their dialogs in: the window itself.
     */
    @NotNull
    private DialogParent getViewContext() {
        return getDialogParent();
    }

    @Override
    protected void attachShell(@NotNull Shell shell) {
        // layout is set only in createPanel, so that must have run before this method and
        // buildControl.
        layout.attach(this);
    }

    @Nullable
    @Override
    protected Control buildControl(@NotNull Shell shell) {
        return layout.createContent(shell);
    }

    @Override
    protected void onActivate() {
        super.onActivate();

        // Queued asynchronously for this window. Evaluation licenses get a register prompt whose
        // result goes to finishStartup; all others pass false.
        ResourceManager.runAsync(() -> {
            boolean showRegisterDialog = false;
            if (model.getLicense().getDetails().isEvaluation()) {
                showRegisterDialog = Dialogs.showNotice(
                        SWT.ICON_INFORMATION,
                        "sgDeepGitRegisterNow",
                        ProductInfo.getName(),
                        "Register DeepGit now!",
                        RegistrationTexts.getMessage(),
                        context.getRegistration().getRegisterAction(),
                        "deepgit-register",
                        contents.getParentWindow()
                );
            }

            contents.finishStartup(showRegisterDialog);
        }, this);

        // Starts the startup action through the model's runner, with an empty argument map.
        model.getActionRunner().run(model.getActionContext(), new StartupAction(model.getServices(), contents.getParentWindow()), new HashMap<>());
    }

    @Override
    protected final void onDispose() {
        // Layout state is saved first, while the controller and layout are still alive.
        layout.saveState();
        contents.dispose();
        layout.dispose();
        super.onDispose();
    }

    @NotNull
    @Override
    protected Control createPanel(@NotNull Composite parent) {
        ViewSettings settings = context.getSettings();

        Composite blamePanel = contents.createControl(parent, null, actions, settings);
        layout = new DeepGitLayout(actions, settings, this, contents, model, context);
        layout.initialize();
        return blamePanel;
    }

    public void openFile(
            @NotNull Path path,
            @NotNull RepoPath ref,
            @Nullable CommitId commitId,
            @Nullable Integer linenumber
    ) {
        // Handed to the repository's execute call instead of being run directly.
        context.getRepository().execute(() -> contents.open(path, ref, commitId, linenumber));
    }

    @Nullable
    public DataSourceImpl getCurrentPosition() {
        // Null when the blame model has no anchor; otherwise a data source for the anchor's root
        // and path.
        AnchoredPoint point = contents.getBlameModel().getAnchor();
        if (point == null) {
            return null;
        }

        BlameAnchor info = point.getAnchor();
        return new DataSourceImpl(info.getRoot(), info.getPath());
    }

    private void refreshBlame() {
        setTitle(contents.getTitle(true));
    }

    @Nullable
    private ActionBase createLogAction(@NotNull List<BlameRow> paths, boolean openFileLog) {
        BlameRow path = paths.size() == 1 ? paths.get(0) : null;
        if (path == null) {
            return null;
        }

        BlamedLine node = path.getLine();
        BlameHunkNode commitNode = node != null ? node.getNode() : null;
        PathAtCommit commit = commitNode != null ? commitNode.getCommitPath() : null;
        if (commit == null) {
            return null;
        }

        return new OpenLogTask(
                this,
                openFileLog ? "Open File Log" : "Open Repository Log",
                openFileLog,
                commit
        );
    }

}
