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
    boolean downloadCtlFile(String s);

    boolean downloadCtlFiles(String s);

    void updateCtlFile();

    void updateConfigFile();

    void emccLogoutAndReset();

    void emccResetProperties();

    void emccResetSIPConfig();

    int setEMCCMode(int i);

    void updateConfigProperties(XmlDocument xmldocument);

    void deleteConfig(boolean flag);

    void applyConfig(String serverName, String filePath, String serialNo, String configVersionStamp, String ipv6LogServer, String ipv6LogServerPort, String logProfileName, String timezoneName, String localeName, String logServer, boolean copyConfig);

    boolean isIPStackAndAddressValid(String s);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3200;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IConfig
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public boolean downloadCtlFile(String s)
        {
            return ((Boolean)call(FAMILY, 1, s)).booleanValue();
        }

        public boolean downloadCtlFiles(String s)
        {
            return ((Boolean)call(FAMILY, 2, s)).booleanValue();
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

        public int setEMCCMode(int i)
        {
            return ((Integer)call(FAMILY, 8, Integer.valueOf(i))).intValue();
        }

        public void updateConfigProperties(XmlDocument xmldocument)
        {
            send(FAMILY, 9, xmldocument);
        }

        public void deleteConfig(boolean flag)
        {
            send(FAMILY, 10, Boolean.valueOf(flag));
        }

        public void applyConfig(String serverName, String filePath, String serialNo, String configVersionStamp, String ipv6LogServer, String ipv6LogServerPort, String logProfileName, String timezoneName, String localeName, String logServer, boolean copyConfig)
        {
            send(FAMILY, 11, serverName, filePath, serialNo, configVersionStamp, ipv6LogServer, ipv6LogServerPort, logProfileName, new Object[] {timezoneName, localeName, logServer, Boolean.valueOf(copyConfig)});
        }

        public boolean isIPStackAndAddressValid(String s)
        {
            return ((Boolean)call(FAMILY, 12, s)).booleanValue();
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IConfig listener;

        public Dispatcher(IConfig iconfig)
        {
            listener = iconfig;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    ParamMessage m = (ParamMessage)message;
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
                        Object[] rest = (Object[])m.getParam(8);
                        listener.applyConfig((String)m.getParam1(), (String)m.getParam2(), (String)m.getParam3(), (String)m.getParam4(), (String)m.getParam(5), (String)m.getParam(6), (String)m.getParam(7), (String)rest[0], (String)rest[1], (String)rest[2], ((Boolean)rest[3]).booleanValue());
                        break;
                    case 12:
                        m.setResult(Boolean.valueOf(listener.isIPStackAndAddressValid((String)m.getParam1())));
                        break;
                    }
                }
            }
            catch(Exception exception)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(exception);
            }
            finally
            {
                message.release();
            }
        }
    }
}
