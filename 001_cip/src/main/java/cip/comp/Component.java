package cip.comp;

/**
 * A part of the screen: a page model.
 */
public interface Component
{
}
