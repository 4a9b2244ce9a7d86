/*
 * Carries the config service's calls between modules as messages. A Proxy turns each method into a
 * message of this family, with its own id and boxed parameters, and a Dispatcher on the receiving
 * side unpacks it and calls the real IConfig. Methods with a result go through call and read the
 * boxed answer back, while void methods go through send. The ids 1 to 12 and each parameter order
 * are shared between Proxy and Dispatcher, so changing one side alone misroutes or miscasts calls.
 */
package cip.cfg;

import cip.logger.Level;
import cip.sys.Interface;
import cip.sys.InterfaceProxy;
import cip.sys.Message;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.ParamMessage;
import cip.xml.XmlDocument;

/**
 * The config service: trust-list and config-file downloads, EMCC, config deletion and the apply
 * request of the call manager. The Proxy carries each call to the config module's queue; calls
 * with a result wait for it.
 */
public interface IConfig extends Interface
{
    boolean downloadCtlFile(String caller);

    boolean downloadCtlFiles(String caller);

    void updateCtlFile();

    void updateConfigFile();

    void emccLogoutAndReset();

    void emccResetProperties();

    void emccResetSIPConfig();

    int setEMCCMode(int mode);

    void updateConfigProperties(XmlDocument document);

    void deleteConfig(boolean factoryReset);

    void applyConfig(String serverName, String filePath, String serialNo, String configVersionStamp, String ipv6LogServer, String ipv6LogServerPort, String logProfileName, String timezoneName, String localeName, String logServer, boolean copyConfig);

    boolean isIPStackAndAddressValid(String caller);

    /**
     * The Dispatcher recognises this interface's messages only by comparing this id.
     */
    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3200;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IConfig
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public boolean downloadCtlFile(String caller)
        {
            // The answer comes back as the Boolean that Dispatcher case 1 sets as the result; if
            // call returned null, booleanValue would throw NullPointerException.
            return ((Boolean)call(FAMILY, 1, caller)).booleanValue();
        }

        public boolean downloadCtlFiles(String caller)
        {
            return ((Boolean)call(FAMILY, 2, caller)).booleanValue();
        }

        public void updateCtlFile()
        {
            send(FAMILY, 3);
        }

        public void updateConfigFile()
        {
            send(FAMILY, 4);
        }

        public void emccLogoutAndReset()
        {
            send(FAMILY, 5);
        }

        public void emccResetProperties()
        {
            send(FAMILY, 6);
        }

        public void emccResetSIPConfig()
        {
            send(FAMILY, 7);
        }

        public int setEMCCMode(int mode)
        {
            // The mode is boxed because message parameters are Objects; case 8 unboxes it and
            // boxes the returned int as the result.
            return ((Integer)call(FAMILY, 8, Integer.valueOf(mode))).intValue();
        }

        public void updateConfigProperties(XmlDocument document)
        {
            send(FAMILY, 9, document);
        }

        public void deleteConfig(boolean factoryReset)
        {
            send(FAMILY, 10, Boolean.valueOf(factoryReset));
        }

        public void applyConfig(String serverName, String filePath, String serialNo, String configVersionStamp, String ipv6LogServer, String ipv6LogServerPort, String logProfileName, String timezoneName, String localeName, String logServer, boolean copyConfig)
        {
            // The first seven strings travel as parameters 1 to 7, and the last four are packed in
            // order into an Object[] sent as parameter 8, with copyConfig boxed; case 11 unpacks
            // that array by index, so both orders must match.
            send(FAMILY, 11, serverName, filePath, serialNo, configVersionStamp, ipv6LogServer, ipv6LogServerPort, logProfileName, new Object[] {timezoneName, localeName, logServer, Boolean.valueOf(copyConfig)});
        }

        public boolean isIPStackAndAddressValid(String caller)
        {
            return ((Boolean)call(FAMILY, 12, caller)).booleanValue();
        }
    }

    /**
     * Turns each incoming message back into a call on the wrapped IConfig and stores any return
     * value in the message with setResult.
     */
    public static final class Dispatcher
        implements MessageSink
    {

        private final IConfig listener;

        public Dispatcher(IConfig config)
        {
            listener = config;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                // Messages of other families do nothing here but are still released in the finally
                // block.
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    // Every message of this family is cast to ParamMessage; any other kind throws
                    // ClassCastException, which the catch below traces.
                    ParamMessage m = (ParamMessage)message;
                    // An id outside 1 to 12 matches no case, so the message is only released.
                    switch(message.getID())
                    {
                    case 1:
                        m.setResult(Boolean.valueOf(listener.downloadCtlFile((String)m.getParam1())));
                        break;
                    case 2:
                        m.setResult(Boolean.valueOf(listener.downloadCtlFiles((String)m.getParam1())));
                        break;
                    case 3:
                        listener.updateCtlFile();
                        break;
                    case 4:
                        listener.updateConfigFile();
                        break;
                    case 5:
                        listener.emccLogoutAndReset();
                        break;
                    case 6:
                        listener.emccResetProperties();
                        break;
                    case 7:
                        listener.emccResetSIPConfig();
                        break;
                    case 8:
                        m.setResult(Integer.valueOf(listener.setEMCCMode(((Integer)m.getParam1()).intValue())));
                        break;
                    case 9:
                        listener.updateConfigProperties((XmlDocument)m.getParam1());
                        break;
                    case 10:
                        listener.deleteConfig(((Boolean)m.getParam1()).booleanValue());
                        break;
                    case 11:
                        // Parameter 8 holds timezoneName, localeName, logServer and the boxed
                        // copyConfig, as Proxy.applyConfig packed them.
                        Object[] rest = (Object[])m.getParam(8);
                        listener.applyConfig((String)m.getParam1(), (String)m.getParam2(), (String)m.getParam3(), (String)m.getParam4(), (String)m.getParam(5), (String)m.getParam(6), (String)m.getParam(7), (String)rest[0], (String)rest[1], (String)rest[2], ((Boolean)rest[3]).booleanValue());
                        break;
                    case 12:
                        m.setResult(Boolean.valueOf(listener.isIPStackAndAddressValid((String)m.getParam1())));
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                // An exception from a cast or from the listener is only traced at ERROR level and
                // not rethrown, so that message gets no result.
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Release runs on every path, including foreign families and failures.
                message.release();
            }
        }
    }
}
