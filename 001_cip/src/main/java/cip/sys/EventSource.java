package cip.sys;

/**
 * Marks an object that sends events to listeners it holds.
 */
public interface EventSource
{
}
