package cip.app;

/**
 * The busy indicator of the screen, offered by the application manager's service.
 */
public interface PacifierIF
{
    void enablePacifier();

    void disablePacifier();
}
