package norterex;

import java.util.prefs.Preferences;

/**
 * The stored choices of the blame window: which blame perspective is preferred and whether the
 * alternate view is on.
 */
public final class BlameViewSettings {

    private static final String BLAME_PREFERRED = "blamePreferred";
    private static final String ALTERNATE_VIEW = "alternateView";

    private final Preferences node;

    public BlameViewSettings() {
        this(Preferences.userRoot().node("norterex/blame"));
    }

    BlameViewSettings(Preferences node) {
        this.node = node;
    }

    public boolean isBlamePreferred() {
        return node.getBoolean(BLAME_PREFERRED, true);
    }

    public void setBlamePreferred(boolean preferred) {
        node.putBoolean(BLAME_PREFERRED, preferred);
    }

    public boolean isAlternateView() {
        return node.getBoolean(ALTERNATE_VIEW, false);
    }

    public void setAlternateView(boolean alternate) {
        node.putBoolean(ALTERNATE_VIEW, alternate);
    }
}
