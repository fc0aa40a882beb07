/*
 * Base model that turns a selected item into a ChangeDocument, leaving subclasses to map the item
 * to a ChangeSource and a caption. The model listens to its own change events, and any repository
 * event fires a preference change. initSources must be called once before createDocument runs;
 * until then, documents receive null session and content sources.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public abstract class ChangesModelBase extends BaseModel implements ChangeEventListener {
    private final DiffSettings settings;
    private RepoSessionFactory snapshotSource;
    private CompareHandlerBase contentSource;

    @NotNull
    protected abstract ChangeSource createSource(@NotNull Object item);

    @Override
    protected abstract String describe(Object item);

    protected ChangesModelBase(@NotNull CompareSettings docSettings, @NotNull ViewModel viewModel, @NotNull DiffSettings settings) {
        super("Changes", docSettings, viewModel);
        this.settings = settings;
        // The model registers itself, so the event method below receives its own events.
        this.addListener(this);
    }

    @Override
    public final void event(@NotNull Set repoEvents) {
        this.getPreferences().fireChanged();
    }

    @Override
    @NotNull
    protected final DiffProvider createDocument(@NotNull Object item) {
        ChangeSource source = this.createSource(item);
        return new ChangeDocument(source, this.snapshotSource, this.contentSource, this.settings);
    }

    protected final void initSources(@NotNull RepoSessionFactory snapshotSource, @NotNull CompareHandlerBase contentSource) {
        // These assertions reject a second call, so the session and content sources can only be
        // assigned once.
        Assertions.check(this.snapshotSource == null);
        Assertions.check(this.contentSource == null);
        this.snapshotSource = snapshotSource;
        this.contentSource = contentSource;
    }
}
