package cip.cfg;

import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyFormatException;
import cip.props.PropertyManagerServices;
import cip.props.StringProperty;
import cip.props.XmlProperty;
import cip.setg.StatusProperty;
import cip.sys.IReset;
import cip.sys.MessageQueueManager;
import cip.sys.SystemManager;
import cip.tftp.ITftp;
import cip.xml.XmlDocument;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;

/**
 * The phone's configuration. updateConfig downloads the config file "<host name>.cnf.xml" from
 * the TFTP server, keeps it in flash (SipConfig) and applies it; without a server the copy in
 * flash is applied. Also the EMCC (login across clusters) and soft-reset state. Runs on the config
 * module's queue.
 *
 * The config file is XML. Every element below the root becomes the property
 * "device.settings.config." + its path, element names joined by '.', where an element's "button"
 * attribute stands for its name: <lines><line button="1"><dn>1001</dn> gives
 * "device.settings.config.lines.1.dn". A property that exists takes the text through fromString,
 * so it keeps its type; any other becomes a StringProperty. <phoneservices> becomes one
 * XmlProperty holding an XmlServicesObject.
 */
public class Config
{
    static final String PREFIX = "device.settings.config.";
    private static final String EMCC_MODE = PREFIX + "emccmode";
    private static final String EMCC_UPDATE_CFG = PREFIX + "emccupdatecfg";
    private static Config instance;
    private volatile boolean updating;
    boolean softResetPending;
    /**
     * Whether the phone must register anew: set when it loses its registration, cleared when a
     * config has been applied.
     */
    public boolean registrationNeeded = true;

    Config(MessageQueueManager queue)
    {
        instance = this;
    }

    static Config getInstance()
    {
        return instance;
    }

    private static void notice(String message)
    {
        if(TraceDefaults.checkLevel(Level.NOTICE))
            TraceDefaults.traceInterface.notice("Config", "?", message);
    }

    public void preload()
    {
        PropertyManagerServices pm = SystemManager.getPropertyManager();
        if(!pm.propertyExists(EMCC_MODE))
            pm.addProperty(new BooleanProperty(false), EMCC_MODE, true);
        if(!pm.propertyExists(EMCC_UPDATE_CFG))
            pm.addProperty(new BooleanProperty(false), EMCC_UPDATE_CFG, true);
    }

    /**
     * Nothing is applied ahead of the download: the phone provisions unregistered at every start
     * (ConfigManager), and updateConfig falls back to the copy in flash.
     */
    public void load()
    {
    }

    public void shutdown()
    {
        instance = null;
    }

    public boolean isUpdatingConfigFile()
    {
        return updating;
    }

    public boolean isRegistered()
    {
        return Property.propertyExists("device.settings.fullyregistered") && ((BooleanProperty)Property.getProperty("device.settings.fullyregistered")).getValue();
    }

    public boolean isSoftReseting()
    {
        return softResetPending;
    }

    static String getConfigFileName()
    {
        return ((StringProperty)Property.getProperty("device.settings.network.hostname")).getValue() + ".cnf.xml";
    }

    /**
     * Downloads the config file and applies it. A missing file or no answer sets a status message
     * and applies the copy in flash, if there is one.
     */
    public void updateConfig()
    {
        String name = getConfigFileName();
        updating = true;
        try
        {
            XmlDocument document = download(null, name, true);
            if(document != null)
            {
                processConfigObject(document, false);
                setStatus("Config file applied: " + name);
            }
            else
            if(SipConfig.configFileAvailableInFlash())
            {
                applyFlashCopy();
            }
        }
        finally
        {
            updating = false;
        }
    }

    /**
     * The parsed file from the server (the TFTP servers when server is null), stored in flash with
     * copy; null with a status message when it can't be had.
     */
    XmlDocument download(String server, String name, boolean copy)
    {
        byte[] data;
        try
        {
            data = ((ITftp)SystemManager.getService(ITftp.class).getInterface(ITftp.class)).getFile(server, name);
        }
        catch(FileNotFoundException e)
        {
            setStatus("File not found: " + name);
            return null;
        }
        catch(IOException e)
        {
            setStatus("TFTP timeout: " + name);
            return null;
        }
        try
        {
            XmlDocument document = XmlDocument.parse(new ByteArrayInputStream(data));
            if(copy)
            {
                SipConfig.getConfigFile().getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(SipConfig.getConfigFile());
                try
                {
                    out.write(data);
                }
                finally
                {
                    out.close();
                }
            }
            return document;
        }
        catch(IOException e)
        {
            setStatus("Config file error: " + name);
            return null;
        }
    }

    private void applyFlashCopy()
    {
        try
        {
            FileInputStream in = new FileInputStream(SipConfig.getConfigFile());
            try
            {
                processConfigObject(XmlDocument.parse(in), false);
            }
            finally
            {
                in.close();
            }
        }
        catch(IOException e)
        {
            setStatus("Config file error: " + SipConfig.getConfigFile().getName());
        }
    }

    private static void setStatus(String message)
    {
        notice(message);
        ((StatusProperty)Property.getProperty("device.settings.status.messages")).persistValue(message);
    }

