package cip.cfg;

import cip.sys.MessageQueueManager;

/**
 * Makes the phone's Config, run on the given queue.
 */
public final class ConfigFactory
{

    private ConfigFactory()
    {
    }

    public static Config createConfig(MessageQueueManager queue)
    {
        return new Config(queue);
    }
}
