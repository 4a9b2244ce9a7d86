package cip.help;

import cip.sys.Interface;

/**
 * The help system's service: shows help for the page on screen.
 */
public interface IInfo extends Interface
{
}
