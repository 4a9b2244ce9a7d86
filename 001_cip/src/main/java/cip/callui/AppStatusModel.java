package cip.callui;

import cip.util.TimeFormat;
import java.util.Vector;

/**
 * The application status strip of the call screen: a title, pictures and a running timer an XML
 * service shows below the calls. It is hidden while calls are listed and when cleared.
 */
public class AppStatusModel
{
    private String xmlTitle = "";
    private Vector images;
    private boolean visible;
    private long startTime;
    private String timer = "";

    public AppStatusModel()
    {
    }

    public void initialize()
    {
        clearAppStatus();
    }

    public void dispose()
    {
        visible = false;
    }

    public boolean getVisible()
    {
        return visible;
    }

    public String getXmlTitle()
    {
        return xmlTitle;
    }

    public String getTimer()
    {
        return timer;
    }

    public Vector getImages()
    {
        return images;
    }

    /**
     * The timer shows the time since the status came.
     */
    public void oneSecTick()
    {
        timer = TimeFormat.formatDurationString3(System.currentTimeMillis() - startTime, true);
        CallUiModel callUiModel = CallUi.getCallUIModel();
        if(callUiModel != null)
            callUiModel.updateAppStsTimer();
    }

    public void clearAppStatus()
    {
        xmlTitle = "";
        images = null;
        timer = "";
        setVisible(false);
    }

    /**
     * The strip goes while calls are listed.
     */
    public void listRefiltered(int sessions)
    {
        if(sessions > 0)
            setVisible(false);
    }

    /**
     * The clock moved: the timer keeps counting from the same moment.
     */
    public void timeShifted(long shift)
    {
        startTime += shift;
    }

    private void setVisible(boolean visible)
    {
        if(this.visible == visible)
            return;
        this.visible = visible;
        CallUiModel callUiModel = CallUi.getCallUIModel();
        if(callUiModel != null)
            callUiModel.updateAppStsVisible();
    }
}
