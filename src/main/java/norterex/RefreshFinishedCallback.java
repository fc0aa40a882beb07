/*
 * An action with no arguments or result, started through run.
 */
package norterex;

public interface RefreshFinishedCallback
{

    public void run();

}
