package cip.push;

import cip.sys.Interface;

/**
 * An application's listener for what is pushed to the phone (URIs and XML objects).
 */
public interface IPushListener extends Interface
{
}
