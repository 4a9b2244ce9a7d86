package cip.props;

/**
 * A text value could not be turned into the property's value.
 */
public class PropertyFormatException extends PropertyException
{
    public PropertyFormatException(String message)
    {
        super(message);
    }
}
