/*
 * Provides the wizard page that picks the empty local directory to clone into and, for Subversion
 * sources, the layout and start revision. CloneWizard pushes a proposed path and the Subversion
 * result in through setPath and setSvnResult, and both need the widgets built by createControl.
 * checkEditor validates single fields as they change. onNext checks or creates the directory, then
 * writes the target path, a possibly rebuilt RepoLocation and the just-initialize flag back to the
 * wizard. It also stores the path and the layout choice in RecentPathsStore for the next clone.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Objects;

import com.miratra.util.io.IoUtils;
import com.miratra.util.io.PathUtils;
import lombok.SneakyThrows;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalDirectoryPage extends PageBase implements CheckingEditor {
	private final RepositoryGrouping repositoryGrouping;
	private final RecentPathsStore pathStore;
	private final DialogParent dialogParent;

	private FileChooserDialog pathDialog;
	private CheckBoxEditor svnMappingCheck;
	private ChoiceEditor cloneAllRevisionsChoice;
	private ChoiceEditor cloneFromRevisionChoice;
	private LabeledTextInput revisionField;
	private CheckBoxEditor justInitializeCheck;
	private Control svnMappingControl;

	private SvnLocationWithRevision svnResult;

	public LocalDirectoryPage(@NotNull RepositoryGrouping repositoryGrouping, @NotNull RecentPathsStore pathStore, @NotNull CloneWizard wizard, @NotNull DialogParent dialogParent) {
		super("Local Directory", wizard);
		this.repositoryGrouping = repositoryGrouping;
		this.pathStore = pathStore;
		this.dialogParent = dialogParent;
	}

	@Override
	@SneakyThrows
	public void checkEditor(@NotNull Editor editor) {
		// The path editor is invalid while no path is selected.
		if (editor == pathDialog.getPathEditor() && pathDialog.getSelectedPath() == null) {
			throw new ValidationException("Please select an empty, local directory for the new repository.");
		}

		// The revision is checked only while its field is visible and enabled, so a hidden or
		// disabled field never blocks the page.
		if (editor == revisionField && editor.getControl().isVisible() && editor.getControl().isEnabled()) {
			if (parseRevision() == null) {
				throw new ValidationException("Please enter a valid revision number.");
			}
		}
	}

	@Override
	public String getDescription() {
		return "Specify the local directory for the new repository.";
	}

	@NotNull
	@Override
	public Control createControl(@NotNull Composite parent) {
		final Composite composite = Widgets.createComposite(parent);

		pathDialog = FileDialogs.createSelectionDialog(
				CloneTexts.getPathLabel(), CloneTexts.getSelectDirectoryHint(), repositoryGrouping, dialogParent, composite);

		// Preselects the last repository path; setPath ignores null, so on a first run the field
		// stays empty.
		setPath(pathStore.getLastRepositoryPath());

		// Kept in a field so that onShow and setSvnResult can show or hide the whole Subversion
		// block.
		svnMappingControl = createRevisionOptions(composite);

		registerEditors(this.getEditorRegistry());

		// The revision field and the just-initialize check are not in the tab order group.
		TabOrderGroup focusGroup = TabOrderGroup.create();
		pathDialog.addTo(focusGroup);
		svnMappingCheck.addTo(focusGroup);
		cloneAllRevisionsChoice.addTo(focusGroup);
		cloneFromRevisionChoice.addTo(focusGroup);
		focusGroup.apply();

		final GridBuilder grid = GridBuilder.create(composite);
		grid.addSpacing();
		grid.addRow();
		grid.addColumnSpacing();
		grid.addRow();
		grid.addSpacing();

		grid.addSeparator();
		grid.addGap();
		grid.addSeparator();

		grid.add(pathDialog.getPathEditor(), 0, 0);
		grid.add(pathDialog.getBrowseButton(), 0, 4);
		grid.add(svnMappingControl, 2, 0, 1, 5);

		return composite;
	}

	@Override
	public void onShow() {
		super.onShow();
		// The Subversion block is shown only when the wizard's location has a right ref, as
		// locations built from refs in onSvnResult do.
		boolean visible = ((CloneWizard)getWizard()).getLocation().getRightRef() != null;
		svnMappingControl.setVisible(visible);
		// Just-initialize is offered only when debug settings are on; elsewhere it stays hidden
		// and disabled.
		justInitializeCheck.setEnabled(Settings.isDebug());
		justInitializeCheck.setVisible(Settings.isDebug());
	}

	@Override
	public void onNext() {
		Path path;
		try {
			path = pathDialog.getSelectedPath();
			// With no selection the page stays put without a dialog, because checkEditor already
			// marks the field.
			if (path == null) {
				return;
			}

			// Three cases: an existing empty directory is used as is. A non-empty one is rejected
			// if it is a Git or Mercurial repository, otherwise a subdirectory is used. A missing
			// one is created.
			if (Files.exists(path)) {
				if (!isEmptyDirectory(path)) {
					if (JGitRepository.looksLikeRepository(path)) {
						throw new ValidationError(pathDialog.getPathEditor(), "sgCloneDirectoryIsGitRepository", "The selected directory is a Git repository.", "Please select an empty, local directory for the new repository.");
					}

					if (LocalHgRepository.isRepository(path)) {
						throw new ValidationError(pathDialog.getPathEditor(), "sgCloneDirectoryIsMercurialRepository", "The selected directory is a Mercurial repository.", "Please select an empty, local directory for the new repository.");
					}

					// a non-empty directory receives the clone in a subdirectory named after the repository
					String repositoryName = suggestDirectoryName(Assertions.check(((CloneWizard)getWizard()).getLocation()));
					// For example, selecting /work for a source path ending in /repos/proj gives
					// /work/proj. If no name can be derived, the selected path itself is checked
					// again, and because it is non-empty this fails with the not-empty error.
					Path resolved = repositoryName != null ? PathUtils.resolve(path, repositoryName) : path;
					path = resolved != null ? resolved : path;

					if (Files.exists(path) && !isEmptyDirectory(path)) {
						throw new ValidationError(pathDialog.getPathEditor(), "sgCloneDirectoryIsNotEmpty", "The selected directory is not empty.", "Please select an empty, local directory for the new repository.");
					}
				}
			} else if (!PathUtils.createDirectories(path)) {
				// Creation can fail, for example for lack of permission; the page then reports the
				// error instead of continuing with a missing directory.
				throw new ValidationError(pathDialog.getPathEditor(), "sgCloneDirectoryCouldNotBeCreated", "The selected directory could not be created.", "Please verify whether you have the required permissions.");
			}
		} catch (ValidationError validationError) {
			// Any validation error is shown to the user, and the page stays open with the wizard
			// state unchanged.
			ErrorHandler.show(validationError, this.dialogParent);
			return;
		}

		((CloneWizard)getWizard()).setTargetPath(path);
		// The target path and the remembered path are stored only after every check has passed.
		pathStore.setLastRepositoryPath(path);
		// The location is rebuilt only for a Subversion source whose options are visible; other
		// sources keep the location set by the wizard.
		if (svnResult != null && svnMappingControl.isVisible()) {
			boolean recurse = this.svnMappingCheck.isChecked();
			// A disabled revision field, or text that does not parse, yields null, which is passed
			// on as no start revision.
			Long fromRev = this.revisionField.isEnabled() ? this.parseRevision() : null;
			RepoLocation l;
			// With the standard layout checked, the trunk range and trunk layout become the first
			// ref and the layout. setSvnResult enables this check only when a trunk layout exists.
			if (recurse) {
				l = RepoLocation.fromRefs(
						Assertions.check(svnResult.getTrunkRange()),
						svnResult.getRange(),
						Assertions.check(svnResult.getTrunkLayout()),
						fromRev);
			} else {
				LogRange r = svnResult.getRange();
				l = RepoLocation.fromRefs(r, r, svnResult.getLayout(), fromRev);
			}
			((CloneWizard)getWizard()).setLocation(l);
			// The flag counts only if the box is both selected and checked.
			boolean justInit = justInitializeCheck.isSelected() && justInitializeCheck.isChecked();
			((CloneWizard)getWizard()).setJustInitialize(justInit);
			// The choice is remembered so that createRevisionOptions uses it as the default next
			// time.
			this.pathStore.setLastSvnUseStandardLayout(recurse);
		}

		super.onNext();
	}

	public void setSvnResult(@Nullable SvnLocationWithRevision res) {
		svnResult = res;
		// When a result is present, the layout check is enabled only if a trunk layout exists, and
		// it is ticked only if the result is also standard.
		svnMappingControl.setVisible(res != null);
		if (res != null) {
			boolean standard = res.getTrunkLayout() != null;
			svnMappingCheck.setEnabled(standard);
			svnMappingCheck.setChecked(standard && res.isStandard());
		}
	}

	public void setPath(@Nullable Path path) {
		if (path == null) {
			return;
		}

		pathDialog.setPath(path);
		// Selects the last name segment of the path text. For example, in "/home/u/proj" with the
		// name "proj" the selection runs from 8 to 12, so typing replaces just the repository
		// name.
		String pathed = ((TextFieldEditor) pathDialog.getPathEditor()).getText();
		((TextFieldEditor) pathDialog.getPathEditor()).select(pathed.length() - PathUtils.getName(path).length(), pathed.length());
	}

	private void registerEditors(EditorRegistry editorRegistry) {
		// Registering routes changes in these editors to checkEditor; only the path editor and the
		// revision field have rules there.
		editorRegistry.registerCheckingEditor(pathDialog.getPathEditor(), this);
		editorRegistry.registerCheckingEditor(svnMappingCheck, this);
		editorRegistry.registerCheckingEditor(cloneAllRevisionsChoice, this);
		editorRegistry.registerCheckingEditor(cloneFromRevisionChoice, this);
		editorRegistry.registerCheckingEditor(revisionField, this);
	}

	private Control createRevisionOptions(Composite parent) {
		Composite composite = Widgets.createComposite(parent);
		svnMappingCheck = new CheckBoxEditor(CloneTexts.getSvnMappingLabel(), composite);
		// Defaults to the layout choice stored by the last Subversion clone.
		svnMappingCheck.setChecked(pathStore.isLastSvnUseStandardLayout());
		EditorGroup group = new EditorGroup();
		cloneAllRevisionsChoice = new ChoiceEditor("Clone all revisions (recommended)", group, composite);
		cloneFromRevisionChoice = new ChoiceEditor(Messages.get("Clone from revision"), group, composite);
		revisionField = LabeledTextInput.create((String) null, composite);
		// The revision field is linked to the "Clone from revision" choice.
		EditorLinks.dependsOn(cloneFromRevisionChoice, new EditorLink[]{EditorLinks.link(revisionField)});
		justInitializeCheck = new CheckBoxEditor("Just initialize clone (expert mode, not officially supported!)", composite);

		GridBuilder grid = GridBuilder.create(composite);
		grid.addSpacing();
		grid.addRow();
		grid.addColumnSpacing();
		grid.addSeparator();
		grid.addGap();
		grid.addSeparator();
		grid.addFill();
		grid.addSeparator();
		grid.addGap();
		grid.addSeparator();
		grid.add(this.svnMappingCheck, 0, 0, 1, 3);
		grid.add(this.cloneAllRevisionsChoice, 2, 0, 1, 3);
		grid.add(this.cloneFromRevisionChoice.getControl(), 4, 0);
		grid.add(this.revisionField.getControl(), 4, 2);
		grid.add(this.justInitializeCheck, 6, 0, 1, 3);

		return composite;
	}

	/**
	 * A directory counts as empty when it has no entries.
	 */
	private boolean isEmptyDirectory(Path path) {
		Collection entries = IoUtils.listEntries(path);
		if (entries.isEmpty()) {
			return true;
		} else {
			// on macOS a lone .DS_Store file still counts as empty
			boolean onlyDsStore = UiPlatform.isMac()
					&& entries.size() == 1 && Objects.equals(PathUtils.getName((Path) entries.iterator().next()), ".DS_Store");
			return onlyDsStore;
		}
	}

	@Nullable
	private String suggestDirectoryName(@NotNull RepoLocation location) {
		String nameSource;
		RemoteUri remoteFile = location.getRemoteFile();
		RemoteUri remoteFile2 = location.getLocalFile();
		LogRange range = location.getRightRef();
		if (remoteFile != null) {
			nameSource = remoteFile.getPath(true);
		} else if (remoteFile2 != null) {
			nameSource = remoteFile2.getPath(true);
		} else {
			nameSource = Assertions.check(range).getUrl().getPath();
		}

		int deliminator = Math.max(nameSource.lastIndexOf("/"), nameSource.lastIndexOf("\\"));
		if (deliminator == -1) {
			return null;
		} else {
			String name = nameSource.substring(deliminator + 1);
			return StringHelpers.trimToNull(name);
		}
	}

	@Nullable
	private Long parseRevision() {
		String revision = revisionField.getText();
		if (revision == null) {
			return null;
		}

		try {
			long fromRevision = Long.parseLong(revision);
			return fromRevision >= 0L ? fromRevision : null;
		} catch (NumberFormatException ignored) {
			return null;
		}
	}
}
