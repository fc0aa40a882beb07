/*
 * Dialog asking how to split a subtree: rejoin or not, an optional prefix annotation and, if
 * candidate branches are given, which subtree branch to update. The rejoin flag and prefix are
 * loaded from and saved to preferences, so they carry over to the next split. Validation of the
 * branch field also writes the choice into the shared BranchChoices. After `saveValues` runs, the
 * getters return the saved choice.
 */
package norterex;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class SubtreeSplitPage extends AbstractDialog implements CheckingEditor {
    @Nullable
    private final List<GitRef> subtreeBranches;
    @NotNull
    private final BranchChoices splitter;
    @NotNull
    private final Preferences settings;

    private AgreementEditor rejoinCheckbox;
    private AgreementEditor annotateCheckbox;
    private TextInput prefixField;
    @Nullable
    private FileListPanel branchCombo;

    @Nullable
    private GitRef selectedSubtree;
    private boolean rejoin;
    @Nullable
    private String prefix;

    public SubtreeSplitPage(@NotNull String subtree, @NotNull GitRevision baseRevision, @Nullable List<GitRef> subtreeBranches, @NotNull BranchChoices splitter, @NotNull Preferences settings, @NotNull DialogParent parent) {
        super(
                SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
                "sgSubtreeSplit", "Do you want to update subtree '" + subtree + "'?", "HEAD changes from sub-directory '" + subtree + "' will be rewritten onto '" + baseRevision.getShortName() + "'.",
                parent
        );

        this.subtreeBranches = subtreeBranches;
        this.splitter = splitter;
        this.settings = settings;
        setTitle(SubtreeTitles.subtreeSplitTitle());
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        final Composite content = Widgets.createComposite(parent);

        rejoinCheckbox = new AgreementEditor("Rejoin generated history (for more efficient future splits)", content);
        rejoinCheckbox.setChecked(settings.getBoolean("git.subtree.split.rejoin", true));

        // A stored null prefix means annotation was off; any stored text turns the checkbox on and
        // fills the field.
        final String annotatedPrefix = settings.getString("git.subtree.split.annotatePrefix", null);
        annotateCheckbox = new AgreementEditor("Annotate generated history with prefix", content);
        annotateCheckbox.setChecked(annotatedPrefix != null);

        prefixField = new LabeledTextInput("Prefix", false, content);
        prefixField.configure(true, false);
        prefixField.setText(annotatedPrefix);

        if (subtreeBranches != null) {
            branchCombo = new FileListPanel("Subtree-Branch to update", content);
            final List<String> branchNames = subtreeBranches.stream().map(GitRef::getBranchName).collect(Collectors.toList());
            // The first branch is preselected; an empty list leaves the field empty, which counts
            // as text rather than a null selection.
            branchCombo.setItems(branchNames, branchNames.size() >= 1 ? branchNames.get(0) : "");
            // Typed text is filtered as a ref name on every change, before it reaches the field.
            branchCombo.getTextControl().addVerifyListener(event -> event.text = RefNameInputFilter.filter(event.text));
        } else
            branchCombo = null;

        // the prefix field is only enabled while the annotate option is checked
        Editors.attach(annotateCheckbox, new EnablementTarget[]{Editors.wrap(prefixField)});

        final EditorRegistry reg = getEditorRegistry();

        if (branchCombo != null)
            reg.registerCheckingEditor(branchCombo, this);
        reg.registerCheckingEditor(prefixField, this);

        // Only three controls join the focus group; the branch field is not added.
        annotateCheckbox.addToFocusGroup(focusGroup);
        prefixField.addToFocusGroup(focusGroup);
        rejoinCheckbox.addToFocusGroup(focusGroup);

        final GridBuilder gb = GridBuilder.create(content);
        gb.beginGroup();
        gb.separate();

        gb.beginSection();

        gb.beginRow();
        gb.add(
                rejoinCheckbox,
                gb.column(), 0, 1, 4);
        gb.endRow();

        gb.add(
                annotateCheckbox,
                gb.column(), 0, 1, 4);
        gb.endRow();

        gb.add(
                prefixField,
                gb.column(), 1);

        if (branchCombo != null) {
            gb.indent();
            gb.add(
                    GridBuilder.wrap(branchCombo),
                    gb.column(), 0, 1, 4);
            gb.endRow();

            // The width is 400 character widths of the content's font.
            gb.add(
                    FieldFactory.create("The selected branch pointer will be set to the HEAD of the generated history.", ResourceManager.getResources().getInfoIcon(), 400 * Composites.getCharWidth(content), content),
                    gb.column(), 0, 1, 4);
        }

        return content;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // A null `branchCombo` never matches a non-null editor, so this branch runs only when the
        // field exists.
        if (editor == branchCombo) {
            final String branchName = branchCombo.getSelected();
            if (branchName == null)
                throw new ValidationException(SubtreeMessages.missingBranch());
            // Each validation passes the current name to the splitter as both subtree branch and
            // branch.
            splitter.setSubtreeBranch(branchName);
            splitter.setBranch(branchName);

            // A name not among the given branches is added to the splitter as a new branch;
            // `subtreeBranches` is non-null whenever the field exists.
            if (!Assertions.notNull(subtreeBranches).contains(GitRef.branch(branchName)))
                splitter.addBranch(branchName);
        }

        if (editor == prefixField) {
            // A blank prefix is rejected only while annotation is checked; with it unchecked any
            // text passes.
            if (annotateCheckbox.isChecked() && StringHelpers.isBlank(prefixField.getValue()))
                throw new ValidationException();
        }
    }

    @Override
    protected void saveValues() {
        selectedSubtree = branchCombo != null ? GitRef.branch(branchCombo.getSelectedValue()) : null;

        // An unchecked annotation saves null, so the next dialog opens with it unchecked and the
        // field empty.
        prefix = annotateCheckbox.isChecked() ? prefixField.getText() : null;
        rejoin = rejoinCheckbox.isChecked();
        settings.putBoolean("git.subtree.split.rejoin", rejoin);
        settings.putString("git.subtree.split.annotatePrefix", prefix);

        super.saveValues();
    }

    @Nullable
    public GitRef getSelectedSubtree() {
        return selectedSubtree;
    }

    public boolean isRejoin() {
        return rejoin;
    }

    @Nullable
    public String getPrefix() {
        return prefix;
    }
}
