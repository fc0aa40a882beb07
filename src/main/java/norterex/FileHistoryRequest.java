package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tag at a revision of the log window's repository: once the work queued before it on the
 * window has run, the repository's tags are read, the tag dialog asks for the name, and the tag is
 * created on the window's queue. Git tags are never local, so the dialog's local flag is not used.
 */
public final class FileHistoryRequest implements ArgumentCommand {
    private static final String TAGS = "refs/tags/";
    @NotNull
    private final FileNode repository;
    @NotNull
    private final RepoView view;
    @NotNull
    private final GitRevision revision;

    public FileHistoryRequest(@NotNull FileNode repository, @NotNull RepoView view, @NotNull GitRevision revision) {
        this.repository = repository;
        this.view = view;
        this.revision = revision;
    }

    @Override
    public Result run(@NotNull Object argument, @NotNull ProgressDisplay exec, @NotNull ProgressMonitor progress,
                      @NotNull DialogParent parent) {
        final List<String> tags = new ArrayList<>();
        try (RepositoryClientEnvironment environment = ((ClientEnvironmentFactory) argument).createClientEnvironment(repository)) {
            final RefTable refs = RefTable.create();
            environment.getRepositoryHandle().loadRefs(refs, false);
            for (String name : refs.getNames()) {
                if (name.startsWith(TAGS)) {
                    tags.add(name.substring(TAGS.length()));
                }
            }
        }
        tags.sort(Comparators.STRING_ORDER);
        final TagNameChecker checker = new TagNameChecker() {
            @Override
            public void checkName(@NotNull String name) throws ValidationException {
                if (!GitRef.isValidName(TAGS + name)) {
                    throw new ValidationException("'" + name + "' is not a valid tag name.");
                }
            }

            @Override
            public boolean exists(@NotNull BookmarkRequest tag) {
                return tags.contains(tag.getDisplayName());
            }
        };
        return dialogParent -> {
            final AddTagDialog dialog = new AddTagDialog("Add tag to selected revision", checker, tags, dialogParent);
            dialog.show(new Task() {
                @Override
                protected void perform() {
                    final String name = dialog.getTag().getDisplayName().trim();
                    ActionWrapper.schedule(view, repository, "Add Tag", ChangeKind.ALL, (environment, listener, options) ->
                            environment.newTagCommand().createTag(name, revision, dialog.isOverwriteConfirmed(), false, null, listener));
                }
            });
        };
    }
}