    /**
     * Applies a config document to the properties. Unless custom (a partial config pushed to the
     * phone), lines the document no longer has are removed.
     */
    public void processConfigObject(XmlDocument document, boolean custom)
    {
        Vector seen = new Vector();
        Element root = document.getRootElement();
        if(root == null)
            return;
        apply(root, PREFIX.substring(0, PREFIX.length() - 1), seen);
        if(!custom)
        {
            for(Enumeration properties = SystemManager.getPropertyManager().getProperties(PREFIX + "lines.*"); properties.hasMoreElements();)
            {
                Property property = (Property)properties.nextElement();
                if(!seen.contains(property.getName()))
                    SystemManager.getPropertyManager().removeProperty(property);
            }
            registrationNeeded = false;
        }
        notice("config applied, " + seen.size() + " settings");
    }

    private void apply(Element element, String name, Vector seen)
    {
        boolean leaf = true;
        for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if(!(node instanceof Element))
                continue;
            leaf = false;
            Element child = (Element)node;
            String childName = name + "." + (child.hasAttribute("button") ? child.getAttribute("button") : child.getTagName());
            if(childName.equals(PREFIX + "phoneservices"))
                setServices(child, childName, seen);
            else
                apply(child, childName, seen);
        }
        if(leaf && !name.equals(PREFIX.substring(0, PREFIX.length() - 1)))
            set(name, element.getTextContent().trim(), seen);
    }

    private static void set(String name, String text, Vector seen)
    {
        seen.addElement(name);
        PropertyManagerServices pm = SystemManager.getPropertyManager();
        if(!pm.propertyExists(name))
        {
            pm.addProperty(new StringProperty(text), name, false);
            return;
        }
        Property property = pm.getProperty(name);
        try
        {
            // The port settings wait while a call is up; ConfigManager commits them after it.
            if(name.endsWith("remoteconfig") && pm.propertyExists("device.callagent.callcount") && ((IntegerProperty)pm.getProperty("device.callagent.callcount")).getValue() > 0)
                property.getProvisionalIF().setProvisionalValue(text);
            else
                property.fromString(text);
        }
        catch(PropertyFormatException e)
        {
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn("Config", "set", e.getMessage());
        }
    }

    private static void setServices(Element element, String name, Vector seen)
    {
        seen.addElement(name);
        Vector services = new Vector();
        for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
            if(node instanceof Element)
                services.addElement(new XmlServiceObject(text((Element)node, "url"), text((Element)node, "servicetype")));
        XmlServicesObject servicesObject = new XmlServicesObject(element.getAttribute("provisioning"), services);
        String xml = ((DOMImplementationLS)element.getOwnerDocument().getImplementation()).createLSSerializer().writeToString(element);
        PropertyManagerServices pm = SystemManager.getPropertyManager();
        if(pm.propertyExists(name))
            ((XmlProperty)pm.getProperty(name)).setValue(xml, servicesObject);
        else
            pm.addProperty(new XmlProperty(xml, servicesObject), name, false);
    }

    private static String text(Element element, String tagName)
    {
        return element.getElementsByTagName(tagName).getLength() == 0 ? "" : element.getElementsByTagName(tagName).item(0).getTextContent().trim();
    }

    /**
     * Deletes the copy in flash and the lines of the config; a factory reset also ends EMCC.
     */
    public void deleteConfig(boolean factoryReset)
    {
        SipConfig.getConfigFile().delete();
        resetConfigSIPProperties();
        if(factoryReset)
            emccResetProperties();
    }

    /**
     * Removes the lines of the config, so the next config sets them up anew.
     */
    public void resetConfigSIPProperties()
    {
        for(Enumeration properties = SystemManager.getPropertyManager().getProperties(PREFIX + "lines.*"); properties.hasMoreElements();)
            SystemManager.getPropertyManager().removeProperty((Property)properties.nextElement());
    }

    private static BooleanProperty emcc(String name)
    {
        return (BooleanProperty)Property.getProperty(name);
    }

    /**
     * Whether the phone is logged in across clusters with the visited cluster's config.
     */
    public static boolean getEMCCState()
    {
        return emcc(EMCC_MODE).getValue() && emcc(EMCC_UPDATE_CFG).getValue();
    }

    public static String getEMCCString()
    {
        return "emccmode=" + emcc(EMCC_MODE).getValue() + ",emccupdatecfg=" + emcc(EMCC_UPDATE_CFG).getValue();
    }

    /**
     * mode 1: the next trust-list and config update is the EMCC login's; other modes: a normal
     * one. Returns 1 in the EMCC state afterwards, else 0.
     */
    public int setEMCCProperties(int mode)
    {
        emcc(EMCC_UPDATE_CFG).setValue(mode == 1);
        emcc(EMCC_UPDATE_CFG).commit();
        return getEMCCState() ? 1 : 0;
    }

    public void emccResetProperties()
    {
        emcc(EMCC_MODE).setValue(false);
        emcc(EMCC_MODE).commit();
        emcc(EMCC_UPDATE_CFG).setValue(false);
        emcc(EMCC_UPDATE_CFG).commit();
    }

    /**
     * Logs out of EMCC: drops the visited config and restarts with the home one.
     */
    public void emccLogoutAndReset()
    {
        emccResetProperties();
        deleteConfig(false);
        requestSoftReset();
    }

    void requestSoftReset()
    {
        softResetPending = true;
        ((IReset)SystemManager.getService(IReset.class).getInterface(IReset.class)).softResetRequest();
    }
}
