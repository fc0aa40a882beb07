package norterex;

/**
 * Receives what a log run finds, in the order it finds it: the entries of the requested paths and
 * the entries the run left out.
 */
public interface LogEventListener {

    void onLogRequest(LogRequestEvent event);

    void onBranchLoad(BranchLoadEvent event);
}
