/*
 * Runs the add-subtree wizard. It first shows a confirm page that reports back through the
 * OperationListener callbacks, then opens the SubtreeAddPage once the chosen repository's refs are
 * known. Both result callbacks switch to the display thread, record the repository, fill the page
 * and show it, so `initPages` must have run before any callback. `buildTask` turns the page's
 * options into the operation that `getOperation` returns.
 */
package norterex;

import com.miratra.q.io.PathUtils;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SubtreeAddAction extends WizardBase implements OperationListener {
    private final DataSource context;
    @NotNull
    private final RemoteNameInput remotes;
    private final ConfirmPage messages;

    /**
     * Created in `initPages` and reused by every callback; the callbacks would throw if they ran
     * before it is set.
     */
    private SubtreeAddPage page;
    private RemoteUri repository;
    /**
     * Null until `buildTask` runs, so `getOperation` returns null before that, despite its
     * annotation.
     */
    private RepoOperation operation;

    public SubtreeAddAction(@NotNull DataSource context, @NotNull RemoteNameInput remotes, @NotNull ConfirmPage messages, @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgSubtreeAdd", parent);
        this.context = context;
        this.remotes = remotes;
        this.messages = messages;

        setTitle(SubtreeTitles.addSubtreeTitle());
    }

    @Override
    protected void initPages() {
        messages.show("Specify the repository to clone as subtree.", true, false, this);
        page = new SubtreeAddPage(context, remotes, this);
    }

    @Override
    public void onGitResult(@NotNull RemoteUri repository, @NotNull RemoteRefs refs) {
        // The callback may come from another thread, so all UI and state changes go through the
        // display.
        ResourceManager.runOnDisplay(() -> {
            this.repository = repository;
            page.load(repository, refs.refNames(), refs.headRef());
            showPage(page);
        }, getDisplay());
    }

    @Override
    public void onSvnResult(@NotNull SvnLocationWithRevision result) {
        // SVN locations are not accepted by this wizard; the callback throws instead of loading
        // the page.
        throw new WrappedException();
    }

    @Override
    public void onRefsLoaded(@NotNull Path path, @NotNull List refs) {
        ResourceManager.runOnDisplay(() -> {
            // A local repository path is turned into a URI, and no ref is preselected because none
            // is reported.
            repository = RemoteUri.fromString(PathUtils.toPathString(path));
            page.load(repository, refs, null);
            showPage(page);
        }, getDisplay());
    }

    @Override
    protected void buildTask() {
        operation = page.getOptions();
    }

    @NotNull
    public RepoOperation getOperation() {
        return operation;
    }
}
