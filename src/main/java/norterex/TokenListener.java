/*
 * Callback interface that receives a new token string through accept.
 */
package norterex;

public interface TokenListener {

  public abstract void accept(String newToken);
}
