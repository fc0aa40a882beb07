/*
 * Item task that runs a tool built from a FileOpenSpec against one fixed path. The constructor
 * builds the ToolRunner and sets the title and key binding from the spec. accepts configures the
 * runner and reports whether it is valid, and runWith executes it.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public final class PathVerifier extends ItemTask
{
    private final ToolRunner runner;
    private final Path path;

    public PathVerifier(@NotNull FileOpenSpec spec, ToolLauncher ctx, Path path, @NotNull GenericNode provider, OperationHost host, DialogParent parent)
    {
        super(provider);
        this.path = path;
        runner = ToolRunner.create(spec, host, ctx, parent);
        setMode(FilterMode.off);
        setTitle(runner.prepareArgument(spec.getName()));
        setKeyBinding(spec.getKeystroke());
        initialize();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node)
    {
        // Only the stored path is passed in, so the node being checked has no effect on whether
        // the item is accepted.
        runner.configure(null, null, Collections.<String>emptyList(), null, null, path, null);
        return runner.isValid();
    }

    protected void execute(@NotNull GenericNode node)
    {
        // The runner is configured only in accepts, so this runs with whatever that call last set.
        runner.execute();
    }

    @Override
    protected void runWith(@NotNull Object node)
    {
        execute((GenericNode)node);
    }
}
