/*
 * Lets createRequests report the chosen repository and the API call to run.
 */
package norterex;

public interface RequestCallback
{

    void run(RemoteRepo repo, ApiCall call);

}
