/*
 * Answers a diagnostic GET by writing one XML document that describes the phone's status, prompt,
 * notification and each configured button position. doQAGet first caches the session, property and
 * application managers in fields. It then calls getLastPosition, which reads the propertyManager
 * field just set, to size the XML object. It fills the object from four property groups in a fixed
 * order: speed dials, lines, URI buttons and dynamic feature buttons, each entry keyed by its own
 * position. A PropertyException in one group ends only that group's loop; the other groups and the
 * final write still run.
 */
package cip.callagent;

import cip.app.ApplicationManager;
import cip.app.INotifier;
import cip.app.Notification;
import cip.app.Status;
import cip.cfg.FeatureID;
import cip.io.FileWriter;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.PropertyException;
import cip.props.PropertyManagerServices;
import cip.sessionmgr.impl.SessionManagerImpl;
import cip.setg.LineRingProperty;
import cip.setg.RingListProperty;
import cip.sys.SystemManager;
import cip.webdiag.QAServlet;
import cip.xml.XmlLineInfoObject;

import java.util.Enumeration;

public class LineInfoServlet extends QAServlet
{
    /**
     * These manager references are reassigned on every doQAGet call, and getLastPosition depends
     * on propertyManager having been set by that call before it runs.
     */
    SessionManagerImpl  sessionMgr;
    PropertyManagerServices propertyManager;
    ApplicationManager appManager;

    public LineInfoServlet()
    {
        super();
    }

    public void doQAGet (FileWriter pWriter)
    {
        sessionMgr = SessionManagerImpl.getInstance();
        propertyManager = SystemManager.getPropertyManager();

        appManager = SystemManager.getApplicationManager();

        // Positions are used as indexes, so the object is sized one past the highest position
        // found. With buttons at positions 0, 3 and 7 the size is 8; with no buttons at all it is
        // 1.
        XmlLineInfoObject xmlObject = new XmlLineInfoObject (getLastPosition() + 1);

        //
        // Get status from ApplicationManager.getApplicationInFocus().getEnvironment().getStatus()
        //
        Status status = appManager.getApplicationInFocus().getEnvironment().getStatus();

        //
        // Put the status in the XmlObject
        //
        xmlObject.setStatus ((status != null) ? status.getText() : "");

        //
        // Get prompt and notification lines
        //
        INotifier notifier = (INotifier) SystemManager.getService(INotifier.class).getInterface(INotifier.class);
        // Index 0 of the returned array is read unconditionally as the prompt, and later indexes
        // hold candidate notification lines.
        Notification[] notifications = notifier.getNotifications();

        //
        // First entry is the prompt, the first non-empty one after it is the notification
        //
        Notification prompt = notifications[0];
        if (prompt != null)
        {
            xmlObject.setPrompt (prompt.getText());
        }

        // Only the first non-null entry after the prompt is written, because the break stops the
        // loop; any further notifications are ignored.
        for (int i = 1; i < notifications.length; i++)
        {
            if (notifications[i] != null)
            {
                xmlObject.setNotifty (notifications[i].getText());
                break;
            }
        }

        LineRingProperty lineRingProp = null;
        RingListProperty ringListProp = null;

        // The two ring properties are needed only for the ringer column of line buttons. If
        // getProperty fails, the reference it would have set stays null and setLineRinger is
        // skipped below for every line. The getValue and get results here are discarded.
        try
        {
            ringListProp = (RingListProperty) propertyManager.getProperty (RingListProperty.PROPERTY_NAME);
            lineRingProp = (LineRingProperty) propertyManager.getProperty (LineRingProperty.PROPERTY_NAME);
            ringListProp.getValue();
            lineRingProp.get();
        }
        catch (PropertyException pe)
        {
            if (TraceDefaults.checkLevel (Level.DEBUG))
                TraceDefaults.traceInterface.printStackTrace (pe);
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.speeddials.*");

            while (etr.hasMoreElements())
            {
                // Speed dials carry no message-waiting state, so it is fixed at NO, and the icon
                // state is passed with a line type of 0.
                SpeedDialProperty sdProp = (SpeedDialProperty) etr.nextElement();
                int position = sdProp.getPosition();
                xmlObject.setLineLabel (position, sdProp.getSpeedDialFeature().getDestinationAddress());
                xmlObject.setLineType (position, FeatureID.getSpeedDialID());
                xmlObject.setLineMessageWaiting (position , "NO");
                xmlObject.setTextLineLabel (position, sdProp.getSpeedDialFeature().getLabel());
                xmlObject.setLineIconState (position, sdProp.getSpeedDialFeature().getState(), 0);
            }
        }
        catch (PropertyException pe)
        {
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.lines.*");

            while (etr.hasMoreElements())
            {
                LineProperty prop = (LineProperty) etr.nextElement();
                MessageProperty msgProp;
                int position = prop.getPosition();
                xmlObject.setLineLabel (position, prop.getDn());

                // Line types 1 and 3 are reported with the line feature ID; every other type
                // value, including unknown ones, is reported as intercom.
                if (prop.getLineType() == 1 ||
                    prop.getLineType() == 3)
                {
                    xmlObject.setLineType (position, FeatureID.getLineID());
                }
                else
                {
                    xmlObject.setLineType (position, FeatureID.getIntercomID());
                }

                String message_waiting = "NO";

                // Any exception while looking up the message property is swallowed and leaves the
                // flag at NO; only a count above zero gives YES.
                try
                {
                    msgProp = MessageProperty.getInstance (prop.getInstance());

                    if (msgProp.getMessageCount() > 0)
                    {
                        message_waiting = "YES";
                    }
                }
                catch (Exception e)
                {}

                xmlObject.setLineMessageWaiting (position, message_waiting);
                xmlObject.setTextLineLabel (position, prop.getLabel());
                xmlObject.setLineIconState (position, prop.getLineFeature().getState(), prop.getLineFeature().getLineType());

                // The ring list value is indexed by the ring setting of this line's instance, and
                // its display name becomes the ringer text.
                if (ringListProp != null &&
                    lineRingProp != null)
                {
                    xmlObject.setLineRinger (position, ringListProp.getValue (lineRingProp.get (prop.getInstance())).getDisplayName());
                }
            }
        }
        catch (PropertyException pe)
        {
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.uri.*");

            while (etr.hasMoreElements())
            {
                // URI buttons use their feature label for both the line label and the text label.
                UriProperty uriProp = (UriProperty) etr.nextElement();
                int position = uriProp.getPosition();
                xmlObject.setLineLabel (position, uriProp.getUriFeature().getLabel());
                xmlObject.setLineType (position, FeatureID.getURLServiceID());
                xmlObject.setLineMessageWaiting (position , "NO");
                xmlObject.setTextLineLabel (position, uriProp.getUriFeature().getLabel());
                xmlObject.setLineIconState (position, uriProp.getUriFeature().getState(), 0);
            }
        }
        catch (PropertyException pe)
        {
        }

        //
        // Services Buttons
        //
        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.dynamicfeatures.*");
            // A label equal, ignoring case, to phrase 154 is replaced by phrase 4229 before it is
            // written to both label fields.
            String sRecentCallPhrase = PhraseTags.getPhraseText (4229);
            String sLocalizedRecentCall = PhraseTags.getPhraseText (154);

            while (etr.hasMoreElements())
            {
                DynamicFeatureProperty dynamicProp = (DynamicFeatureProperty) etr.nextElement();
                int position = dynamicProp.getPosition();

                // Buttons with a negative position have no slot and are left out. getLastPosition
                // still scans them, but a negative value never raises its maximum.
                if (position < 0)
                {
                    continue;
                }

                String sLabel = dynamicProp.getDynamicFeature().getLabel();

                if (sLocalizedRecentCall.equalsIgnoreCase (sLabel))
                {
                    sLabel = sRecentCallPhrase;
                }

                xmlObject.setLineLabel (position, sLabel);
                xmlObject.setLineType (position, dynamicProp.getDynamicFeature().getButtonStimulusId());
                xmlObject.setLineMessageWaiting (position , "NO");
                xmlObject.setTextLineLabel (position, sLabel);
                xmlObject.setLineIconState (position, dynamicProp.getDynamicFeature().getState(), 0);
            }
        }
        catch (PropertyException pe)
        {
        }

