/*
 * Receives each walked commit with its tracked paths, the parents followed and whether to show it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ProcessCallback
{
	boolean process(@NotNull Object commit, String[][] paths, @NotNull List parentCommits, boolean printCommit); // true - to continue
}
