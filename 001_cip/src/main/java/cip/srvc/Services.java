package cip.srvc;

import cip.app.AppDataRepository;
import cip.app.ApplicationDataIF;
import cip.app.ApplicationEnvironment;
import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.SLApplicationFeature;
import cip.app.SLApplicationManager;
import cip.app.XsiAppData;
import cip.callagent.CallAgent;
import cip.callagent.CallControlState;
import cip.callagent.CallFeaturesProperty;
import cip.callagent.CallInfo;
import cip.callagent.ICti;
import cip.callagent.ICtiListener;
import cip.callui.CallUi;
import cip.comp.ComponentFeature;
import cip.comp.EditDialModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.go4.OverviewModel;
import cip.go4.OverviewView;
import cip.http.IHttp;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyException;
import cip.props.StringProperty;
import cip.push.IUriListener;
import cip.push.IXmlListener;
import cip.push.PendingElement;
import cip.push.UriRegistry;
import cip.push.UriRegistryEntry;
import cip.push.XmlRegistryEntry;
import cip.sys.ITimerListener;
import cip.sys.SystemManager;
import cip.sys.Timer;
import cip.xml.XmlDeviceCapsResponseObject;
import cip.xml.XmlDocument;
import cip.xml.XmlErrorObject;
import cip.xml.XmlGetDeviceCapsObject;
import cip.xsi.XmlDisplayableObject;
import cip.xsi.XsiApplication;