        //
        // write out the new response data
        //
        pWriter.println (xmlObject.toXmlString());
    }

    /**
     * Returns the highest position among speed dial, line, URI and dynamic feature properties,
     * starting from 0, so having only negative positions or no properties yields 0. A
     * PropertyException in one group skips only the rest of that group, and maxima already found
     * are kept. Reads the propertyManager field, which must be set before this is called.
     */
    private int getLastPosition()
    {
        int lastPos=0;

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.speeddials.*");
            while (etr.hasMoreElements())
            {
                int pos = ((SpeedDialProperty) etr.nextElement()).getPosition();
                if(pos > lastPos)
                    lastPos = pos;
            }
        }
        catch (PropertyException pe)
        {
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.lines.*");

            while (etr.hasMoreElements())
            {
                int pos = ((LineProperty) etr.nextElement()).getPosition();
                if(pos > lastPos)
                    lastPos = pos;
            }
        }
        catch (PropertyException pe)
        {
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.uri.*");

            while (etr.hasMoreElements())
            {
                int pos = ((UriProperty) etr.nextElement()).getPosition();
                if(pos > lastPos)
                    lastPos = pos;
            }
        }
        catch (PropertyException pe)
        {
        }

        try
        {
            Enumeration etr = propertyManager.getProperties ("device.callagent.dynamicfeatures.*");

            while (etr.hasMoreElements())
            {
                int pos = ((DynamicFeatureProperty) etr.nextElement()).getPosition();
                if(pos > lastPos)
                   lastPos = pos;
            }
        }
        catch (PropertyException pe)
        {
        }

        return (lastPos);
    } //getLastPosition
}
