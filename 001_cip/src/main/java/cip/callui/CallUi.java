package cip.callui;

import cip.app.SLApplicationFeature;
import cip.callagent.ICallAgent;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.go4.OverviewModel;
import cip.go4.OverviewView;
import cip.go4.SLApplication;
import cip.sys.MessageQueueManager;
import cip.sys.SystemManager;

/**
 * The call screen, the phone's idle application: its one top page is the CallUiModel (header,
 * line keys, sessions) drawn by CallUiFullDisplay; the line and session keys reach it through the
 * LineKeyManager. Work the call screen hands to itself runs on the application's queue.
 */
public class CallUi extends SLApplication
{
    private static CallUiModel callUiModel;
    private static EventThread eventThread;
    private final SLApplicationFeature feature = new SLApplicationFeature("CallUi", 2, true, 0, null, 0);

    public static CallUiModel getCallUIModel()
    {
        return callUiModel;
    }

    public static EventThread getCallUIEventThread()
    {
        return eventThread;
    }

    protected boolean myAppLoad()
    {
        ICallAgent callAgent = (ICallAgent)SystemManager.getService(ICallAgent.class).getInterface(ICallAgent.class);
        eventThread = new EventThread(getQueueManager());
        callUiModel = new CallUiModel(callAgent);
        new SLComponentView(callUiModel, new CallUiFullDisplay(callUiModel.getName()));
        overviewModel = new OverviewModel(this, callUiModel);
        theTaskContainer = overviewModel;
        overviewView = new OverviewView(overviewModel, new SLFullDisplay(""));
        theTaskContainer.initialize();
        callUiModel.appProxyReady();
        LineKeyManager.createInstance(getQueueManager(), callUiModel).initialize();
        setActive(true, null);
        return true;
    }

    /**
     * What the call screen's queue holds (the page shown at start) is done before the pages
     * close, waiting two seconds at most.
     */
    protected void onApplicationUnload()
    {
        getQueueManager().waitForQueued(2000L);
        super.onApplicationUnload();
    }

    protected void myAppUnload()
    {
        LineKeyManager.getInstance().dispose();
    }

    protected SLApplicationFeature getApplicationFeature()
    {
        return feature;
    }

    protected String getResourceName()
    {
        return null;
    }

    protected void setHelpIds()
    {
    }

    protected Object getDynamicFeatureBundle()
    {
        return null;
    }

    public int getBundleId()
    {
        return 0;
    }

    /**
     * Runs work of the call screen in turn on the call screen's queue.
     */
    public static final class EventThread
    {
        private final MessageQueueManager queue;

        EventThread(MessageQueueManager queue)
        {
            this.queue = queue;
        }

        public void enqueue(Runnable runnable)
        {
            queue.post(runnable);
        }
    }
}
