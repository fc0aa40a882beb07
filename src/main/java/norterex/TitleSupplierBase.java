package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A title supplier whose title is computed on the user interface thread.
 */
public abstract class TitleSupplierBase implements TitleSupplier {

    private final Display display;

    protected TitleSupplierBase(@NotNull Display display) {
        this.display = display;
    }

    protected abstract String getTitle();

    @Override
    @Nullable
    public final String get() {
        if (display.isDisposed()) {
            return null;
        }
        if (display.getThread() == Thread.currentThread()) {
            return getTitle();
        }
        final String[] title = new String[1];
        display.syncExec(() -> title[0] = getTitle());
        return title[0];
    }
}
