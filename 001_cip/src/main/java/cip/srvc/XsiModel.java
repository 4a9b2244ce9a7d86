/*
 * Holds one XSI response per screen and forwards lifecycle, feature, key and URI events to it.
 * Construction picks or builds the response. initialize() hands the response a ComponentProxy,
 * which is its only way back into this model, and then activates it. A per-module XsiCoordinator
 * is told about activation, deactivation, replacement and child add/remove. For directory
 * responses the model also keeps BLF subscriptions for the list items around the visible window,
 * refreshed by a short repeating timer, and dispose() tears all of this down.
 */
package cip.srvc;

import cip.app.AppDataRepository;
import cip.app.ApplicationDataIF;
import cip.app.Feature;
import cip.app.KeypadKey;
import cip.callagent.CallAgent;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallHistoryProperty;
import cip.cfg.DeviceLines;
import cip.comp.BLFListIF;
import cip.comp.BLFListItemModel;
import cip.comp.BLFSubscribeProxy;
import cip.comp.InputItemModel;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.SLComponentModel;
import cip.comp.SLFullDisplay;
import cip.comp.SLInputProxy;
import cip.comp.SLTaskModel;
import cip.go4.DialerFeature;
import cip.go4.EditDialFeature;
import cip.go4.Features;
import cip.props.BooleanProperty;
import cip.props.PropertyException;
import cip.push.PendingElement;
import cip.sys.ITimerListener;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.util.List;
import cip.util.ListValue;
import cip.xml.XmlDocument;
import cip.xsi.XmlSoftKeyElement;

import java.util.Vector;

public class XsiModel extends SLComponentModel implements BLFListIF {

    /**
     * Static counters shared by all instances. Each generate call returns the current value and
     * then increments it.
     */
    private static long modelIndex = 0;
    private static long pageIndex = 0;
    
    /**
     * Response that content, features, keys and URIs are handed to.
     * ComponentProxy.setCurrentXsiResponse replaces it and dispose nulls it, so most methods check
     * it for null before delegating.
     */
    protected XsiResponse currentXsiResponse;

    /**
     * Set only when the constructor receives an XmlDocument. activateResponse then calls
     * activate(xml) instead of the no-argument activate.
     */
    private XmlDocument xml = null;
    /**
     * Feature set that clearAlternateFeatures restores. setAlternateFeatures copies the current
     * dynamic features here before installing the alternates, and initialize points it at
     * defaultFeatureSet.
     */
    private Feature [] featureSet = new Feature[0];

    /**
     * Looked up in initialize by the application's module name and nulled in dispose, so calls
     * after dispose that use it need a null check.
     */
    private XsiCoordinator coordinator;
    /**
     * Set by uriFired for HTTP and HTTPS pushes. onProcessResponse then requests application focus
     * even if the application is already active, and clears the flag.
     */
    private boolean isPushedRequest = false;

    /**
     * Looked up when the field is initialized. Its value is applied in initialize and again
     * whenever setCurrentXsiResponse swaps in a new full display.
     */
    private BooleanProperty lockProperty = (BooleanProperty) SystemManager.getPropertyManager().getProperty ("device.settings.https.httpslock");

    /**
     * Three soft key slots. initialize puts the EXIT application feature in slot 0 and leaves
     * slots 1 and 2 null.
     */
    private final Feature [] defaultFeatureSet = new Feature[3];

    /**
     * External app id last reported by a child XsiModel through childUpdate; empty until then.
     */
    private String childExternalAppId = "";

    /**
     * Example: the first call returns "Xsi0" and the next returns "Xsi1".
     */
    public static String generateModelName() {
        return "Xsi" + modelIndex++;
    }

    /**
     * Example: generatePageId("Page") returns "Page0", then generatePageId("Menu") returns
     * "Menu1", because one counter serves every page name.
     */
    public static String generatePageId(String pageName) {
        return pageName + pageIndex++;
    }

    /**
     * The runtime type of content decides the response. A Uri builds a response for that Uri; an
     * XsiResponse is used as is; an XmlDocument is kept in xml with an empty response to be
     * activated with it later; anything else, null included, gives an empty response.
     */
    public XsiModel(Object content) {
        super(generateModelName());

        if (content instanceof Uri)
            currentXsiResponse = new XsiResponse((Uri )content);
        else if (content instanceof XsiResponse)
            currentXsiResponse = (XsiResponse)content;
        else if (content instanceof XmlDocument) {
            xml = (XmlDocument)content;
            currentXsiResponse = new XsiResponse();
        }
        else
            currentXsiResponse = new XsiResponse();
    }

	/**
	 * Image list the response stores here through ComponentProxy.setImages.
	 */
	private Vector	images;

	public void setImages( Vector images ) {
		this.images = images;
	}

	public Vector getImages() {
		return images;
	}
    
    /**
     * Always returns null, so no child model is built from a list item here.
     */
    protected SLComponentModel createChildModel (ListItemModel listItem) {
        return null;
    }

    /**
     * Returns the dynamic features currently installed. initialize uses this to tell whether the
     * response set any before it falls back to the defaults.
     */
    protected Feature[] getFeatures() {
        return getDynamicFeatures();
    }

    /**
     * Opaque value the response stores through ComponentProxy.setData.
     */
    private Object 	 data;

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Overridable policy hooks. ComponentProxy passes their answers on to the response; this base
     * class returns true for all three.
     */
    public boolean displayErrors() {
        return true;
    }

    public boolean isValidResponseType(int responseType) {
        return true;
    }

    public boolean allowExpiration() {
        return true;
    }

    /**
     * The coordinator's child tracking is updated first. The model removes itself only when the
     * removed child is "HttpAuth", the last action was BACK, and the response still has no display
     * object. In every other case the response is activated, registered and resumed again, and the
     * model is reopened.
     */
    public void childRemoved(String childName) {
        coordinator.removeChild();
        if (childName.equals("HttpAuth") && 
            proxy.getLastAction().equals(Features.BACK.toString())
            && currentXsiResponse != null && currentXsiResponse.xsiDispObject == null) {
            removeMe();
        } else {
            currentXsiResponse.activate();
            currentXsiResponse.register();
            currentXsiResponse.resumeMe();
            openMe();
        }
    }

