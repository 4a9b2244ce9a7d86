package cip.http;

import cip.sys.Interface;

/**
 * The phone's web server service.
 */
public interface IHttp extends Interface
{
    /**
     * 0 off, 1 HTTP, 2 HTTPS, 3 HTTP and HTTPS.
     */
    void changeServerMode(int i);
}
