package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog of a hosting provider's Create Pull Request: the user picks the target branch and
 * enters title and description (and, where the provider has drafts, whether it is one); Create
 * hands them on.
 */
final class PullRequestForm extends PullRequestEditor {
    /** What Create hands on: the target branch, title, description (null when empty) and draft flag. */
    interface Submit {
        void create(@NotNull RemoteBranch target, @NotNull String title, @Nullable String body, boolean draft);
    }

    private final boolean drafts;
    @NotNull
    private final Submit submit;
    @Nullable
    private AgreementEditor draft;

    private PullRequestForm(@NotNull ProviderInfo provider, @NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo source,
                            @Nullable String message, boolean drafts, @NotNull ServiceLocator locator, @NotNull DialogParent parent,
                            @NotNull Submit submit) {
        super("sg" + provider.getId() + "PullRequestCreate", Defaults.forProvider(provider),
              "Choose the target branch; the first line is the title, the rest the description.", (Set<RemoteBranch>) targets,
              branch, defaultBranch, source, message, locator.getCommandRunner(), "pullRequestTarget." + provider.getId(), provider,
              "sgPullRequestCreate", parent);
        this.drafts = drafts;
        this.submit = submit;
        // the description takes the height beyond the packed size
        configureSize("sgPullRequestCreate", 500, 420, null);
    }

    static void open(@NotNull ProviderInfo provider, @NotNull Set targets, @NotNull GitRef branch, @Nullable GitRef defaultBranch, @NotNull RemoteRepo source,
                     @Nullable String message, boolean drafts, @NotNull ServiceLocator locator, @NotNull DialogParent parent,
                     @NotNull Submit submit) {
        new PullRequestForm(provider, targets, branch, defaultBranch, source, message, drafts, locator, parent, submit).open();
    }

    @Override
    protected void layoutExtras(Composite body, GridBuilder builder, TabOrderGroup focus, EditorRegistry editors) {
        if (drafts) {
            draft = new AgreementEditor("Create as draft", body);
            draft.setFocusGroup(focus);
            builder.add(draft.getControl(), builder.nextRow(), 0, 1, 3);
        }
    }

    @Override
    protected void applyChanges() {
        final ControlPair text = splitTitleAndBody();
        submit.create(getSelectedBranch(), (String) text.first, StringHelpers.emptyToNull((String) text.second),
                      draft != null && draft.isSelected());
    }
}
