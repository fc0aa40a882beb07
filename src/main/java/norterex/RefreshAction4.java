package norterex;

/**
 * Only starts a scan. It reads no selection or repository state.
 */
public class RefreshAction4 extends ActionBase {
    @Override
    protected void execute() {
        ScanResult.start();
    }
}