public final class Services extends XsiApplication implements IUriListener,
		IXmlListener, IPropertyListener, ICtiListener {

	public static final int XSI_DISPLAY_WIDTH = 498;
	public static final int XSI_DISPLAY_HEIGHT = 289;
	public static final int DISPLAY_COLOR_DEPTH = 24;
	public static final boolean DISPLAY_IS_COLOR = true;

	private SLApplicationFeature feature = new SLApplicationFeature(
			PhraseTags.getPhraseText(3313), 2,
			true, 0, null, 0);
	protected CallFeaturesProperty callFeaturesEnabled;
	private boolean isIdle;
	private IdleUrl idleUrl;
	private IUriListener.Proxy uriProxy;
	private IXmlListener.Proxy xmlProxy;
	private ICtiListener.Proxy ctiEventProxy;
	private ICti ctiService;
	private String dialUriString;
	private String uriString;
	private ITimerListener.Proxy timerProxy;
	private Timer retryTimer;
	private String retryUri;

	// URI prefixes handled by this application
	private UriRegistryEntry httpsUri;
	private UriRegistryEntry httpUri;
	private UriRegistryEntry editDialUri;
	private UriRegistryEntry midletSuiteUri;
	private UriRegistryEntry midletUri;
	private UriRegistryEntry dialUri;
	private UriRegistryEntry dialLineUri;
	private UriRegistryEntry sendDigitsUri;
	private UriRegistryEntry softKeyUriGrp;
	private static XmlRegistryEntry xmlObjects[];

	private static final int RETRY_TIMER_INTERVAL = 500;
	public static final String FROM_LAUNCHMENU_PARAM = "from=#LAUNCHMENU#";
	private ITimerListener timerListener = new ITimerListener() {

		public void timerFired(Timer timer) {

			if (!"".equals(retryUri)) {
				// Runs the IPMA URI that was refused while a request was pending. It is cleared
				// afterwards so that a later firing does not send it again.
				UriRegistry.executeUri(retryUri);
				retryUri = null;
			}
		}

		public void timerCanceled(Timer timer) {
		}
	};

	protected boolean onPreload() {
		// Create the blf enabled property and set it to false by default
		if (!SystemManager.getPropertyManager().propertyExists(
				"device.config.blfenabled")) {
			SystemManager.getPropertyManager().addProperty(
					new BooleanProperty(false),
					"device.config.blfenabled", true);
		}
		
		
		// Create the blf supported property from the icon support capability
		if (!SystemManager.getPropertyManager().propertyExists(
				"device.config.blfsupported")) {
			SystemManager.getPropertyManager().addProperty(
					new BooleanProperty(
							XsiCapabilities.supportsIcons()),
							"device.config.blfsupported");

		}
		// Create the https feature lock
		if(!SystemManager.getPropertyManager().propertyExists("device.settings.https.httpslock"))
			SystemManager.getPropertyManager().addProperty(new BooleanProperty(false), "device.settings.https.httpslock",new Boolean(false));
		
		ApplicationDataIF appData = new XsiAppData(PhraseTags
				.getPhraseText(3313), "Cisco",
				AppDataRepository.genericIcon, getApplicationId(), null);
		appData.setContext(1);
		setAppData(appData);
		setExternalAppId("");
		return super.onPreload();
	}

	// when creating the task container, we give the app to which we belong
	protected boolean myAppLoad() {
		theTaskContainer = new XsiOverviewModel(this,null);
		overviewView = new OverviewView((OverviewModel) theTaskContainer,
				new SLFullDisplay(""));
		overviewModel = (XsiOverviewModel) theTaskContainer;
		theTaskContainer.initialize();

		xmlProxy = (IXmlListener.Proxy) getQueueManager().createProxy(
				new IXmlListener.Dispatcher(this), IXmlListener.FAMILY);
		setSupportedXml(XsiCapabilities.getSupportedXmlClasses(), xmlProxy);

		// Register to receive call events of the CallAgent.
		ctiEventProxy = (ICtiListener.Proxy) getQueueManager().createProxy(
				new ICtiListener.Dispatcher(this), ICtiListener.FAMILY);
		ctiService = (ICti) SystemManager.getService(ICti.class)
				.getInterface(ICti.class);
		initializeHttpHeaders();

		// We own these uri's (means their prefixes).
		uriProxy = (IUriListener.Proxy) getQueueManager().createProxy(
				new IUriListener.Dispatcher(this), IUriListener.FAMILY);
		httpsUri = new UriRegistryEntry(uriProxy, "https:");
		httpUri = new UriRegistryEntry(uriProxy, "http:");
		editDialUri = new UriRegistryEntry(uriProxy, "EditDial:");
		midletSuiteUri = new UriRegistryEntry(uriProxy, "midletsuite:");
		midletUri = new UriRegistryEntry(uriProxy, "midlet:");
		dialUri = new UriRegistryEntry(uriProxy, "Dial:");
		dialLineUri = new UriRegistryEntry(uriProxy, "DialLine:");
		sendDigitsUri = new UriRegistryEntry(uriProxy, "SendDigits:");
		idleUrl = new IdleUrl(this);
		softKeyUriGrp = new UriRegistryEntry(uriProxy, "SoftKey:", false);

		// Create a timer proxy to be called when retrying the URI
		timerProxy = (ITimerListener.Proxy) getQueueManager().createProxy(
				new ITimerListener.Dispatcher(timerListener),
				ITimerListener.FAMILY);
		retryTimer = new Timer(timerProxy, "UriRetryTimer");
		SystemManager.getPropertyManager().addListener(this,
				"device.config.io.dscp.services");

		// Get the property object for callfeaturesenabled
		callFeaturesEnabled = (CallFeaturesProperty) SystemManager
				.getPropertyManager().getProperty(
						"device.callagent.callfeaturesenabled");
		return true;
	}

	/**
	 * Replaces the static array on each call. It holds one entry per class, in the given order,
	 * and all entries share listenerProxy.
	 */
	public static void setSupportedXml(Class xmlClasses[], IXmlListener.Proxy listenerProxy) {
		xmlObjects = new XmlRegistryEntry[xmlClasses.length];

		for (int i = 0; i < xmlClasses.length; i++) {
			xmlObjects[i] = new XmlRegistryEntry(listenerProxy, xmlClasses[i]);
		}

	}

	/**
	 * If the model number property is missing, the model name header is still sent with an empty
	 * value. The display header reads "498,289,24,C" from the constants above, and each header
	 * line ends with CRLF.
	 */
	private void initializeHttpHeaders() {
		String modelName = "";

		// Use property to get the model name
		try {
			modelName = ((StringProperty) SystemManager.getPropertyManager()
					.getProperty("device.settings.modelnumber")).getValue();
		} catch (PropertyException e) {
			if (TraceDefaults.checkLevel(Level.ERROR))
				TraceDefaults.traceInterface.error(getClass().getName(),
						"Services::initializeHttpHeaders",
						"Could not find such property: device.settings.modelnumber");
		}

		StringBuffer headers = new StringBuffer();

		headers.append("x-CiscoIPPhoneModelName: " + modelName + "\r\n");
		headers.append("x-CiscoIPPhoneSDKVersion: 8.5.1\r\n");

		headers.append("x-CiscoIPPhoneDisplay: ");
		headers.append(Integer.toString(XSI_DISPLAY_WIDTH) + ",");
		headers.append(Integer.toString(XSI_DISPLAY_HEIGHT) + ",");
		headers.append(Integer.toString(DISPLAY_COLOR_DEPTH) + ",");
		headers.append(DISPLAY_IS_COLOR ? "C" : "M");
		headers.append("\r\n");


		if (TraceDefaults.checkLevel(Level.INFO))
			TraceDefaults.traceInterface.info(getClass().getName(), "?",
					"Custom HTTP headers: " + headers);

		IHttp httpService = (IHttp) SystemManager.getService(IHttp.class).getInterface(IHttp.class);
		httpService.setCustomHttpHeaders(headers.toString());
		httpService.setAcceptHeader("x-CiscoIPPhone/*, text/*,image/png,*/*");
	}

	protected void myAppUnload() {
		// Required to shut down my applications etc.
		idleUrl.dispose();
		httpUri.dispose();
		httpsUri.dispose();
		editDialUri.dispose();
		midletSuiteUri.dispose();
		midletUri.dispose();
		dialUri.dispose();
		dialLineUri.dispose();
		sendDigitsUri.dispose();
		softKeyUriGrp.dispose();
		for (int i = 0; i < xmlObjects.length; i++)
			xmlObjects[i].dispose();

		// Unregister to receive call events
		SystemManager.getPropertyManager().removeListener(this,
				"device.config.io.dscp.services");
		getQueueManager().removeProxy(ctiEventProxy);
		getQueueManager().removeProxy(xmlProxy);
		getQueueManager().removeProxy(uriProxy);
		ctiService.unregister(ctiEventProxy);
		// The retry timer is cancelled before the proxy it fires through is removed.
		retryTimer.cancel();
		getQueueManager().removeProxy(timerProxy);
		retryTimer = null;

	}

	/**
	 * Matches the servlet path anywhere in the URI, under any scheme. The phone-scheme check below
	 * also requires https.
	 */
	public static boolean isIpmaServiceUri(String uri) {
		return uri.indexOf("/ma/servlet/MAService") != -1;
	}

	private static boolean isIpmaPhoneSchemeUri(String uri) {
		return uri.startsWith("https:")
				&& (uri.indexOf("/ma/servlet/MAService?cmd=doDeterminePhoneScheme") != -1);
	}

	/**
	 * When the application is already active, only a displayable object is pushed into the focus
	 * model, or shown in a new XsiModel when the focus model is none or not an XsiModel; other
	 * data is ignored, but the application is still raised.
	 */
	public void featureInvoked(Feature f, int invoc) {

		if (!isActive()) {
			overviewModel.activateInForeground(true);
			XsiModel comp = new XsiModel(f.getData());
			SLFullDisplay fv = FullDisplayFactory.createFullDisplay(f.getData(), comp,
					overviewModel.getApplicationProxy());
			SLComponentView xv = new SLComponentView(comp, fv);
			// Create XML Application Object
			((OverviewModel) theTaskContainer).setTopComponent(comp);

		} else {
			if ((f.getData() != null)
					&& (f.getData() instanceof XmlDisplayableObject))
				if (theTaskContainer.theFocusModel instanceof XsiModel)
					((XsiModel) theTaskContainer.theFocusModel).xmlPushed((XmlDocument) f
							.getData());
				else {
					XsiModel comp = new XsiModel(f.getData());
					SLComponentView xv = new SLComponentView(comp, FullDisplayFactory.createFullDisplay(
							f.getData(), comp, overviewModel.getApplicationProxy()));
					((OverviewModel) theTaskContainer).setTopComponent(comp);
				}

		}

		if (!isInFocus())
			raise();
	}

	// on initial launch of this service, this is the URI we should process
	protected String getInitUri() {
		return "Init:Services";
	}

	public void uriFired(String uri, PendingElement pendingElement) {
		// Any URI leaves the idle state and closes the idle URL, even one that is refused further
		// down.
		isIdle = false;
		idleUrl.closingIdleUrl();
		DialUri dialUri;
		SendDigitsUri sendDigitsUri;
		boolean ipma = false;
		boolean launchMenu = false;

		// The text after the first colon becomes the initial content of the edit-dial screen, so
		// "EditDial:5551234" gives "5551234". When inactive it becomes the top component; when
		// active it is opened as a child of the focus model.
		if (uri.startsWith("EditDial:")) {
			int idx = uri.indexOf(':');
			String dialString = uri.substring(idx + 1, uri.length());
			if (!isActive()) {
				overviewModel.activateInForeground(true);
				ComponentFeature editDialFeature = new ComponentFeature(PhraseTags
						.getPhraseText(3996), true,
						1, null);
				editDialFeature.setTitle(PhraseTags.getPhraseText(3996));
				EditDialModel comp = new EditDialModel(editDialFeature, dialString, true);
				SLFullDisplay fv = new SLFullDisplay("");
				SLComponentView xv = new SLComponentView(comp, fv);
				// Create XML Application Object
				((OverviewModel) theTaskContainer).setTopComponent(comp);
				((OverviewModel) theTaskContainer).activate();

			} else {
				ComponentFeature editDialFeature = new ComponentFeature(PhraseTags
						.getPhraseText(3996), true,
						1, null);
				editDialFeature.setTitle(PhraseTags.getPhraseText(3996));
				EditDialModel comp = new EditDialModel(editDialFeature, dialString, true);
				SLFullDisplay fv = new SLFullDisplay("");
				SLComponentView xv = new SLComponentView(comp, fv);
				// Create XML Application Object
				theTaskContainer.theFocusModel.addChild(comp);
				theTaskContainer.theFocusModel.openChild(comp.getName());
			}
			raise();
		} else if (uri.startsWith("Dial:")) {
			// this URI is used to call a specific called party
			// URL encoding must do intra-URI escaping. e.g. @ must be replaced
			// with %40, space must be replaced
			// with %20, spaces are not allowed in e.g. #, ^, *, _, -

			dialUri = new DialUri(uri);
			// A parse failure is reported before the call-features check, so an invalid URI is
			// never reported as "CallFeatures disabled".
			if (dialUri.parseUri() == false) {
				if (TraceDefaults.checkLevel(Level.WARN))
					TraceDefaults.traceInterface.warn(getClass().getName(),
							"Services::uriFired",
							"DialURI parse Failed (" + uri + ")");
				pendingElement.addUriResponse(uri, "Invalid URI",
						1);
				return;
			}
			if (callFeaturesEnabled.getValue() == false) {
				// call features are off, e.g. speaker or headset disabled
				if(TraceDefaults.checkLevel(Level.NOTICE))
					TraceDefaults.traceInterface.notice(getClass().getName(),
							"Services::uriFired",
							"CallFeatures disabled (" + uri
							+ "). Either speaker or headset could be disabled.");
				pendingElement.addUriResponse(uri, "CallFeatures disabled",
						0);
				return;
			}
			dialUri(uri,dialUri);
		} else if (uri.startsWith("DialLine:")) {
			// The line number is the text between the first colon and the colon found by searching
			// from one before the last colon. For "DialLine:2:5551234" that is substring(9, 10),
			// giving "2"; for "DialLine:12:555" it is "12". A line part that is not a number
			// is answered as an invalid URI, as is one with no line part.
			int lineIdx;
			try {
				lineIdx = Integer.parseInt(uri.substring(uri.indexOf(':') + 1,
						uri.indexOf(':', uri.lastIndexOf(':') - 1)));
			} catch (RuntimeException e) {
				pendingElement.addUriResponse(uri, "Invalid URI", 1);
				return;
			}
			// if dialing is not allowed on this line, report busy
			if (!CallAgent.getInstance().isDialingAllowed(lineIdx)) {
				pendingElement.addUriResponse(uri, "BusyError",
						0);
				return;
			}
			if (callFeaturesEnabled.getValue() == false) {
				// call features are off, e.g. speaker or headset disabled
                if(TraceDefaults.checkLevel(Level.NOTICE))
                    TraceDefaults.traceInterface.notice(getClass().getName(),
                            "Services::uriFired",
                            "CallFeatures disabled (" + uri
                            + "). Either speaker or headset could be disabled.");
                pendingElement.addUriResponse(uri, "CallFeatures disabled",
                        0);
                return;
			}
			dialLineUri(uri);
		} else if (uri.startsWith("SendDigits:")) {
			// this URI is used to send digits to a particular call
			// URL encoding must do intra-URl escaping. e.g. @ must be replaced
			// with %40, space must be replaced
			// with %20, spaces are not allowed in e.g. #, ^, *, _, -

			sendDigitsUri = new SendDigitsUri(uri);
			if (sendDigitsUri.parseUri() == false) {
				if (TraceDefaults.checkLevel(Level.WARN))
					TraceDefaults.traceInterface.warn(getClass().getName(),
							"Services::uriFired",
							"SendDigitUri parse Failed (" + uri + ")");
				pendingElement.addUriResponse(uri, "Invalid URI",
						1);
				return;
			}
			sendDigitsUri(uri,sendDigitsUri,pendingElement);
			// pendingElement was handed to the CTI service with the digits, so the common Success
			// response below is skipped.
			return;
		} else {
			ApplicationDataIF app;
			if (isIpmaServiceUri(uri)) {
				// A phone-scheme probe is answered with Success without opening anything, and this
				// happens before the URI is marked as IPMA.
				if (isIpmaPhoneSchemeUri(uri)) {
					pendingElement.addUriResponse(uri, "Success",
							0);
					return;
					}
				ipma = true;
				// The marker is looked for after '?' or '&'. The URI is cut at the marker, and
				// everything after it is dropped too: ".../MAService?cmd=x&from=#LAUNCHMENU#"
				// becomes ".../MAService?cmd=x".
				int idx = uri.indexOf("?" + FROM_LAUNCHMENU_PARAM);
				if (idx == -1)
					idx = uri.indexOf("&" + FROM_LAUNCHMENU_PARAM);
				if (idx != -1) {
					launchMenu = true;
					uri = uri.substring(0, idx);
				}
			}

			app = AppDataRepository.getInternalAppFromUrl(uri);
			// IPMA URIs never launch an internal app, even when one matches the URL; they always
			// go down the XsiModel branches below.
			if ((app != null) && (!ipma)) {
				app.launchApp(1);
				
			} else if (ipma && launchMenu) { // ipma, fromLaunchMenu=yes
				/**
				 * User has used launch menu to launch the current ipma service.
				 * Show it in a new XsiModel.
				 */
				retryUri = null;
				// A menu launch replaces any queued retry. This branch is checked before the
				// off-hook and dial-window checks, so it opens even while a dialing session is in
				// progress.
				retryTimer.cancel();
				overviewModel.activateInForeground(true);
				XsiModel comp = new XsiModel(Uri.createUri(uri));
				SLFullDisplay fv = FullDisplayFactory.createFullDisplay(Uri.createUri(uri),
						comp, overviewModel.getApplicationProxy());
				SLComponentView cv = new SLComponentView(comp, fv);
				overviewModel.setTopComponent(comp);
				raise();

			} else if (ipma && (CallAgent.getInstance().getCallsByState(CallControlState.OFFHOOK).length > 0)) {
				/* An IPMA uri has been dialed but there is a dialing session in place so 
				 * IPMA shall not be launched
				 */
				if (TraceDefaults.checkLevel(Level.INFO))
					TraceDefaults.traceInterface.info(getClass().getName(), "?",
							"Services::uriFired--(" + uri + ")"
									+ " -> IGNORING REQUEST. There is a dialing session.");
				pendingElement.addXmlResponse(new XmlErrorObject(6),
						503);
				return;
			} else if (ipma && CallUi.getCallUIModel().isOffHookSwitchToUriDialPending()) {
				/* An IPMA uri has been dialed but there is an onhook dial window so 
				 * IPMA shall not be launched
				 */
				if (TraceDefaults.checkLevel(Level.INFO))
					TraceDefaults.traceInterface.info(getClass().getName(), "?",
							"Services::uriFired--(" + uri + ")"
									+ " -> IGNORING REQUEST. There is a onhook dial window.");
				pendingElement.addXmlResponse(new XmlErrorObject(6),
						503);
				return;
			} else if (!(theTaskContainer.theFocusModel instanceof XsiModel)) {
				/**
				 * No XML page in focus (none, or Edit Dial). Create an XsiModel and pass the uri to it.
				 * Activate now so that navigation can occur.
				 */
				overviewModel.activateInForeground(false);
				XsiModel comp = new XsiModel(Uri.createUri(uri));
				SLFullDisplay fv = FullDisplayFactory.createFullDisplay(Uri.createUri(uri),
						comp, overviewModel.getApplicationProxy());
				SLComponentView cv = new SLComponentView(comp, fv);
				overviewModel.setTopComponent(comp);
				overviewModel.activate();
			} else {
				if (isRequestPending()) {
					// return a uri is pending.
					if (TraceDefaults.checkLevel(Level.INFO))
						TraceDefaults.traceInterface.info(getClass()
								.getName(), "?", "Services::uriFired--(" + uri + ")"
								+ " -> IGNORING REQUEST. There is a pending request");
					// The caller is answered with the error at once, even when a retry is queued
					// below.
					pendingElement.addXmlResponse(new XmlErrorObject(4),
							503);
					
					/**
					 * Retry the IPMA URI after 500 ms unless it is the one
					 * already pending.
					 */
					if (ipma && (!uri.equals(getPendingUri()))) {
						retryUri = uri;
						// The timer is started only when it is idle. A newer IPMA URI overwrites
						// retryUri without restarting the countdown, so the firing runs whichever
						// URI was stored last, 500 ms after the first one.
						if (!retryTimer.getIsRunning())
							retryTimer.setInterval(RETRY_TIMER_INTERVAL, 1);
					}
					return;
				}
				if (ipma) {
					// Cancel the timer as the uri is processed
					retryUri = null;
					retryTimer.cancel();
				}
				processedByFocusComponent(uri,pendingElement);
			}
		}
		// Every branch that did not return ends here. Dial: and DialLine: therefore report Success
		// once the request has been handed to the CTI service, before callStatus reports the
		// outcome.
		pendingElement.addUriResponse(uri, "Success", 0);
	}

	private String getPendingUri() {
		XsiRequestor requestor = getXsiRequestor();

		if (requestor == null) {
			return null;
		}

		Url pendingUrl = requestor.getPendingUrl();
		if (pendingUrl != null) {
			return pendingUrl.getUri();
		}
		return null;
	}

	private XsiRequestor getXsiRequestor() {
		if ((theTaskContainer == null) || (theTaskContainer.theFocusModel == null))
			return null;
		return XsiRequestor.getInstance(getShortName());

	}

	/**
	 * Does nothing when there is no focus model, so no response is added for the URI in that case.
	 */
	private void processedByFocusComponent(String uri, PendingElement pendingElement) {
		if ((theTaskContainer != null) && (theTaskContainer.theFocusModel != null)) {
			XsiModel app = (XsiModel) theTaskContainer.theFocusModel;
			app.uriFired(uri,pendingElement);
			if (!isInFocus())
				raise();
			return;
		}

	}

	private boolean isRequestPending() {
		if ((theTaskContainer == null) || (theTaskContainer.theFocusModel == null))
			return false;

		XsiRequestor requestor = XsiRequestor.getInstance(getShortName());

		/**
		 * No requestor is registered for this application.
		 */
		if (requestor == null) {
			return false;
		}

		return requestor.isRequestPending();
	}

	/**
	 * When soFar is 1 the URI is stored as the idle URL and is not run. Any other nonzero value
	 * runs it only when the phone is idle and answers Busy otherwise. Zero always runs it.
	 */
	public void uriFired(String uri, int soFar, PendingElement pendingElement) {
		if (soFar == 1) {
			idleUrl.pushIdleUrl(uri);
			pendingElement.addUriResponse(uri, "Success", 0);
		} else if ((soFar != 0) && (!idleUrl.isPhoneIdle())) {
			pendingElement.addUriResponse(uri, "Busy", 0);
		} else {
			uriFired(uri,pendingElement);
		}
	}

	/**
	 * Dials the sequence of a Dial: URI through the CTI service.
	 * 
	 * This shall always be called for the external application usage
	 */
	private void dialUri(String uri, DialUri dialUri) {
		uriString = uri;
		dialUriString = dialUri.getDialSequence();
		// The line index chosen by the call UI model is passed as the line to dial with.
		int lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
		// The CTI listener is registered on each dial request rather than at load; myAppUnload
		// unregisters it.
		ctiService.register(ctiEventProxy);
		ctiService.externalAppCall(dialUriString, lineIndex,dialUri.getExternalAppId(),dialUri.getUseExternalAppUI(),dialUri.getAudibleFeedback());
	}

	/**
	 * DialLine: used to dial phone number on a single line The line number
	 * follows the DialLine
	 * 
	 */
	private void dialLineUri(String uri) {
		uriString = uri;
		// the uri string is as 'DialLine:2:number'
		dialUriString = uri.substring(uri.lastIndexOf(':') + 1);
		int dialingLine = Integer.parseInt(uri.substring(uri.indexOf(':') + 1,
				uri.indexOf(':', uri.lastIndexOf(':') - 1)));
		ctiService.register(ctiEventProxy);
		ctiService.callEnblocOnLine(dialingLine, dialUriString);

	}

	/**
	 * SendDigits: used to send digits on a active call
	 * 
	 */
	private void sendDigitsUri(String uri, SendDigitsUri sendDigitsUri, PendingElement pendingElement) {
		uriString = uri;

		ctiService.register(ctiEventProxy);

		ctiService.externalAppSendDigits(sendDigitsUri.getSendDigitsSequence(),
				sendDigitsUri.getExternalAppId(),
				sendDigitsUri.getAudibleFeedback(),uri,pendingElement);
	}

	/**
	 * A displayable object with an application id is handed to the application manager and is not
	 * shown here. Without an id it is shown in an XsiModel: as a new top component when this
	 * application is inactive or the focus model is not an XsiModel, and pushed into the focus
	 * model otherwise.
	 */
	public void xmlPushed(XmlDocument xml,PendingElement pendingElement) {

        if(xml instanceof XmlDisplayableObject){
            String extAppId = ((XmlDisplayableObject) xml).getAppId();
            if(extAppId!=null&&extAppId.length()>0) {
                SLApplicationManager appmgr = (SLApplicationManager)SystemManager.getApplicationManager();
                appmgr.appLaunchRequest(extAppId, 1, xml);
            }else {

                if (!isActive()) {
                    overviewModel.activateInForeground(true);
                    XsiModel comp = new XsiModel(xml);
                    SLFullDisplay fv = FullDisplayFactory.createFullDisplay(xml, comp,
                                                                            overviewModel.getApplicationProxy());
                    SLComponentView xv = new SLComponentView(comp, fv);
                    overviewModel.setTopComponent(comp);
                } else {
                    if (xml instanceof XmlDisplayableObject)
                        if ((theTaskContainer.theFocusModel == null) ||
                            !(theTaskContainer.theFocusModel instanceof XsiModel)) {
                            XsiModel comp = new XsiModel(xml);
                            SLFullDisplay fv = FullDisplayFactory.createFullDisplay(xml, comp,
                                                                                    overviewModel.
                                                                                    getApplicationProxy());
                            SLComponentView xv = new SLComponentView(comp, fv);

                            overviewModel.setTopComponent(comp);
                        } else
                            ((XsiModel) theTaskContainer.theFocusModel).xmlPushed(xml);
                }
                raise();
            }
            // The response is keyed by the class name, because a pushed object has no URI.
            pendingElement.addUriResponse(xml.getClass().toString(), "SUCCESS", 0);
        } else if (xml.getClass() == XmlGetDeviceCapsObject.class){
                pendingElement.addXmlResponse(new XmlDeviceCapsResponseObject());
        }

	}

	/**
	 * Same as idlePush, except that it marks the application as showing the idle URL.
	 */
	void idleUrl(Url url) {
		isIdle = true;
		overviewModel.activateInForeground(true);

		XsiModel comp = new XsiModel(url);
		SLFullDisplay fv = FullDisplayFactory.createFullDisplay(url, comp,
				overviewModel.getApplicationProxy());
		SLComponentView xv = new SLComponentView(comp, fv);
		overviewModel.setTopComponent(comp);
		raise();
	}

	void idlePush(Url url) {
		overviewModel.activateInForeground(true);
		XsiModel comp = new XsiModel(url);
		SLFullDisplay fv = FullDisplayFactory.createFullDisplay(url, comp,
				overviewModel.getApplicationProxy());
		SLComponentView xv = new SLComponentView(comp, fv);
		overviewModel.setTopComponent(comp);
		raise();
	}

	protected void onGotFocus(ApplicationEnvironment env) {
		super.onGotFocus(env);
	}

	/**
	 * A silent loss of focus closes the task container fully; any other loss of focus only pauses
	 * it.
	 */
	protected void onLostFocus(ApplicationEnvironment env, boolean nowSilent) {
		theTaskContainer.disableFeatures();
		if (nowSilent) {
			lowerFully();
			((OverviewModel) theTaskContainer).deactivated();
			overviewView.deactivated();
			setActive(false, closeCause);
			theTaskContainer.closeApp();
		} else {
			theTaskContainer.pauseApp();
		}
	}

	/**
	 * The only property this object listens to is device.config.io.dscp.services, and its integer
	 * value is applied as the HTTP TOS.
	 */
	public void propertyChanged(Property property) {
		IHttp httpService = (IHttp) SystemManager.getService(IHttp.class).getInterface(IHttp.class);
		httpService.changeTOS(((IntegerProperty) property).getValue());
	}

	public void propertyRemoved(Property property) {

	}

	public void propertyAdded(Property property) {
		// A property that appears after load is applied the same way as a change.
		propertyChanged(property);
	}

	protected String getApplicationId() {
		return this.getShortName();
	}

	protected SLApplicationFeature getApplicationFeature() {
		return feature;
	}

	protected Object getDynamicFeatureBundle() {
		return null;
	}

	public int getBundleId() {
		return 0;
	}

	protected void setHelpIds() {

	}

	protected String getResourceName() {
		return null;
	}

	/**
	 * uriString and dialUriString hold values from the most recent Dial:, DialLine: or SendDigits:
	 * request.
	 */
	public void callStatus(CtiResultCodes status, CallInfo callInfo, CallControlState currentState, String CallId) {
		if (status.equals(CtiResultCodes.OK)) {
			// A successful status for these three URI kinds leaves the application as it is; any
			// other URI closes it.
			if (uriString.startsWith("Dial:") || uriString.startsWith("DialLine:")
					|| uriString.startsWith("SendDigits:")) {
				
			} else {
				requestToClose(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);
			}

		} else if (status.equals(CtiResultCodes.BUSY)) {
			// On BUSY, the stored sequence is dialled en bloc on the reported call, but only while
			// this application is inactive and the call is not connected.
			if (!isActive() && (currentState != CallControlState.CONNECTED))
				ctiService.callEnbloc(CallId, dialUriString, ICti.CtiDispatchFeature.CALL_DISPATCH_END);
		} else if (status.equals(CtiResultCodes.ERROR)) {
			
			theTaskContainer.proxy.startNotification(
					PhraseTags.getPhraseText(532), 3000,
					5);

			requestToLoseFocus(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);
		}
		// The sequence is cleared after every status, so only the first status that follows a dial
		// can use it.
		dialUriString = "";
	}

}
