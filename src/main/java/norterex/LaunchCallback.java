/*
 * Adapts a tool run that waits for completion to the Command interface. execute first lets the
 * owning runner prompt for dialog inputs and write the file list, and stops if that returns false.
 * Otherwise it launches the tool blocking, with a process monitor chosen from the output panel's
 * mode; both branches return null.
 */
package norterex;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LaunchCallback implements Command {
    final Set pathSet;
    final List fileList;
    final Map valueMap;
    final ToolRunner owner;

    LaunchCallback(ToolRunner owner, Set pathSet, List fileList, Map valueMap) {
        this.owner = owner;
        this.pathSet = pathSet;
        this.fileList = fileList;
        this.valueMap = valueMap;
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        // The command names are the repository paths that ToolRunner.execute collected.
        return pathSet;
    }

    @Override
    @Nullable
    public Result execute(@NotNull Object repository, @NotNull Output panel, @NotNull OperationChangeListener monitor, @NotNull ProgressDisplay isManualOperation, @NotNull ProgressMonitor progress) throws OperationFailedException {
        if (!owner.promptForInputs(fileList, valueMap)) {
            return null;
        } else {
            owner.toolLauncher.launchBlocking(owner.tool, valueMap, ProcessMonitors.forMode(panel.getMode()), owner.parentWindow);
            return null;
        }
    }
}