    /**
     * A menu response gets the first chance through menuFeatureInvoked. Only when that returns
     * false does the response's general featureInvoked run. Non-menu responses always go straight
     * to featureInvoked.
     */
    protected void featureInvoked(Feature feature, int eventType) {
        if (currentXsiResponse instanceof MenuIF) {
            if (!((MenuIF)currentXsiResponse).menuFeatureInvoked(feature, eventType))
                currentXsiResponse.featureInvoked(feature, eventType);
        }
        else {
            currentXsiResponse.featureInvoked(feature, eventType);
        }
    }

    /**
     * Updates from anything other than an XsiModel are ignored.
     */
    public void childUpdate(Object from) {
        if (from instanceof XsiModel) {
            XsiModel fromModel = (XsiModel)from;
            if (cip.logger.TraceDefaults.checkLevel(cip.logger.Level.DEBUG)) {
                cip.logger.TraceDefaults.traceInterface.debug(getClass().getName(), "?", "XsiModel::childUpdate--(Name:" + getName() + ",thread:" + Thread.currentThread().getName() +",ourChildModel:" + fromModel + ",ourChildExternalAppId:" + fromModel.getExternalAppId() + ")\n");
            }
            // The id is stored before the coordinator runs, so the handler can read it through
            // getChildExternalAppId. The coordinator is skipped once this model's response has
            // been disposed.
            setChildExternalAppId(fromModel.getExternalAppId ( ));	  		
            if (currentXsiResponse != null)
                coordinator.childUpdateHandler(this);
        }
    }

    /**
     * The order of steps matters. The response gets its ComponentProxy first so its callbacks can
     * reach the model. The coordinator is fetched before activateResponse because
     * ComponentProxy.addChild and its handlers dereference it.
     */
    protected void initialize() {

        if (currentXsiResponse != null)
            currentXsiResponse.initialize(new ComponentProxy());

        coordinator = XsiCoordinator.getInstance(getApplicationProxy().getModuleName());

        setTitle(getLabel());
        setPrompt(getDefaultPrompt());

        setLockState(lockProperty.getValue());

        activateResponse();

		// Directory responses need BLF set up here. The timer subscription is made before
		// addSubscriptions because startUpdateListTimer builds its Timer from timerProxy.
		if (currentXsiResponse instanceof XsiDirectoryResponse) {

            blfSubscribeProxy = new BLFSubscribeProxy(this,  getApplicationProxy() );
            blfSubscribeProxy.initialize();

            timerProxy = (ITimerListener.Proxy)proxy.subscribe (ITimerListener.FAMILY, new ITimerListener.Dispatcher (theTimerListener));

            addSubscriptions();
        }
        // Default soft keys: EXIT in the first slot and two empty slots.
        defaultFeatureSet[0] = Features.createApplicationFeature(Features.EXIT);
        defaultFeatureSet[1] = null;
        defaultFeatureSet[2] = null;

        featureSet = defaultFeatureSet;
        // The defaults are installed only when activation left no dynamic features (null or length
        // 0). A non-empty set from the response is kept.
        if(getFeatures() == null || getFeatures().length == 0) {
            setDynamicFeatures(featureSet);
        }

    }

    /**
     * BLF teardown applies to directory responses, and to any response once a directory set it up:
     * subscriptions are removed, the list timer is cancelled and the timer subscription is
     * dropped. Fields are nulled so later calls see them as gone.
     */
    public void dispose() {
        super.dispose();

        if (currentXsiResponse != null) {
			if (currentXsiResponse instanceof XsiDirectoryResponse || blfSubscribeProxy != null) {
	            if (blfSubscribeProxy != null) {
    	            blfSubscribeProxy.removeSubscriptions(false);
            	    blfSubscribeProxy.dispose();
                	blfSubscribeProxy = null;
	            }

    	        if (updateListTimer != null) {
        	        updateListTimer.cancel();
            	    updateListTimer = null;
	            }

	            if (timerProxy != null) {
    	            proxy.unsubscribe(timerProxy);
        	        timerProxy = null;
            	}
	        }

            // The response is disposed after the BLF teardown and then cleared, so later null
            // checks skip all delegation.
            currentXsiResponse.dispose();
            currentXsiResponse = null;
        }

        xml = null;
        coordinator = null;
    }

    /**
     * Saves the live dynamic features into featureSet, then installs the alternates through
     * setXsiDynamicFeatures so the "<<" enable rule is applied. Both this method and
     * clearAlternateFeatures do nothing when allowAlternateFeatures returns false.
     */
    private void setAlternateFeatures (Feature [] features) {
        if(allowAlternateFeatures()) {
            featureSet = getDynamicFeatures();
            setXsiDynamicFeatures(features);
        }
    }

    private void clearAlternateFeatures() {
        if(allowAlternateFeatures()) {
            setXsiDynamicFeatures(featureSet);
        }
    }

    protected boolean allowAlternateFeatures() {
        return true;
    }

    /**
     * Overridable switches: allowNewFeatures gates ComponentProxy.setDynamicFeatures and
     * allowNewStatus gates ComponentProxy.setPrompt.
     */
    protected boolean allowNewFeatures() {
        return true;
    }

    protected boolean allowNotifications() {
        return true;
    }

    protected boolean allowNewStatus() {
        return true;
    }

    /**
     * When a document was passed at construction, the response is activated with it; otherwise it
     * activates on its own content.
     */
    protected void activateResponse() {
        if (currentXsiResponse != null && xml != null) {
            currentXsiResponse.activate(xml);
        }
        else if (currentXsiResponse != null)
            currentXsiResponse.activate();
    }

    /**
     * activate() only reopens the model. activate(int) forwards the event type, and only to menu
     * responses.
     */
    protected void activate() {
        openMe();
    }

    protected void activate(int eventType) {
        if(currentXsiResponse instanceof MenuIF)
            ((MenuIF)currentXsiResponse).activate(eventType);
    }

    /**
     * The coordinator hears about activation only the first time the display object gains focus,
     * because needToActivate flips its flag. The response is told on every activation.
     */
    protected void activated(int reason) {
        super.activated(reason);
        if (currentXsiResponse != null) {
            if(needToActivate())
                coordinator.activatedHandler(this);
            currentXsiResponse.activated();
        }
    }

