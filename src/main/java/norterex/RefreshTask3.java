package norterex;

/**
 * A callback run when a scheduled refresh finishes.
 */
public interface RefreshTask3
{

    public void run();

}
