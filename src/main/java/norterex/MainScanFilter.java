package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The scan context of a watched working tree: changed paths are relative to the working tree, and
 * those inside its admin directory are resolved relative to that.
 */
final class MainScanFilter extends ScanContext {

    MainScanFilter(@NotNull Path workTree) {
        super(workTree);
    }
}