    /**
     * After the coordinator and the response are notified, every list element is removed.
     */
    protected void deactivated() {
        super.deactivated();
        if (currentXsiResponse != null) {
            coordinator.deactivatedHandler(this);
            currentXsiResponse.deactivated();
        }
        removeAllElements();
    }

    /**
     * Returns true for these eight list item types only.
     */
    protected boolean canInvokeBySelect(ListItemModel menuItem) {
        return ((menuItem.getType() == ListItemType.TYPE_TEXTFILED) ||
                (menuItem.getType() == ListItemType.TYPE_MENU) ||
                (menuItem.getType() == ListItemType.TYPE_VALUE) ||
                (menuItem.getType() == ListItemType.TYPE_VALUEMENU) ||
                (menuItem.getType() == ListItemType.TYPE_ICONITEM) ||
                (menuItem.getType() == ListItemType.TYPE_ICONMENUITEM) ||
                (menuItem.getType() == ListItemType.TYPE_XSIMENU) ||
                (menuItem.getType() == ListItemType.TYPE_BLFITEM));
    }

    /**
     * Input items go to performDefaultAction, which for a menu response enters input mode. Other
     * items go to a menu response. A directory response then re-subscribes BLF around the current
     * visible window.
     */
    protected void onItemSelected(ListItemModel listItem) {
        if (listItem instanceof InputItemModel)
            performDefaultAction();
        else if(currentXsiResponse instanceof MenuIF) {
            ((MenuIF)currentXsiResponse).onItemSelected(listItem);
            if(currentXsiResponse instanceof XsiDirectoryResponse) {
                addSubscriptions();
            }
        }
    }

    /**
     * Opens the model if needed and takes focus when the application is in the background or the
     * content came from a pushed URI. BLF is set up lazily for a directory response that was not
     * present at initialize; the null check on blfSubscribeProxy keeps this to a single setup.
     */
    protected void onProcessResponse() {
        if(!opened)
            openMe();
        if ((!getApplicationProxy().isApplicationActive()) || isPushedRequest) {
            getApplicationProxy().requestAppFocus();
            isPushedRequest = false;
        }

        if ((currentXsiResponse instanceof XsiDirectoryResponse) && (blfSubscribeProxy == null)) {
            blfSubscribeProxy = new BLFSubscribeProxy(this,  getApplicationProxy() );
            blfSubscribeProxy.initialize();

            timerProxy = (ITimerListener.Proxy)proxy.subscribe (ITimerListener.FAMILY, new ITimerListener.Dispatcher (theTimerListener));

            addSubscriptions();
        }
    }

    /**
     * Returns null for non-menu responses.
     */
    protected final ListItemModel getActiveItem() {
        if (currentXsiResponse instanceof MenuIF)
            return ((MenuIF)currentXsiResponse).getActivatedItem();
        else
            return null;
    }

    protected final ListItemModel getMenuItem(String menuItemName) {
        return getListItem(menuItemName);
    }

