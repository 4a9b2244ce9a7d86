package cip.sys;

/**
 * A module's offer of one or more interfaces, registered with the SystemManager under the
 * interface's class.
 */
public interface Service
{
    Interface getInterface(Class type);
}
