package cip.props;

/**
 * A value held back from a property until it is committed, e.g. a setting that applies only when
 * no call is up.
 */
public interface Provisional
{
    boolean hasProvisionalValue();

    Object getProvisionalValue();

    void setProvisionalValue(Object value);

    void commitProvisionalValue();
}