    /**
     * Dispatches on the URI prefix. Errors go to pendingElement, which may be null, as text plus a
     * numeric code. An unrecognised prefix is ignored without any response.
     */
    public void uriFired(String url, cip.push.PendingElement pendingElement) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // Marks the request as pushed so onProcessResponse pulls application focus.
            isPushedRequest = true;
            currentXsiResponse.makeHttpRequest(url, true);
        } else if (url.startsWith("Application:")) {
            // Launches only when the URI resolves to an internal application; otherwise nothing
            // happens.
            ApplicationDataIF app = AppDataRepository.getInternalAppFromUrl(url);
            if(app != null)
                app.launchApp(1);
        } else if(url.startsWith("Dial:")) {
            DialUri dialUri = new DialUri(url);
            if(!dialUri.parseUri()) {
                if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.WARN)) {
                    cip.logger.TraceDefaults.traceInterface.warn
                        (getClass().getName(), "XsiModel::uriFired", "DialURI parse Failed:" + url + ")\n");
                }

                // A parse failure is answered with "Invalid URI" and code 1.
                if(pendingElement != null)
                    pendingElement.addUriResponse(url, "Invalid URI", 1);
                return;
            }

            // The parsed dial sequence and external app settings go through featureInvoked with
            // event type 0.
            DialerFeature dialerFeature = new DialerFeature(dialUri.getDialSequence());

            dialerFeature.setExternalAppInfo(dialUri.getExternalAppId(), dialUri.getUseExternalAppUI(), dialUri.getAudibleFeedback());

            featureInvoked(dialerFeature, 0);    	
        } else if(url.startsWith("SendDigits:")) {
            SendDigitsUri sendDigitsUri = new SendDigitsUri(url);
            if(!sendDigitsUri.parseUri()) {
                if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.WARN)) {
                    cip.logger.TraceDefaults.traceInterface.warn
                        (getClass().getName(), "XsiModel::uriFired", "SendDigitUri parse Failed--" + url + ")\n");
                }

                if(pendingElement != null)
                    pendingElement.addUriResponse(url, "Invalid URI", 1);
                return;
            }

            String activeAppId = (SystemManager.getApplicationManager()).getCurrentActiveExternalAppId();
            String passedAppId = sendDigitsUri.getExternalAppId();

            // An empty app id in the URI passes. A non-empty id must equal the currently active
            // external app id, or the request is answered with code 6.
            if ((!passedAppId.equals("")) &&
                (!passedAppId.equals(activeAppId))) {
                if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.WARN)) {
                    cip.logger.TraceDefaults.traceInterface.warn
                        (getClass().getName(), "XsiModel::uriFired", "SendDigitUri No active call for passed Application--" + url + ")\n");
                }

                if(pendingElement != null) {
                    pendingElement.addUriResponse(url, "No Active Call for Application", 6);
                }
                return;
            }

            DialerFeature sendDigitFeature = new DialerFeature(sendDigitsUri.getSendDigitsSequence());

            sendDigitFeature.setExternalSendDigitsInfo(sendDigitsUri.getExternalAppId(), sendDigitsUri.getAudibleFeedback());

            featureInvoked(sendDigitFeature, 0);    	
        } else if(url.startsWith("DialLine:")){
            // Example: "DialLine:12:555" gives line "12" (text between the first colon and the
            // last colon) and target "555" (text after the last colon). A line part that is not
            // a number, or missing, is answered as an invalid URI.
            String uri = url;
            String target = uri.substring(uri.lastIndexOf(':') + 1);
            int line;
            try {
                line = Integer.parseInt(uri.substring(uri.indexOf(':') + 1, uri.indexOf(':', uri.lastIndexOf(':') - 1)));
            } catch (RuntimeException e) {
                if(pendingElement != null)
                    pendingElement.addUriResponse(url, "Invalid URI", 1);
                return;
            }

            // A line that does not allow dialing is answered with "BusyError" and code 0, before
            // call features are checked.
            if (CallAgent.getInstance().isDialingAllowed(line) == false){
                if(pendingElement != null)
                    pendingElement.addUriResponse(url, "BusyError", 0);
                return;
            }

            // When call features are disabled the request is answered with code 0 and nothing is
            // dialed.
            CallFeaturesProperty prop = (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");

            if(!prop.getValue()){
                if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.NOTICE)) {
                    cip.logger.TraceDefaults.traceInterface.notice
                        (getClass().getName(), "XsiModel::uriFired", "CallFeatures disabled (" + url + "). Either speaker or headset could be disabled.");
                }
                if(pendingElement != null)
                    pendingElement.addUriResponse(url, "CallFeatures disabled", 0);
            } else {
                // Builds the dialer from the line's directory number, the target and the line, and
                // uses event type 4, unlike the 0 used for "Dial:".
                DialerFeature dialerFeature = new DialerFeature(DialerFeature.instanceToDn(line), target, line);
                featureInvoked(dialerFeature, 4);
            }
        }  else if(url.startsWith("EditDial:")){
            // Example: "EditDial:1234" gives the edit sequence "1234".
            String editDialSequence = url.substring("EditDial:".length());
            EditDialFeature editDialFeature = new EditDialFeature(editDialSequence);
            featureInvoked(editDialFeature, 0);
        } else if(url.startsWith("SoftKey:")) {
            // Soft key URIs go back to the response, which owns the soft key definitions.
            currentXsiResponse.processSoftkeyUri(url);
        }
    }

    /**
     * Prompt shown at initialize; empty here and overridable.
     */
    protected String    getDefaultPrompt() {
        return "";
    }

    /**
     * When an input item is selected, every "<<" key (label "<<" or soft key URL "SoftKey:<<") is
     * enabled only if the item's text is non-empty: "" disables it and "a" enables it. The array
     * is changed in place and is installed whether or not an input item is selected.
     */
    protected void setXsiDynamicFeatures (Feature [] features) {
        Object selectedEntry = getSelectedEntry();

        if (selectedEntry != null && selectedEntry instanceof InputItemModel) { 
            InputItemModel inputItem = (InputItemModel) selectedEntry;
            if (inputItem != null) {
                boolean enabled = !inputItem.getDataString().equals("");
                for (int i = 0; i < features.length; i++) {
                    if (features[i] != null) {
                        if (features[i].getLabel().equals("<<")) {
                            features[i].setEnabled(enabled);
                        } else {
                            Object featureData = features[i].getData();
                            if (featureData != null) {
                                if (featureData instanceof XmlSoftKeyElement) {
                                    String softkeyString = ((XmlSoftKeyElement) featureData).getUrl();
                                    if ("SoftKey:<<".equals(softkeyString)) {
                                        features[i].setEnabled(enabled);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        setDynamicFeatures(features);
    }

    /**
     * Entering input mode applies the "<<" rule to the current text. Leaving input mode changes
     * nothing.
     */
    public void onInputStateChanged(boolean inputMode) {
            if (inputMode == true) {
                Object selectedEntry = getSelectedEntry();
    
                if (selectedEntry != null && selectedEntry instanceof InputItemModel) { 
                    InputItemModel inputItem = (InputItemModel) selectedEntry;
                    inputTextChanged(inputItem.getDataString());
                }
            }
        }

    /**
     * Runs only for input responses. It applies the same "<<" rule as setXsiDynamicFeatures to the
     * installed dynamic features, based on newText, and then writes them back.
     */
    public void inputTextChanged (String newText) {
        if (currentXsiResponse instanceof XsiInputResponse) {
            boolean enabled = !newText.equals("");
            Feature[] features = getDynamicFeatures();
            
            for (int idx = 0; idx < features.length; idx++) {
                if (features[idx] != null) {
                    if (features[idx].getLabel().equals("<<")) {
                        features[idx].setEnabled(enabled);
                    } else {
                        Object featureData = features[idx].getData();
                        if (featureData != null) {
                            if (featureData instanceof XmlSoftKeyElement) {
                                String softkeyString = ((XmlSoftKeyElement) featureData).getUrl();
                                if ("SoftKey:<<".equals(softkeyString)) {
                                    features[idx].setEnabled(enabled);
                                }
                            }

                        }
                    }
                }
            }

            setDynamicFeatures(features);
        }
        return;
    }

    /**
     * Does nothing for an empty list or no selection (-1). Otherwise, if the selected item is an
     * input item, the application's shared input proxy starts editing it with this model as the
     * watcher.
     */
    public void requestEditForSelectedListItem () {
        int selectedIndex = -1;

        selectedIndex = getSelectedIndex();

        if (getList().get().size() == 0 || (selectedIndex == -1 )) {
            return;
        }
        Object listItem = getListItem(selectedIndex);

        if (listItem != null && listItem instanceof InputItemModel) {
            SLInputProxy inputProxy = SLInputProxy.getInstance(getApplicationProxy().getAppName());
            inputProxy.enterInputMode((InputItemModel) listItem, this, getApplicationProxy());
        }
     }

    /**
     * Editing stops only when the disposed response is an input response and this model is the
     * input proxy's current watcher, so another model's edit session is left alone.
     */
    public void notifyResponseDispose(XsiResponse disposedResponse) {
        SLInputProxy inputProxy = SLInputProxy.getInstance(getApplicationProxy().getAppName());
        if (disposedResponse instanceof XsiInputResponse) {
            if (inputProxy.isEditing() && inputProxy.getInputWatcher() == this) {
                inputProxy.stopInput(true);
            }
        }
    }

    /**
     * Directory responses also drop their BLF subscriptions while paused; addSubscriptions in
     * resumeMe restores them.
     */
    public void pauseMe() {
        super.pauseMe();
        if (currentXsiResponse != null) {
            currentXsiResponse.pauseMe();
            if(currentXsiResponse instanceof XsiDirectoryResponse) {
                blfSubscribeProxy.removeSubscriptions(false);
            }
        }
    }

    /**
     * The response is resumed only when this model has no children. Directory responses then
     * re-subscribe around the visible window.
     */
    public void resumeMe() {
        super.resumeMe();
        if (currentXsiResponse != null && !(hasChildren())) {
            currentXsiResponse.resumeMe();
            if(currentXsiResponse instanceof XsiDirectoryResponse) {
                addSubscriptions();
            }
        }
    }

    /**
     * retainFocus returns false and allowReplacement returns true; ComponentProxy passes both to
     * the response.
     */
    protected boolean retainFocus() {
        return false;
    }

    protected boolean allowReplacement() {
        return true;
    }

    /**
     * The coordinator is null after dispose, so interaction is then ignored.
     */
    public void userInteraction() {
        if (coordinator != null)
            coordinator.userInteraction();
    }

    public void onExternalAppEventHandler(int eventType) {
        if (currentXsiResponse != null) {
            currentXsiResponse.onExternalAppEventHandler(eventType);
        }
    }

    /**
     * Returns true only for an adapter response whose display object exists and has an app id
     * equal to externalAppId.
     */
    public boolean compareExternalAppId (String externalAppId) {
        if (currentXsiResponse instanceof XsiResponseAdapter) {
            XsiResponseAdapter xsres = (XsiResponseAdapter) currentXsiResponse;
            if(xsres.xsiDispObject != null && xsres.xsiDispObject.getAppId().equals(externalAppId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the response is not an adapter or has no display object.
     */
    public final String getExternalAppId ( ) {	
        if (currentXsiResponse instanceof XsiResponseAdapter) {
            XsiResponseAdapter xsres = (XsiResponseAdapter) currentXsiResponse;
            if (xsres.xsiDispObject != null)
                return xsres.xsiDispObject.getAppId( );			
        }
        return "";
    }

    public void setChildExternalAppId(String id) {
        childExternalAppId = id;
    }

    public final String getChildExternalAppId() {
        return childExternalAppId;
    }

    /**
     * One-shot check. The first call for a display object that has not gained focus sets the flag
     * and returns true; later calls return false, so the coordinator's activatedHandler runs once
     * per display object.
     */
    public final boolean needToActivate ( ) {	
        if (currentXsiResponse != null && currentXsiResponse.xsiDispObject != null) {
            if (!currentXsiResponse.xsiDispObject.getAppFocusGained()) {
                currentXsiResponse.xsiDispObject.setAppFocusGained(true);
                return true;
            }				
        }
        return false;
    }

    /**
     * The response sees the key first. If it does not consume the key, the view handles it with
     * mode 2, unless this model is the watcher of an active edit session. processKeyUpEvent
     * follows the same rule with mode 4.
     */
    protected void processKeyDownEvent(KeypadKey keypadKey) {
        boolean processed = false;

        if (currentXsiResponse != null && currentXsiResponse.xsiDispObject != null) {
            processed = currentXsiResponse.processKeyDownEvent(keypadKey);
        }
        SLInputProxy inputProxy = SLInputProxy.getInstance(getApplicationProxy().getAppName());
        if (processed == false && (!(inputProxy.isEditing() && inputProxy.getInputWatcher() == this))) {
            super.processKeyByView(keypadKey, 2);
        }
    }

    protected void processKeyUpEvent(KeypadKey keypadKey) {
        boolean processed = false;

        if (currentXsiResponse != null && currentXsiResponse.xsiDispObject != null) {
            processed = currentXsiResponse.processKeyUpEvent(keypadKey);
        }
        SLInputProxy inputProxy = SLInputProxy.getInstance(getApplicationProxy().getAppName());
        if (processed == false && (!(inputProxy.isEditing() && inputProxy.getInputWatcher() == this))) {
            super.processKeyByView(keypadKey, 4);
        }
    }

    /**
     * Maps each of four call history application URIs to its call log property and clears it. Any
     * other URI is only logged at WARN, and a PropertyException is only traced at DEBUG.
     */
    protected void clearCallHistory(String calllogAppURI) {
        try {
            if (calllogAppURI.equals("Application:Cisco/MissedCalls")) {
                CallHistoryProperty calllog = (CallHistoryProperty) SystemManager.getPropertyManager().getProperty("device.calls.missed");

                calllog.clear();
            } else if (calllogAppURI.equals("Application:Cisco/PlacedCalls")) {
                CallHistoryProperty calllog = (CallHistoryProperty) SystemManager.getPropertyManager().getProperty("device.calls.placed");

                calllog.clear();
            } else if (calllogAppURI.equals("Application:Cisco/ReceivedCalls")) {
                CallHistoryProperty calllog = (CallHistoryProperty) SystemManager.getPropertyManager().getProperty("device.calls.received");

                calllog.clear();
            } else if (calllogAppURI.equals("Application:Cisco/IntercomCalls")) {
                CallHistoryProperty calllog = (CallHistoryProperty) SystemManager.getPropertyManager().getProperty("device.calls.intercom");

                calllog.clear();
            } else if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.WARN)) {
                cip.logger.TraceDefaults.traceInterface.warn
                    (getClass().getName(), "XsiModel::clearCallHistory", "Cannot Clear CallHistory for Name:" + calllogAppURI + ")\n");
            }
        } catch (PropertyException pe) {
            if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.DEBUG)) {
                cip.logger.TraceDefaults.traceInterface.printStackTrace(pe);
            }
        }
    }

    /**
     * True for the missed, received and placed call URIs. The intercom URI counts only when the
     * device lines support intercom. Any other string is false.
     */
    protected boolean isCallHistoryItem(String uriString) {
        if(uriString.startsWith("Application:")) {
            if(uriString.equals("Application:Cisco/MissedCalls") ||
               uriString.equals("Application:Cisco/ReceivedCalls") ||
               uriString.equals("Application:Cisco/PlacedCalls") ||
               (uriString.equals("Application:Cisco/IntercomCalls") && DeviceLines.supportsIntercom()))
                return true;
        }
        return false;
    }

    /**
     * Empty hooks that subclasses can override.
     */
    protected void setClearSoftKey() {
    }

    protected void resetClearSoftKey() {
    }

    protected void preSetList(List theList) {
    }

    /**
     * Pushed documents re-activate the current response with the new content; nothing happens
     * after dispose.
     */
    public void xmlPushed(XmlDocument xmlDoc) {
        if(currentXsiResponse != null) {
            currentXsiResponse.activate(xmlDoc);
        }
    }

    /**
     * For non-menu responses this looks for an Update soft key: either soft key URL data whose
     * text after "SoftKey:" is "Update", or data equal to Features.UPDATE. If one is found, a
     * fresh UPDATE application feature is invoked with event type 0; otherwise nothing happens.
     */
    public void performDefaultAction() {
        if(!(currentXsiResponse instanceof MenuIF)) {
            Feature[] dynFeatures = getDynamicFeatures();
            int updateIndex = -1;
            String oldValue = "";
            for(int i=0; i<dynFeatures.length; i++) {
                Feature feature = dynFeatures[i];
                if(feature != null) {
                    if(feature.getData() instanceof XmlSoftKeyElement) {
                        Object xmlDataObj = feature.getData();
                        String url = ((XmlSoftKeyElement) xmlDataObj).getUrl();
                        if(url.startsWith("SoftKey:")) {
                            int indexStart = "SoftKey:".length();
                            String softKeyLabel = url.substring(indexStart, url.length());
                            if(softKeyLabel.equals("Update")) {
                                updateIndex = i;
                                break;
                            }
                        }
                    } else if (feature.getData() == Features.UPDATE) {
                            updateIndex = i;
                            break;
                        }
                }
            }
            if(updateIndex != -1)
                currentXsiResponse.featureInvoked(Features.createApplicationFeature
                    (Features.UPDATE), 0);
            return;
        }

        // For menu responses nothing happens on an empty list or no selection. An input item
        // starts editing, and then the menu is activated at the selected index whatever the item
        // type.
        int selectedIndex = -1;

        selectedIndex = getSelectedIndex();

        if (getList().get().size() == 0 || (selectedIndex == -1 ))
            return;

        Object listItem = getListItem(selectedIndex);

        if (listItem != null && listItem instanceof InputItemModel) {
            SLInputProxy inputProxy = SLInputProxy.getInstance(getApplicationProxy().getAppName());
            inputProxy.enterInputMode((InputItemModel) listItem, this, getApplicationProxy());
        }
        ((MenuIF)currentXsiResponse).activate(selectedIndex);
    }

    public List getListItems() {
        /* 
         * If our component model has list then return that else return
         * what is in our response. This is done as in some cases we need the list items
         * from our model so that the related features get enabled even when they
         * are not populated
         */
        if(theList != null && theList.get() != null && theList.get().size() > 0)
            return theList.get();
        else if(currentXsiResponse != null)
            return currentXsiResponse.getModeInfoItemsList();

        return null;
    }

    ///////////////
    //BLF List Code
    ///////////////
    protected BLFSubscribeProxy blfSubscribeProxy;

    /**
     * Starts as the NULL_TIMER sentinel, meaning no timer has been created. startUpdateListTimer
     * creates a real timer on first use, and dispose sets this to null.
     */
    protected Timer updateListTimer = Timer.NULL_TIMER;
    /**
     * Subscription that delivers timer events to theTimerListener; unsubscribed in dispose.
     */
    protected ITimerListener.Proxy timerProxy;

    /**
     * Only the timer named UPDATE_BLF_LIST_TIMER refreshes items; any other timer name is ignored.
     * The lock is the listener object itself.
     */
    private ITimerListener theTimerListener = 
        new ITimerListener() {
            public void timerFired (Timer timer) {
                synchronized (this) {
                    if (timer.timerName.equals(UPDATE_BLF_LIST_TIMER))
                        updateItems();
                }
            }

            public void timerCanceled (Timer timer) { }
        };

    public static final int FIELD_IMAGE_DATA = 11;

    protected static final String UPDATE_BLF_LIST_TIMER = "timer_update_blf_list";
    /**
     * The timer interval and the first repeat count. ITEM_DISPLAY_BUFFER serves both as the
     * assumed number of visible rows and as the margin kept on each side.
     */
    protected static final int UPDATE_LIST_TIMER_INTEVAL = 400;
    protected static final int UPDATE_LIST_TIMER_REPEAT_COUNT = 2;
    protected static final int ITEM_DISPLAY_BUFFER = 4;

    /**
     * Takes a window of up to four rows from the first visible index (0 if unknown), widens it by
     * four on each side and clamps it. Example with 20 items and first visible 6: last visible 9,
     * start 2, end 14 (exclusive). With 5 items and first visible 0: last 4, start 0 clamped from
     * -4, end 5 clamped from 9.
     */
    private void updateItems() {	
        if(getView() == null)
            return;

        int firstVisibleIndex = -1;

        firstVisibleIndex  = getFirstVisibleIndex();

        if(firstVisibleIndex == -1)
            firstVisibleIndex = 0;

        int firstVisileItem = firstVisibleIndex;
        int lastVisibleItem = -1;

        if(getSize() < (firstVisileItem + ITEM_DISPLAY_BUFFER))
            lastVisibleItem = getSize() - 1;
        else
            lastVisibleItem = firstVisileItem + ITEM_DISPLAY_BUFFER - 1;

        int startIndex = firstVisibleIndex - ITEM_DISPLAY_BUFFER;
        int endIndex = lastVisibleItem + ITEM_DISPLAY_BUFFER + 1;

        if(startIndex < 0)
            startIndex = 0;
        if(endIndex > getSize())
            endIndex = getSize();

        updateListItems(startIndex, endIndex);
    }

    /**
     * Only directory responses are refreshed. While the list timer is running the call returns at
     * once, and the timer's own firings call updateItems.
     */
    public void updateList() {		
        if ((currentXsiResponse == null) || 
            !(currentXsiResponse instanceof XsiDirectoryResponse))
            return;

        if (updateListTimer == null || !updateListTimer.getIsRunning())
            updateItems();
        else {
            return;
        }
    }

    /**
     * Every list item is cast to a BLF item and given the flag. Then the window is subscribed when
     * enabling, or all subscriptions are removed with true when disabling.
     */
    public void enableBlf (boolean enabled) {
        if(currentXsiResponse == null)
            return;
        else if(currentXsiResponse instanceof XsiDirectoryResponse) {
            for(int i=0; i<getSize(); i++) {
                BLFListItemModel listItem = (BLFListItemModel) getListItem(i);
                listItem.setBlfEnabled(enabled);
            }
            if(enabled == true)
                addSubscriptions();
            else
                blfSubscribeProxy.removeSubscriptions(true);
        }
    }

    /**
     * Needs a BLF proxy with BLF enabled and a non-empty list. Example with 20 items and first
     * visible 6: rows 2 to 13 are subscribed, and rows 0 to 1 and 14 to 19 are unsubscribed. A
     * RuntimeException from subscribeItem stops further subscribing, but the unsubscribe loops
     * still run.
     */
    private void addSubscriptions() {
        if ((blfSubscribeProxy == null) || 
            (blfSubscribeProxy.isBlfEnabled() == false)) {
            return;
        }

        if (getSize() == 0)
            return;

        int firstVisibleIndex;

        // Starts or rearms the refresh timer before subscribing.
        startUpdateListTimer();

        int lastVisibleItem = -1;
        int firstVisileItem = -1;

        if ((firstVisibleIndex = getFirstVisibleIndex()) == -1 )
            firstVisibleIndex = 0;

        firstVisileItem = firstVisibleIndex;

        if(getSize() < (firstVisileItem + ITEM_DISPLAY_BUFFER))
            lastVisibleItem = getSize() - 1;
        else
            lastVisibleItem = firstVisileItem + ITEM_DISPLAY_BUFFER - 1;

        for(int i=(firstVisibleIndex - ITEM_DISPLAY_BUFFER); (i <= (lastVisibleItem + ITEM_DISPLAY_BUFFER)) && (i < getSize()); i++) {
            if(i >= 0) {
                BLFListItemModel listItem = (BLFListItemModel) getListItem(i);
                try {
                    blfSubscribeProxy.subscribeItem(listItem);
                } catch(RuntimeException e) {	
                    if(cip.logger.TraceDefaults.checkLevel(cip.logger.Level.ERROR)) {
                        cip.logger.TraceDefaults.traceInterface.error
                            (getClass().getName(), "?", "addSubscriptions    transaction Id unavailable");
                    }
                    break;
                }
            }
        }

        for(int i=0; i < (firstVisibleIndex - ITEM_DISPLAY_BUFFER); i++) {
            BLFListItemModel listItem = (BLFListItemModel) getListItem(i);
            blfSubscribeProxy.unsubscribeItem(listItem);
        }

        for(int i=(lastVisibleItem + ITEM_DISPLAY_BUFFER + 1); i<getSize(); i++) {
            BLFListItemModel listItem = (BLFListItemModel) getListItem(i);
            blfSubscribeProxy.unsubscribeItem(listItem);
        }
    }

    /**
     * The first call, or a call after dispose nulled the timer, creates a timer on timerProxy with
     * repeat count 2. Later calls refresh the items at once and rearm the existing timer with a
     * count of 1.
     */
    private void startUpdateListTimer () {
        if (updateListTimer != null && updateListTimer != Timer.NULL_TIMER) {
            updateItems();
            updateListTimer.setInterval(UPDATE_LIST_TIMER_INTEVAL, 1);
        } else
            updateListTimer = new Timer (timerProxy, UPDATE_LIST_TIMER_INTEVAL, UPDATE_LIST_TIMER_REPEAT_COUNT, UPDATE_BLF_LIST_TIMER);
    }

	/**
	 * The handle given to the response in initialize, exposing only chosen model operations.
	 * Feature and prompt updates are filtered through the policy hooks. The notification methods
	 * only set the prompt text and ignore period and duration, and the sendEvent variants do
	 * nothing.
	 */
	final class ComponentProxy {
    	SLTaskModel.ApplicationProxy getApplicationProxy () { return XsiModel.this.getApplicationProxy(); }
		void			setData(Object data) { XsiModel.this.setData(data); }
		InterfaceProxy  subscribe(MessageFamily messageFamily, MessageSink messageSink) { return XsiModel.this.getApplicationProxy().subscribe(messageFamily, messageSink); }
		void            unsubscribe(InterfaceProxy interfaceProxy) { getApplicationProxy().unsubscribe(interfaceProxy); }
		void 			startNotificationNoTimeout(String text, int period) { setPrompt(text); }
		void 			startNotification(String text, int period, int duration) { setPrompt(text); }
		void 			startNotification(String text, int period, int duration, int duration2) { setPrompt(text);	}
		void 			startNotificationNoTimeout(String text, int period, int duration) { setPrompt(text); }
		void 			stopNotification(int duration) { setPrompt(""); }
		/**
		 * Dropped entirely when allowNewFeatures returns false; otherwise the "<<" enable rule is
		 * applied.
		 */
		void 			setDynamicFeatures(Feature [] features) {
							if(allowNewFeatures()) setXsiDynamicFeatures(features);
						}
		Feature[]		getDynamicFeatures() { return XsiModel.this.getDynamicFeatures(); }
		void			setAlternateFeatures(Feature[] features) { XsiModel.this.setAlternateFeatures(features); }
		void	 		setSelectedIndex(int theIndex) {XsiModel.this.setSelectedIndex(theIndex);}
		int  			getSelectedIndex() { return XsiModel.this.getSelectedIndex(); }
		void 			clearAlternateFeatures() { XsiModel.this.clearAlternateFeatures(); }
		/**
		 * Dropped when allowNewStatus returns false. setStatus below bypasses this check.
		 */
		void			setPrompt(String prompt) {
							if(allowNewStatus())
								XsiModel.this.setPrompt(prompt, true);
						}
		void			setLockState(boolean securityMode) { XsiModel.this.setLockState(securityMode); }
		void			setTitle(String  title) { XsiModel.this.setTitle(title, true); }
		void			sendUpdateEvent() { XsiModel.this.notifyUpdateToView(); }
		void			addChildren(SLComponentModel [] childList) { XsiModel.this.addChildren(childList); }
		/**
		 * The coordinator's child tracking is raised together with the model's child list;
		 * childRemoved lowers it.
		 */
		void			addChild(SLComponentModel child) {
                            XsiModel.this.addChild(child);
                            XsiModel.this.coordinator.addChild();
						}
		void			sendRemoveMeEvent() { XsiModel.this.removeMe(); }
		void			sendEvent(String event) { }   
		void			sendEvent(String event, Object value) { }
		void			sendParentEvent(String event, Object value) { } 
		void 			sendParentEvent(String event) {	}
		String 			getLabel() { return XsiModel.this.getLabel(); }
		ListItemModel 	getSelectedEntry() { return (ListItemModel) XsiModel.this.getSelectedEntry(); }
		ListItemModel 	getListItem(int index) { return XsiModel.this.getListItem(index);}
		void 			updateListItem(int selIndex) { XsiModel.this.updateListItem(selIndex); }
		String 			getHighlitedName() { return ""; }
		void 			setList(cip.util.List list, boolean formatted) { XsiModel.this.setList(list, formatted); }
		ListValue 		getList() { return XsiModel.this.getList(); }
		void 			clearList() { XsiModel.this.removeAllElements(); }
		Object		 	getMenuObject(String name) { return XsiModel.this.getListItem(name); }
		ListItemModel	getMenuItem(String name) { return XsiModel.this.getMenuItem(name); }

		XsiResponse		getCurrentXsiResponse()
		{
			return currentXsiResponse;
		}

		boolean			retainFocus() { return XsiModel.this.retainFocus(); }
		boolean			allowReplacement() { return XsiModel.this.allowReplacement(); }
		void			uriFired(String url, PendingElement pendingElement) {
							XsiModel.this.uriFired(url, pendingElement);
						}

		/**
		 * Expects the view's full display to be an XsiFullDisplay and disposes it immediately with
		 * direct closing set.
		 */
		private void			closeOldDisplayDirectly() {
							XsiFullDisplay fullDisplay = (XsiFullDisplay) getView().getFullDisplay();
							fullDisplay.setCloseDirectly("true");
							fullDisplay.dispose(true);
							fullDisplay = null;
						}

		/**
		 * When a response replaces one of a different response type, the old display is closed, a
		 * new one is built for the new response, and the lock state is applied again. The same
		 * type keeps the existing display. With no previous response the new one is simply stored.
		 */
		void			setCurrentXsiResponse(XsiResponse curRes) {
							if (currentXsiResponse != null) {
								if (currentXsiResponse.getResponseType() !=
										curRes.getResponseType()) {
	
									closeOldDisplayDirectly();
									SLFullDisplay newDisplay =
										FullDisplayFactory.createFullDisplay(
												curRes, XsiModel.this, getApplicationProxy());
	
									getView().setFullDisplay(newDisplay);
									setLockState(lockProperty.getValue());
								}
							}
							currentXsiResponse = curRes;
						}

		boolean			isOpened() { return XsiModel.this.opened; }
		boolean			displayErrors() { return XsiModel.this.displayErrors(); }
		boolean			isValidResponseType(int responseType) { return XsiModel.this.isValidResponseType(responseType); }
		boolean			allowExpiration() { return XsiModel.this.allowExpiration(); }
		void			openChild (String name) { XsiModel.this.openChild(name); }
		void			openMe() { XsiModel.this.openMe(); }
		void			deferFeature(Feature feature, int eventType) { XsiModel.this.deferFeature(feature, eventType); }
		void			backspace() { XsiModel.this.backspace(); }
		void			onProcessResponse() { XsiModel.this.onProcessResponse(); }
		Feature			getFeature() { return null; }
		String			getName() { return XsiModel.this.getName(); }

        /**
         * The coordinator handlers below are skipped once the response has been disposed.
         */
        public void deactivatedHandler() {
            if(currentXsiResponse != null)
                coordinator.deactivatedHandler(XsiModel.this);
        }

        /**
         * Uses the same one-shot needToActivate check as activated, so the coordinator hears about
         * focus once per display object.
         */
        public void activatedHandler() {
            if(currentXsiResponse != null)
                if(needToActivate())
                    coordinator.activatedHandler(XsiModel.this);
        }

        public void oldReplacementHandler() {
            if(currentXsiResponse != null)
                coordinator.oldReplacementHandler(XsiModel.this);
        }

        public void newReplacementHandler() {
            if(currentXsiResponse != null)
                coordinator.newReplacementHandler(XsiModel.this);
        }

        public void startKeyEvents() {
            XsiModel.this.startKeyEvents();
        }

        public void stopKeyEvents() {
            XsiModel.this.stopKeyEvents();
        }

        /**
         * Sets the prompt directly, without the allowNewStatus check used by setPrompt.
         */
        void setStatus(String status) {
            XsiModel.this.setPrompt(status);
        }

        void startThrobber() {
            XsiModel.this.startThrobber();
        }

        void stopThrobber() {
            XsiModel.this.stopThrobber();
        }

        public void notifyUpdateToView(int eventType) {
            XsiModel.this.notifyUpdateToView(eventType);
        }

        /**
         * Appends to the model's list directly, without formatting or notifying the view.
         */
        void add(Object item) {
			XsiModel.this.getList().addLast(item);
		}

        void setImages(Vector images ) {
            XsiModel.this.setImages(images );
        }

        void notifyResponseDispose(XsiResponse disposedResponse) {
            XsiModel.this.notifyResponseDispose(disposedResponse);
        }

        void requestEditForSelectedListItem() {
            XsiModel.this.requestEditForSelectedListItem();
        }
    }
}
