package cip.app;

/**
 * An application's entry in the task bar.
 */
public class TaskBar
{
}
