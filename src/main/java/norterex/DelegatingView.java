/*
 * Serves the preferences dialog's tool context by building a fresh ToolPathsProvider from the
 * dialog's host and the application on every call, then passing on its variables, files or label.
 */
package norterex;

import java.util.Collection;
import java.util.Map;

import com.miratra.sc.application.Application;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DelegatingView
implements ToolContext {
    final PreferencesDialog source;
    final Application application;

    DelegatingView(PreferencesDialog preferencesDialog, Application application) {
        this.source = preferencesDialog;
        this.application = application;
    }

    @Override
    @NotNull
    public Map getVariables() {
        // No provider is cached, so each getter builds its own; a null map becomes an
        // IllegalStateException rather than being returned.
        Map map = new ToolPathsProvider(this.source.host, this.application).getVariables();
        if (map == null) {
            DelegatingView.reportNull(0);
        }
        return map;
    }

    @Override
    @NotNull
    public Collection getFiles() {
        Collection collection = new ToolPathsProvider(this.source.host, this.application).getFiles();
        if (collection == null) {
            DelegatingView.reportNull(1);
        }
        return collection;
    }

    @Override
    @Nullable
    public String getLabel() {
        // Unlike the other two getters, a null label is passed through, as @Nullable allows.
        return new ToolPathsProvider(this.source.host, this.application).getLabel();
    }

    private static void reportNull(int n) {
        String string = String.format("@NotNull method must not return null");
        throw new IllegalStateException(string);
    }
}
