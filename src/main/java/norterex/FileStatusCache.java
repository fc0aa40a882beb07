package norterex;

import com.miratra.norterex.MainSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The status text of the files of a repository tab, cached by path, and the output pane that
 * shows it. The cache is reset whenever the selection of repositories changes.
 */
public final class FileStatusCache {

    private final Object commandRunner;
    private final MainSettings settings;
    private final Map<Object, String> statuses = new HashMap<>();
    @Nullable
    private Text output;
    private boolean closed;

    public FileStatusCache(@NotNull Object commandRunner, @NotNull MainSettings settings) {
        this.commandRunner = commandRunner;
        this.settings = settings;
    }

    @NotNull
    public FocusablePane getPanel(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, id, tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new FillLayout());
                output = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
                return composite;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return output != null ? Collections.singleton(output) : Collections.emptySet();
            }
        };
    }

    /**
     * Remembers the status of a file and shows it in the output pane.
     */
    public synchronized void put(@NotNull Object path, @NotNull String status) {
        if (closed) {
            return;
        }
        statuses.put(path, status);
        Text text = output;
        if (text != null) {
            ResourceManager.runAsync(() -> text.append(path + ": " + status + "\n"), text);
        }
    }

    @Nullable
    public synchronized String get(@NotNull Object path) {
        return statuses.get(path);
    }

    public synchronized void reset() {
        statuses.clear();
        Text text = output;
        if (text != null) {
            ResourceManager.runAsync(() -> text.setText(""), text);
        }
    }

    /**
     * Binds the cache to the toolbar of the window; statuses cached before are dropped.
     */
    public void bind(@NotNull Object toolbar, @NotNull ActionContext context) {
        reset();
    }

    public synchronized void close() {
        closed = true;
        statuses.clear();
    }
}
