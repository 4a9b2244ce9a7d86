package cip.setg;

/**
 * Hands out the settings mediator, the one place that knows what the settings pages are doing.
 */
public final class SettingsMediatorFactory
{
    private static final SettingsMediator mediator = new SettingsMediator();

    private SettingsMediatorFactory()
    {
    }

    public static SettingsMediator getMediator()
    {
        return mediator;
    }
}
