/*
 * Runs the call history application. It decides from the phone services configuration which call
 * history lists are provisioned, opens the call history overview when a feature invokes it, and
 * clears stored history when an Init:CallHistory URI is pushed. onPreload creates the seven call
 * history boolean properties and registers the CLI commands. myAppLoad then builds queued proxies
 * for URI and property events, caches four of those properties and computes provisioning once.
 * Later changes to the phone services property recompute the provisioning flags, which
 * featureInvoked reads to pick the missed-only filter and decide whether to open. myAppUnload
 * reverses the registrations and drops the cached properties.
 */
package cip.callhist;

import cip.app.ApplicationEnvironment;
import cip.app.Feature;
import cip.app.SLApplicationFeature;
import cip.cfg.XmlServiceObject;
import cip.cfg.XmlServicesObject;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.dir.TraceDefaults;
import cip.go4.OverviewModel;
import cip.go4.OverviewView;
import cip.go4.SLApplication;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.props.PropertyManagerServices;
import cip.props.XmlProperty;
import cip.push.IUriListener;
import cip.push.PendingElement;
import cip.push.UriRegistryEntry;
import cip.sys.InterfaceProxy;
import cip.sys.SystemManager;

import java.util.Iterator;

public class CallHistory extends SLApplication 
implements IPropertyListener, IUriListener
{
    /**
     * Root model of the overview; createTopModel creates it on the first launch that opens the
     * application, and it is kept afterwards.
     */
    CallHistoryModel      topItem;

    private SLApplicationFeature feature = new SLApplicationFeature("Cisco/CallHistory", 2, true, 0, null, 0);
    private InterfaceProxy propertyListener;
    private IUriListener.Proxy uriListenerProxy;
    private UriRegistryEntry callHistoryUri;
    protected boolean updateCallHistProvisioning = true;     // Assume items may be present
    private boolean openCallHist = false;    // Assume no items listed, only show when around at least one.

    /**
     * These are cached in myAppLoad from properties created in onPreload and cleared in
     * myAppUnload. The code that sets their values has no null checks, so it relies on being
     * called between load and unload.
     */
    private BooleanProperty missedCallOnlyProp = null;
    private BooleanProperty missedCallsProvProp = null;
    private BooleanProperty placedCallsProvProp = null;
    private BooleanProperty receivedCallsProvProp = null;
    /**
     * Set by updateCallHistoryProvisioning when a message context service points at missed calls,
     * and read by featureInvoked for launches of feature kind 2.
     */
    private boolean missedCallForMsgContxt = false;

    protected final boolean onPreload()
    {
        boolean superOK = super.onPreload();
        
        // The four properties created here are looked up later in myAppLoad. The three cleared
        // properties below are created with a different last argument and are not cached by this
        // class.
        PropertyHelper.createBooleanProperty("device.callhist.missedcallonly", false, false, true);
        PropertyHelper.createBooleanProperty("device.callhist.missedcallsprovisioned", false, false, true);
        PropertyHelper.createBooleanProperty("device.callhist.placedcallsprovisioned", false, false, true);
        PropertyHelper.createBooleanProperty("device.callhist.receivedcallsprovisioned", false, false, true);

        PropertyHelper.createBooleanProperty("device.callhist.missedcallscleared", false, false, false);
        PropertyHelper.createBooleanProperty("device.callhist.placedcallscleared", false, false, false);
        PropertyHelper.createBooleanProperty("device.callhist.receivedcallscleared", false, false, false);

        // Register for call history CLI commands
        TraceDefaults.traceManager.registerCategory(TraceDefaults.category, TraceDefaults.listener);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.clearhistory, TraceDefaults.listener_clearhistory);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.showhistorysummary, TraceDefaults.listener_historysummary);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.showhistorydetails, TraceDefaults.listener_historydetail);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.showhistorygroupsummary, TraceDefaults.listener_groupsummary);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.showhistorygroupdetails, TraceDefaults.listener_groupdetails);
        TraceDefaults.traceManager.registerCmd(TraceDefaults.showhistorydialwindow, TraceDefaults.listener_historyDialWindow);

        return superOK;
    }

    protected boolean myAppLoad()
    {
        // Both listeners are wrapped in queue manager proxies, so URI and property callbacks are
        // dispatched through this application's queue manager.
        uriListenerProxy = (IUriListener.Proxy) getQueueManager().createProxy(new IUriListener.Dispatcher(this), IUriListener.FAMILY);
        //  Register for Init:CallHistory push URI.
        callHistoryUri = new UriRegistryEntry(uriListenerProxy, "Init:CallHistory");   

        PropertyManagerServices pm = SystemManager.getPropertyManager();
        propertyListener = getQueueManager().createProxy(new IPropertyListener.Dispatcher(this), IPropertyListener.FAMILY);
        // Only the phone services property is watched, and its changes drive
        // updateCallHistoryProvisioning.
        pm.addListener((IPropertyListener) propertyListener, "device.settings.config.phoneservices");
        
        // Initialize properties for later use.
        //
        if (SystemManager.getPropertyManager().propertyExists("device.callhist.missedcallonly"))
        {
            missedCallOnlyProp = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callhist.missedcallonly");
        }
        
        if (SystemManager.getPropertyManager().propertyExists("device.callhist.missedcallsprovisioned"))
        {
            missedCallsProvProp = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callhist.missedcallsprovisioned");
        }
        
        if (SystemManager.getPropertyManager().propertyExists("device.callhist.placedcallsprovisioned"))
        {
            placedCallsProvProp = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callhist.placedcallsprovisioned");
        }
        
        if (SystemManager.getPropertyManager().propertyExists("device.callhist.receivedcallsprovisioned"))
        {
            receivedCallsProvProp = (BooleanProperty)SystemManager.getPropertyManager().getProperty("device.callhist.receivedcallsprovisioned");
        }
        
        // This must follow the caching above, because it writes to the three provisioned
        // properties through these fields.
        updateCallHistoryProvisioning();
        
        return true;
    }

    /**
     * Builds only what is missing and leaves existing parts alone: the model, a view with a full
     * display when the model lacks one, and the overview task container with its view. Creating
     * the container also sets overviewModel, which refreshUI needs.
     */
    private void createTopModel()
    {
        if (topItem == null)
            topItem = new CallHistoryModel ();
        if (topItem.getView() == null || topItem.getView().getFullDisplay() == null)
        {
            SLComponentView view = new SLComponentView (topItem, new CallHistoryFullDisplay(""));
        }
        if (theTaskContainer == null)
        {
            theTaskContainer = new OverviewModel (this, topItem);
            SLFullDisplay myFullDisplay = new SLFullDisplay("");
            overviewView = new OverviewView((OverviewModel) theTaskContainer, myFullDisplay);
            overviewModel = (OverviewModel) theTaskContainer;
            theTaskContainer.initialize();
        }
    }

    protected void myAppUnload() 
    {
        // Teardown mirrors myAppLoad and onPreload. The URI entry is disposed, both proxies are
        // removed, and the property listener is detached before it is disposed.
        callHistoryUri.dispose();
        getQueueManager().removeProxy(propertyListener);
        getQueueManager().removeProxy(uriListenerProxy);
        SystemManager.getPropertyManager().removeListener((IPropertyListener) propertyListener);
        propertyListener.dispose();

        // Unregister from CLI Call History commands
        TraceDefaults.traceManager.unregisterCategory(TraceDefaults.category);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.clearhistory);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.showhistorysummary);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.showhistorydetails);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.showhistorygroupsummary);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.showhistorygroupdetails);
        TraceDefaults.traceManager.unregisterCmd(TraceDefaults.showhistorydialwindow);

        missedCallOnlyProp = null;
        missedCallsProvProp = null;
        placedCallsProvProp = null;
        receivedCallsProvProp = null;
    }
    
    /**
     * True only for the exact URL Application:Cisco/MissedCalls; a null URL or any other URL, such
     * as Application:Cisco/MissedCallsX, gives false.
     */
    private static boolean isMissedCallHistoryItem(XmlServiceObject serviceObj)
    {
        boolean isMissedCallItem = false;
        
        String serviceUrl = serviceObj.getUrl();
        if (serviceUrl != null && serviceUrl.startsWith("Application:"))
        {
            if (serviceUrl.equals("Application:Cisco/MissedCalls"))
            {
                isMissedCallItem = true;
            }
        }
        
        return isMissedCallItem;
    }
    
    /**
     * Same test as isMissedCallHistoryItem, matching only Application:Cisco/PlacedCalls.
     */
    private static boolean isPlacedCallHistoryItem(XmlServiceObject serviceObj)
    {
        boolean isPlacedCallItem = false;
        
        String serviceUrl = serviceObj.getUrl();
        if (serviceUrl != null && serviceUrl.startsWith("Application:"))
        {
            if (serviceUrl.equals("Application:Cisco/PlacedCalls"))
            {
                isPlacedCallItem = true;
            }
        }
        
        return isPlacedCallItem;
    }
    
    /**
     * Same test as isMissedCallHistoryItem, matching only Application:Cisco/ReceivedCalls.
     */
    private static boolean isReceivedCallHistoryItem(XmlServiceObject serviceObj)
    {
        boolean isReceivedCallItem = false;
        String serviceUrl = serviceObj.getUrl();
        if (serviceUrl != null && serviceUrl.startsWith("Application:"))
        {
            if (serviceUrl.equals("Application:Cisco/ReceivedCalls"))
            {
                isReceivedCallItem = true;
            }
        }
        
        return isReceivedCallItem;
    }
    
    /**
     * All three flags, openCallHist and missedCallForMsgContxt are recomputed from scratch on each
     * call. With no phone services property, or with provisioning type "1", everything ends up
     * false and featureInvoked will not open the application.
     */
    private void updateCallHistoryProvisioning()
    {
        boolean isCallHistory = false;
        boolean missedCalls = false;
        boolean receivedCalls = false;
        boolean placedCalls = false;
        XmlServicesObject svcObj = null;
        missedCallForMsgContxt = false;
        
        if (SystemManager.getPropertyManager().propertyExists("device.settings.config.phoneservices"))
        {
            XmlProperty myProp = (XmlProperty)SystemManager.getPropertyManager().getProperty("device.settings.config.phoneservices");
            svcObj = (XmlServicesObject)myProp.getParsedItem();
        }
        
        //
        // Unless the provisioning type is "1", check which Call History items
        // (Missed, Placed or Received Calls) are provisioned in the phone services.
        // The application is only opened when at least one of them is.
        //
        if (svcObj != null && !svcObj.getProvisioningType().equals("1"))
        {
            Iterator svcObjIter = svcObj.getServiceIter();
            while (svcObjIter.hasNext())
            {
                XmlServiceObject theObject = (XmlServiceObject) svcObjIter.next();
                String serviceType = theObject.getServiceType();
                       
                // Each flag latches: once a service matches it is not rechecked, so a later
                // non-matching service cannot turn it back off.
                if (missedCalls == false)
                {
                    missedCalls = isMissedCallHistoryItem(theObject);
                }
                if (placedCalls == false)
                {
                    placedCalls = isPlacedCallHistoryItem(theObject);
                }
                if (receivedCalls == false)
                {
                    receivedCalls = isReceivedCallHistoryItem(theObject);
                }
                
                // If the service object specifies a Message Context, we need to know if it's going to launch
                // placed/received calls or only missed calls, so that the filter can be set appropriately.
                //
                if (serviceType.equals("2"))
                {
                    // We have a message context service object, check if the url is missed calls
                    if (true == isMissedCallHistoryItem(theObject))
                    {
                        missedCallForMsgContxt = true;
                    }
                    
                    // But if the message context Call History item is PlacedCall or ReceivedCall,
                    // we'll just treat it as PlacedCall or ReceivedCall, not MissedCalls
                    if (true == isPlacedCallHistoryItem(theObject) || true == isReceivedCallHistoryItem(theObject))
                    {
                        // Each message context entry overwrites the previous result, so the last
                        // such entry decides. For example, a missed calls entry followed by a
                        // placed calls entry leaves the flag false.
                        missedCallForMsgContxt = false;
                    }
                }
            }
            // The application opens only when at least one of the three lists is provisioned.
            isCallHistory = missedCalls || placedCalls || receivedCalls;
        }

        // Set flags for each type of call history
        //
        CallHistoryModel.setMissedCallProvisioned(missedCalls);
        CallHistoryModel.setPlacedCallProvisioned(placedCalls);
        CallHistoryModel.setReceivedCallProvisioned(receivedCalls);
        
        // Set the corresponding props
        //
        missedCallsProvProp.setValue(missedCalls);
        placedCallsProvProp.setValue(placedCalls);
        receivedCallsProvProp.setValue(receivedCalls);
        
        // featureInvoked reads this on every launch, and this is the only place it is assigned, so
        // it holds the result of the last recomputation.
        openCallHist = isCallHistory;
   }

    /**
     * Maps a launch URL to the missed-only filter. The missed calls URL sets it, the received,
     * placed or all calls URLs clear it, and any other URL leaves it unchanged.
     */
    protected void processUriData(String urlData)
    {
        if (urlData.equals("Application:Cisco/MissedCalls"))
        {
            // Set the missed call prop value to indicate that we only want to load missed calls.
            //
            missedCallOnlyProp.setValue(true);
        }
        else if (urlData.equals("Application:Cisco/ReceivedCalls") == true ||
                 urlData.equals("Application:Cisco/PlacedCalls") == true ||
                 urlData.equals("Application:Cisco/AllCalls") == true)
        {
            // Set the missed call prop value to indicate that we want to show all call history
            // type: Missed/Placed/Received.
            //
            missedCallOnlyProp.setValue(false);
        }
    }

    protected SLApplicationFeature getApplicationFeature() 
    {
        return feature;
    }

    protected String getResourceName() 
    {
        return null;
    }

    protected void featureInvoked(Feature feature, int featureKind)
    {
        // The feature data is cast to a String URL, and null data skips the filter update.
        String urlData = (String) feature.getData();
        if (urlData != null)
        {
            // Show/hide the appropriate call histories
            //
            processUriData(urlData);
        }

        // If this is a message context launch with information on whether it's missed or received/dialed
        // only, let the user know if this is missed calls only or received/dialed.
        //
        if (featureKind == 2)
        {
            // For feature kind 2 the provisioning result overrides whatever processUriData just
            // set. A launch with Application:Cisco/MissedCalls but no missed calls message context
            // still ends with the filter false.
            if (missedCallForMsgContxt == true)
            {
                missedCallOnlyProp.setValue(true);
            }
            else
            {
                missedCallOnlyProp.setValue(false);  // Reset back to show all call history types
            }
        }
        
        // When nothing is provisioned the filter may still have changed, but the application is
        // not raised.
        if (openCallHist)
        {
            // An active application only closes its open lists, and only when the launch carried a
            // URL. An inactive one builds its model first, because refreshUI dereferences
            // overviewModel.
            if (isActive())
            {
                if (null != urlData)
                {
                    // Close any open call history lists
                    //
                    CallHistoryModel.getInstance().closeCallHistChildren();
                }
            }
            else
            {
                createTopModel();
                refreshUI();
            }
            raise();
        }
    }

    /**
     * Relies on createTopModel having set overviewModel.
     */
    protected void refreshUI() 
    {
        overviewModel.setTopComponent(topItem);
    }
    
    protected void onGotFocus(ApplicationEnvironment environment) 
    {
        // The top component is reapplied only when the overview has none set.
        if(!overviewModel.hasTopMenuItemSet()) 
        {
            refreshUI();
        }
        super.onGotFocus(environment);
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
     * Provisioning is recomputed only for the phone services property; other names are ignored.
     */
    public void propertyChanged(Property property) 
    {
        if (property.getName().equals("device.settings.config.phoneservices"))
        {
            updateCallHistoryProvisioning();
        }        
    }
    
    /**
     * If the phone services property no longer exists during the recomputation, svcObj stays null,
     * so every provisioning flag and openCallHist become false.
     */
    public void propertyRemoved(Property property) 
    {
        if (property.getName().equals("device.settings.config.phoneservices"))
        {
            propertyChanged(property);
        }
    }
    
    /**
     * Delegates without a name check because propertyChanged filters by name itself.
     */
    public void propertyAdded(Property property) 
    {
        propertyChanged(property);
    }  
    
    /**
     * The name is matched by prefix, so any URI name starting with Init:CallHistory clears the
     * history. Open lists are closed only when the application is active and a model exists.
     * Records are deleted through the model when one exists, otherwise through the static
     * clearCallHistory. A Success response with code 0 is added in either case, while other URIs
     * get no response.
     */
    public void uriFired(String uriName, PendingElement element) 
    {
        //
        // Clear the call history when the Init:CallHistory URI is pushed.
        //
        if (uriName.startsWith("Init:CallHistory"))
        {
            CallHistoryModel tempModel = CallHistoryModel.getInstance();
            if (isActive() && tempModel != null)
            {
                tempModel.closeCallHistChildren();
            }
            if(tempModel != null)
            {
                tempModel.deleteAllCallRecordsAllLines();
            }
            else
            {
                CallHistoryModel.clearCallHistory();
            }
            element.addUriResponse(uriName, "Success", 0);
        }
    }

    // unused
    public void uriFired(String uriName, int action, PendingElement element) 
    {
    }
}
