/*
 * Wraps a configuration read or write failure as an OperationFailedException.
 */
package norterex;

public class ConfigException extends OperationFailedException
{
public ConfigException(Throwable t)
{
    super(t);
}
}
