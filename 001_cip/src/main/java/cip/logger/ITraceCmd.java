package cip.logger;

import cip.sys.Interface;

/**
 * The debug shell's service: modules register their trace categories and commands, and a typed
 * request goes to the one it names.
 */
public interface ITraceCmd extends Interface
{
    void registerCategory(Category category, TraceCmdListenerIF listener);

    void unregisterCategory(Category category);

    void registerCmd(Category category, TraceCmdListenerIF listener);

    void unregisterCmd(Category category);

    String userRequest(String request);
}
