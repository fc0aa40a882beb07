package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Commits of the journal, the branch's commits that are not pushed yet.
 */
public interface Journal {
    @NotNull
    List getEntries();
}
