/*
 * Second page of the add-submodule wizard. It collects the relative path where the submodule goes,
 * plus either a Git URL or a choice of Subversion layout. The wizard calls setUrl or setSource
 * once the source is known. Each of these shows one of two panels inside pathPanel and pre-fills
 * the path field from the repository name. The path and URL fields are registered as checking
 * editors, so checkEditor validates them and, for the path, stores the accepted RepoPath in
 * selectedPath. The wizard later reads that path through getRepositoryPath and the source settings
 * through the remaining getters.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.common.io.PathUtils;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class SubmoduleAddPage extends PageBase implements CheckingEditor {

    private final DataSource repository;
    private final RemoteUri defaultUrl;

    private LabeledTextInput pathField; // inside parent repo
    private AgreementEditor sourceSelector;
    private ComboField urlField;

    private Composite urlComposite;
    private Composite sourceComposite;
    private ContainerPanel pathPanel;

    private final RecentPathsSettings pathResolver;
    /**
     * Set only by setSource and stays null on the Git route, so the Subversion getters below need
     * setSource to have run first.
     */
    private SvnLocationWithRevision selectedSource;
    /**
     * Written both by updatePath when pre-filling and by a successful path check, so it holds
     * whichever of the two happened last.
     */
    private RepoPath selectedPath;

    public SubmoduleAddPage(@NotNull DataSource repository, @Nullable RemoteUri defaultUrl,
                            @NotNull SubmoduleAddWizard wizard, @NotNull RecentPathsSettings pathResolver) {
        super("Path", wizard);

        this.repository = repository;
        this.defaultUrl = defaultUrl;
        this.pathResolver = pathResolver;
    }

    /**
     * For the path, checks run in this order: text present, valid syntax, not the root, repository
     * root found, resolvable under the root, and not yet existing. selectedPath changes only when
     * every check passes, so a rejected entry leaves the previous value in place.
     */
    @Override
    @SneakyThrows
    public void checkEditor(@NotNull Editor editor) {
        if (editor == pathField) {
            String path = pathField.getText();
            if (path == null) {
                // A field with no text fails without any message.
                throw new ValidationException();
            }

            String errorMessage = "Please enter a valid path. The submodule will be created at this relative path inside the repository.";
            if (!RepoPath.isValidPath(path)) {
                throw new ValidationException(errorMessage);
            }

            RepoPath relativePath = RepoPath.fromRelative(path);
            // A path that is valid but names the repository root itself is rejected with the same
            // message, because the submodule needs its own directory.
            if (relativePath.isRoot()) {
                throw new ValidationException(errorMessage);
            }

            Path repoPath;
            try {
                // A failure to locate the repository root is reported as a validation message
                // instead of escaping as an exception.
                repoPath = repository.getRoot();
            } catch (PathException e) {
                throw new ValidationException(e.getMessage());
            }

            Path absolutePath = PathUtils.resolve(repoPath, path);
            if (absolutePath == null) {
                throw new ValidationException("Directory '" + path + "' is invalid.");
            }
            // The target must not exist yet; Files.exists rejects any existing entry, including an
            // empty directory.
            if (Files.exists(absolutePath)) {
                throw new ValidationException("Directory '" + absolutePath + "' already exists.");
            }

            selectedPath = relativePath;
        } else if (editor == urlField) {
            /* The URL is only checked while its panel is shown */
            if (urlComposite.isVisible() && urlField.getUrl() == null) {
                throw new ValidationException("Please select a valid URL which will be used to register the submodule in relevant git-files.");
            }
        }
    }

    @Override
    public String getDescription() {
        return "Provide the path where the submodule should be added relative to the outer repository root directory.";
    }

    /**
     * Builds the path field above a container that holds both the URL panel and the
     * Subversion-source panel; which one is shown is decided later by setUrl or setSource.
     */
    @NotNull
    @Override
    public Control createControl(@NotNull Composite target) {
        Composite panel = Widgets.createComposite(target);

        GridSpacing grid = new GridSpacing();

        pathField = LabeledTextInput.create(SubmoduleTexts.getLocalPathLabel(), panel);
        pathPanel = new ContainerPanel(panel);

        urlComposite = Widgets.createComposite(pathPanel);
        {
            urlField = new ComboField(SubmoduleStrings.urlLabel(), urlComposite);
            urlField.initialize();

            GridBuilder hostBuilder = GridBuilder.of(urlField.getControl().getParent());
            hostBuilder.setSpacing(0, grid);
            hostBuilder.expandHorizontal();
            hostBuilder.expandVertical();
            hostBuilder.newRow();

            hostBuilder.place(urlField, 0, 0);
        }

        sourceComposite = Widgets.createComposite(pathPanel);
        {
            sourceSelector = new AgreementEditor(SourceKinds.all(), sourceComposite);
            // Starts with the layout choice last made when cloning a Subversion repository.
            sourceSelector.setSelected(pathResolver.isLastSvnUseStandardLayout());

            GridBuilder sourceBuilder = GridBuilder.of(sourceComposite);
            sourceBuilder.fillRemaining();
            sourceBuilder.newRow();

            sourceBuilder.place(sourceSelector.getControl(), 0, 0);
        }

        // Registration needs pathField and urlField to exist, so it comes after both have been
        // created.
        registerEditors(getEditorRegistry());

        // Tab order is path field, then URL combo, then source selector.
        TabOrderGroup focusGroup = TabOrderGroup.create();
        pathField.add(focusGroup);
        urlField.add(focusGroup);
        sourceSelector.add(focusGroup);
        focusGroup.run();

        GridBuilder cgrid = GridBuilder.of(panel);
        cgrid.setSpacing(0, grid);
        cgrid.expandHorizontal();
        cgrid.expandVertical();
        cgrid.newRow();

        cgrid.fillRow();
        cgrid.finish();

        cgrid.place(pathField, 0, 0);
        cgrid.place(pathPanel, 2, 0, 1, 3);

        return panel;
    }

    /**
     * Candidates come from the given URL plus the default URL when one exists. The combo offers a
     * choice only when more than one candidate results.
     */
    public void setUrl(@NotNull RemoteUri url) {
        pathPanel.show(urlComposite);

        List<String> urlCandidates = SubmoduleAddAction.buildUrlCandidates(url.toString(), defaultUrl != null ? defaultUrl.toString() : null);
        urlField.setUrls(urlCandidates);
        urlField.setMultiple(urlCandidates.size() > 1);

        // If no repository name can be derived from the URL, updatePath leaves the current path
        // text untouched.
        updatePath(RepositoryNameUtils.repositoryNameOf(url));
    }

    public void setSource(@NotNull SvnLocationWithRevision result) {
        selectedSource = result;

        pathPanel.show(sourceComposite);

        // The standard-layout option is offered and ticked only when the source has a trunk
        // layout; otherwise it is unticked and disabled. Either way this overrides the initial
        // value set in createControl.
        boolean hasTrunk = result.getTrunkLayout() != null;
        sourceSelector.setEnabled(hasTrunk);
        sourceSelector.setSelected(hasTrunk);

        updatePath(RepositoryNameUtils.repositoryNameOf(result));
    }

    /**
     * Returns the URL combo's text; the wizard parses this as the submodule URL.
     */
    public String getSelectedPath() {
        return urlField.getText();
    }

    /**
     * Pairs the parent repository with whatever selectedPath last held.
     */
    public DataSource getRepositoryPath() {
        return new DataSourceImpl(repository.getRepository(), selectedPath);
    }

    /**
     * Returns the trunk range when the standard layout is ticked, otherwise the full range.
     */
    public LogRange getSourceConfig() {
        return sourceSelector.isSelected() ?
            selectedSource.getTrunkRange() :
            selectedSource.getRange();
    }

    public SvnBranchLayout getUrlConfig() {
        return sourceSelector.isSelected() ?
                selectedSource.getTrunkLayout() :
                selectedSource.getLayout();
    }

    /**
     * Always the full range, whatever the layout choice.
     */
    public LogRange getSourceRepo() {
        return selectedSource.getRange();
    }

    /**
     * Resolves the name under the repository path, shows it unrooted, and selects its last segment
     * so typing replaces only the name. For example, "libs/foo" gives lastIndexOf 4, so 5 to 8
     * ("foo") is selected. With no slash the index is -1, so the whole text from 0 is selected.
     */
    private void updatePath(@Nullable String nativePath) {
        if (nativePath == null) {
            return;
        }

        selectedPath = RepoPath.resolveName(
            repository.getPath(),
            nativePath
        );

        String unrootedPath = selectedPath.getUnrootedPath();
        pathField.setText(unrootedPath);

        int nameIndex = unrootedPath.lastIndexOf('/');
        pathField.selectRange(
            nameIndex + 1,
            unrootedPath.length()
        );
    }

    /**
     * Only these two fields go through checkEditor; the source selector has no check.
     */
    private void registerEditors(EditorRegistry registry) {
        registry.registerCheckingEditor(pathField, this);
        registry.registerCheckingEditor(urlField, this);
    }
}
