package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import com.miratra.q.io.TextOptions;

/**
 * Everything a text component needs from the application; listeners get the text settings now and
 * again whenever the text preferences change.
 */
public interface TextComponentEnvironment {
    BackgroundContext getSettings();

    TextHandle getHandle();

    ActionHandler getHandler();

    MergePalette createPalette(Display display);

    void addListener(TextSettingsListener listener);

    void removeListener(TextSettingsListener listener);

    TextOptions getOptions();

    int getFlags();

    @NotNull
    SyntaxHighlightSettings getHighlightSettings();
}
