package norterex;

public class ConfigException extends GitException2
{
/**
 * Wraps a config read or parse failure as an unchecked exception.
 */
public ConfigException(Throwable t)
{
    super(t);
}
}
