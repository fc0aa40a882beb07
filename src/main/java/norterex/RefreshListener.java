/*
 * Callback through which a refresh step reports an additional remote to refresh. NO_OP ignores
 * every report.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshListener
{

    public final RefreshListener NO_OP = remote -> {};

    public void refresh(final @NotNull RemoteRepo remote);

}
