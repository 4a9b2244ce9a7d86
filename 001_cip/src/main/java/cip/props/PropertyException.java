package cip.props;

/**
 * A property could not be found, added or read. Unchecked, as most callers neither catch nor
 * declare it.
 */
public class PropertyException extends RuntimeException
{
    public PropertyException(String message)
    {
        super(message);
    }
}
