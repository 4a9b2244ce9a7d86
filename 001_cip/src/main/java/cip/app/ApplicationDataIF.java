package cip.app;

/**
 * What the application manager knows of an application it can launch.
 */
public interface ApplicationDataIF
{
    String getApplicationId();

    String getLabel();

    /**
     * The class of the module that implements the application; empty when none is known.
     */
    String getClassName();

    void setContext(int mode);

    int getContext();

    /**
     * Asks the application manager to launch the application; mode is the launch kind its
     * featureInvoked gets.
     */
    void launchApp(int mode);
}
