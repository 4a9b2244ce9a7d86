package cip.sys;

/**
 * Base of every interface that a module offers as a service or that a listener implements. Calls
 * through such an interface may be carried to the owner's queue by a Proxy.
 */
public interface Interface
{
}
