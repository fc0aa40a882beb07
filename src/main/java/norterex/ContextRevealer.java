package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reveals commits of a graph as CommitReveal does, and remembers what it revealed: the first
 * revelation is the home one, the later ones can be gone back through.
 */
public class ContextRevealer extends CommitReveal {

    private final Deque<Revelation> history = new ArrayDeque<>();
    @Nullable
    private Revelation home;

    public ContextRevealer(@NotNull RevealSource source, @NotNull BackgroundContext taskRunner, @NotNull DialogParent window) {
        super(source, taskRunner, window);
    }

    public void reveal(@NotNull Revelation revelation) {
        if (home == null) {
            home = revelation;
        } else {
            history.push(revelation);
        }
        onRevelation(revelation);
    }

    public boolean canRevealPrevious() {
        return !history.isEmpty();
    }

    /**
     * Reveals what was revealed before the last revelation, or home.
     */
    public void revealPrevious() {
        if (history.isEmpty()) {
            return;
        }
        history.pop();
        final Revelation previous = history.isEmpty() ? home : history.peek();
        if (previous != null) {
            onRevelation(previous);
        }
    }

    public boolean hasHome() {
        return home != null;
    }

    /**
     * Reveals the first revelation again and forgets the later ones.
     */
    public void revealHome() {
        if (home != null) {
            history.clear();
            onRevelation(home);
        }
    }
}
