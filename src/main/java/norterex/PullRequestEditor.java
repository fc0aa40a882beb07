/*
 * Dialog that lets the user pick a target branch and write the title and description of a pull
 * request, with subclasses adding controls and acting on the result. createControl builds the
 * branch combo and text field and preselects a branch, and checkEditor blocks confirmation while
 * the combo has no selected item or the field yields no text. saveDescription copies both values
 * into fields, calls applyChanges, then remembers the branch under storageKey so findBestMatch
 * preselects it next time. splitTitleAndBody and getSelectedBranch read those fields, so they only
 * work after saveDescription.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

public abstract class PullRequestEditor extends AbstractDialog implements CheckingEditor {
    private final Set<RemoteBranch> branches;
    private final GitRef preferredBranch;
    private final GitRef baseBranch;
    private final RemoteRepo repository;
    @Nullable
    private final String title;
    private final Preferences storage;
    /**
     * Preference key under which the chosen branch's toKey value is stored and later looked up.
     */
    private final String storageKey;

    private ComboBase branchCombo;
    private LabeledTextField descriptionField;

    /**
     * Both stay null until saveDescription fills them from the controls.
     */
    private RemoteBranch selectedBranch;
    private String description;

    /**
     * Called last in createControl, after the description rows are in the grid, so extras go below
     * them.
     */
    protected abstract void layoutExtras(Composite body, GridBuilder builder, TabOrderGroup focus, EditorRegistry editors);
    /**
     * Runs inside saveDescription once description and selectedBranch are set, before the branch
     * choice is written to preferences.
     */
    protected abstract void applyChanges();

    protected PullRequestEditor(@NotNull String shortTitle, @NotNull String longTitle, @NotNull String helpId,
                                @NotNull Set<RemoteBranch> branches,
                                @NotNull GitRef baseBranch, @Nullable GitRef preferredBranch,
                                @NotNull RemoteRepo filter, @Nullable String initialTitle,
                                @NotNull RepositoryLevelServices c, @NotNull String storageKey,
                                @NotNull ProviderInfo kind, @NotNull String title, @NotNull DialogParent sc) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, shortTitle, longTitle, helpId, sc);

        this.branches = branches;
        this.preferredBranch = preferredBranch;
        this.repository = filter;
        this.baseBranch = baseBranch;
        // The initial title pre-fills the description field; the constructor's title parameter
        // only goes to the header.
        this.title = initialTitle;
        this.storage = c.getPreferences();
        this.storageKey = storageKey;

        initDialog(Defaults.forProvider(kind));
        getButtonBar().setOkLabel(Defaults.general());
        addHeader(title, 500, c.getConfigManager().getUiContext());
    }

    @Override
    @NotNull
    protected final Control createControl(@NotNull Composite parent) {
        // show the repository name too once a remote name stands for two or more repositories
        BooleanFlag fullyQualified = new BooleanFlag(false);
        CommentGraph graph = CommentGraph.create();
        for (RemoteBranch branch : branches) {
            RemoteRepo remote = branch.getRepository();
            String name = remote.getOwner();
            graph.add(name, remote.getFullName());
            // Stopping at the first such owner is enough, as the flag never turns back off here.
            if (graph.getChildren(name).size() >= 2) {
                fullyQualified.set(true);
                break;
            }
        }

        Composite body = Widgets.createComposite(parent);

        // The combo keeps the flag object and reads it for each label; the text before it names
        // the base branch, e.g. main ⇒.
        branchCombo = new BranchCombo(this, baseBranch.getNameWithoutRemote() + " ⇒", body, fullyQualified);
        // Items sort by owner, then repository name, then branch name, e.g. a/x/dev before a/y/dev
        // before b/x/dev.
        branchCombo.setItems(CollectionUtils.sorted(branches, (left, right) -> {
            RemoteRepo leftRepo = left.getRepository();
            RemoteRepo rightRepo = right.getRepository();
            int result = Comparators.compare(leftRepo.getOwner(), rightRepo.getOwner());
            if (result != 0) return result;

            result = Comparators.compare(leftRepo.getName(), rightRepo.getName());
            if (result != 0) return result;

            return Comparators.compare(left.getBranch().getNameWithoutRemote(), right.getBranch().getNameWithoutRemote());
        }));

        // With no matching branch nothing is selected, and checkEditor then rejects the combo
        // until the user picks an item.
        RemoteBranch select = RemoteBranch.findBestMatch(preferredBranch, baseBranch, storage, storageKey, repository, branches);
        if (select != null) {
            branchCombo.select(select);
        }

        descriptionField = new LabeledTextField("Title and Description", true, body);
        descriptionField.setSize(new Point(300, 75));
        descriptionField.setText(title);

        EditorRegistry editorRegistry = getEditorRegistry();
        // Registering both with this dialog makes checkEditor run for each of them.
        editorRegistry.registerCheckingEditor(descriptionField, this);
        editorRegistry.registerCheckingEditor(branchCombo, this);

        branchCombo.setFocusGroup(focusGroup);
        descriptionField.setConfig(focusGroup);

        GridBuilder builder = GridBuilder.forComposite(body);
        builder.initColumns();
        builder.add(branchCombo, builder.nextRow(), 0);
        builder.spacer();
        builder.add(descriptionField.getLabel(), builder.nextRow(), 0, 1, 3);
        builder.add(descriptionField.getControl(), builder.fillRow(), 0, 1, 3);
        layoutExtras(body, builder, focusGroup, editorRegistry);
        return body;
    }

    @Override
    public final void checkEditor(@NotNull Editor editor) throws ValidationException {
        // a typed target must be one of the listed branches, which the server has
        if (editor == branchCombo && branchCombo.getSelectedItem() == null) {
            throw new ValidationException("Choose a target branch of the server from the list.");
        }
        if (editor == descriptionField) {
            if (descriptionField.getTextOrNull() == null) {
                throw new ValidationException();
            }
        }
    }

    @Override
    protected final void saveDescription() {
        // Values are captured before applyChanges so subclasses can read them through the getters.
        description = FixCompilerFalseChecks.notNull(descriptionField.getText());
        selectedBranch = (RemoteBranch) branchCombo.getSelectedItem();
        applyChanges();
        storage.putString(storageKey, RemoteBranch.toKey(selectedBranch));
        super.saveDescription();
    }

    @Override
    protected final void focusText() {
        descriptionField.getTextWidget().selectAll();
        descriptionField.setFocus();
    }

    public final ControlPair splitTitleAndBody() {
        // The title is the first line with its newline, e.g. "Fix bug\nDetails" gives at 7, length
        // 8, title "Fix bug" and body "Details"; without a newline the whole text is the title and
        // the body is empty.
        int at = description.indexOf('\n');
        int length = description.length();
        if (at != -1) {
            length = at + 1;
        }
        String first, second;
        // A first part over 255 characters becomes 252 characters plus three dots, a 255-character
        // title, and the body repeats the dots and continues from character 252.
        if (length > 255) {
            // an overlong first line is cut and continued in the body, without trimming
            first = description.substring(0, 252) + "...";
            second = "..." + description.substring(252);
            return new ControlPair(first, second);
        } else {
            first = description.substring(0, length);
            second = description.substring(length);
        }
        return new ControlPair(first.trim(), second.trim());
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public final RemoteBranch getSelectedBranch() {
        return selectedBranch;
    }

}
