package cip.logger;

/**
 * Answers the debug shell for one category or command: a new trace level, or a request whose
 * answer is printed.
 */
public interface TraceCmdListenerIF
{
    void setLevel(Level level);

    String userRequest(String argument);
}
