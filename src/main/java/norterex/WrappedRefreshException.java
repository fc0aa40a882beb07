/*
 * A RefreshException subtype that carries a cause and takes the cause's message as its own.
 */
package norterex;

public class WrappedRefreshException extends RefreshException
{
  public WrappedRefreshException(Throwable cause)
  {
    super(cause);
  }
}
