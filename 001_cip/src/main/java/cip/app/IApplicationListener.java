/*
 * Declares only the cause type; the listener itself adds no methods to Interface.
 */
package cip.app;

import cip.sys.Interface;

/**
 * Told of an application's active state; ActiveStateChangeCause says why it changed.
 */
public interface IApplicationListener extends Interface
{

    /**
     * A closed set of causes: the constructor is private, so the three constants are the only
     * instances and can be compared with ==.
     */
    public static final class ActiveStateChangeCause
    {
        public static final ActiveStateChangeCause FEATURE_INACTIVE = new ActiveStateChangeCause("FEATURE_INACTIVE");
        public static final ActiveStateChangeCause EXIT_INACTIVE = new ActiveStateChangeCause("EXIT_INACTIVE");
        public static final ActiveStateChangeCause APPLICATION_KEY_INACTIVE = new ActiveStateChangeCause("APPLICATION_KEY_INACTIVE");
        private final String name;

        private ActiveStateChangeCause(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }
}
