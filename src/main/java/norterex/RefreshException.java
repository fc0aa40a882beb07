/*
 * A checked exception wrapping another throwable, reusing the cause's message as its own.
 */
package norterex;

public class RefreshException extends Exception
{
  public RefreshException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
