package cip.props;

/**
 * No property has the requested name.
 */
public class NoSuchPropertyException extends PropertyException
{
    public NoSuchPropertyException(String message)
    {
        super(message);
    }
}
