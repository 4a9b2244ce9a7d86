package cip.srvc;

import cip.app.Feature;
import cip.app.KeypadKey;
import cip.callagent.ICti;
import cip.comp.ComponentFeature;
import cip.comp.EditDialModel;
import cip.comp.ListItemModel;
import cip.comp.SLComponentView;
import cip.comp.SLFullDisplay;
import cip.go4.DialerFeature;
import cip.go4.EditDialFeature;
import cip.go4.Features;
import cip.l10n.PhraseTags;
import cip.logger.Level;
import cip.sys.SystemManager;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.xml.XmlDocument;
import cip.xsi.XmlDisplayableObject;
import cip.xsi.XmlSoftKeyElement;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * What an XML service page (XsiModel) shows: an object fetched from a URL or pushed to the phone.
 * This base response fetches; once an object is there, the response of its kind takes its place
 * (XsiResponseAdapter for menus and text, XsiInputResponse, XsiDirectoryResponse) and draws it:
 * title, prompt, rows and softkeys. The URLs shown before are kept, so Exit goes back to the
 * previous object and closes the page at the first one.
 */
public class XsiResponse
{
    public static final int TYPE_NONE = 0;
    public static final int TYPE_ADAPTER = 1;
    public static final int TYPE_INPUT = 2;
    public static final int TYPE_DIRECTORY = 3;
    protected XsiModel.ComponentProxy componentProxy;
    /**
     * The object shown, null while none is.
     */
    protected XmlDisplayableObject xsiDispObject;
    private Uri uri;
    /**
     * The URL of the object shown, null for a pushed object.
     */
    protected Url currentUrl;
    /**
     * The URLs of the objects shown before, the latest last.
     */
    protected Vector history = new Vector();
    private boolean disposed;
    /**
     * The page was opened to show the URI given: the application comes to the front once its
     * object is there.
     */
    private boolean raiseOnArrival;
    /**
     * False until the response first shows or fetches: an object given to a page being opened is
     * drawn by the opening.
     */
    private boolean activatedOnce;

    public XsiResponse()
    {
    }

    public XsiResponse(Uri uri)
    {
        this.uri = uri;
        raiseOnArrival = true;
    }

    void initialize(XsiModel.ComponentProxy componentProxy)
    {
        this.componentProxy = componentProxy;
    }

    public int getResponseType()
    {
        return TYPE_NONE;
    }

    /**
     * Shows the object again; without one, fetches the URI given, or the application's first URI.
     */
    public void activate()
    {
        activatedOnce = true;
        if(xsiDispObject != null)
        {
            render(false);
            return;
        }
        Uri target = uri;
        if(target == null)
        {
            XsiRequestor requestor = XsiRequestor.getInstance(componentProxy.getApplicationProxy().getModuleName());
            if(requestor == null)
                return;
            target = Uri.createUri(requestor.getInitUri());
        }
        if(target instanceof Url)
            request((Url)target);
        else
            componentProxy.setPrompt("No service at " + target.getUri());
    }

    /**
     * Shows a pushed (or given) object.
     */
    public void activate(XmlDocument document)
    {
        if(document instanceof XmlDisplayableObject)
        {
            if(currentUrl != null)
                history.addElement(currentUrl);
            currentUrl = null;
            show((XmlDisplayableObject)document, activatedOnce);
        }
        activatedOnce = true;
    }

    public void activated()
    {
    }

    public void deactivated()
    {
    }

    /**
     * The page shows this response again after a child page closed.
     */
    public void register()
    {
    }

    public void pauseMe()
    {
    }

    public void resumeMe()
    {
    }

    public void dispose()
    {
        disposed = true;
    }

    public void onExternalAppEventHandler(int eventType)
    {
    }

    public boolean processKeyDownEvent(KeypadKey keypadKey)
    {
        return false;
    }

    public boolean processKeyUpEvent(KeypadKey keypadKey)
    {
        return false;
    }

    /**
     * The rows of the object shown, null while none is.
     */
    public List getModeInfoItemsList()
    {
        return null;
    }

    // ---- fetching

    /**
     * Fetches the URL and shows what comes; the object shown now is the one to go back to.
     * pushed: the request came from outside (the page raises the application for it).
     */
    public void makeHttpRequest(String url, boolean pushed)
    {
        if(currentUrl != null)
            history.addElement(currentUrl);
        request(new Url(url));
    }

    protected void request(Url url)
    {
        XsiRequestor requestor = XsiRequestor.getInstance(componentProxy.getApplicationProxy().getModuleName());
        if(requestor == null)
            return;
        componentProxy.startThrobber();
        requestor.request(url, this);
    }

    /**
     * A request ended: the object, or the error text. Ignored once the page no longer shows this
     * response.
     */
    void requestDone(Url url, XmlDocument document, String error)
    {
        if(disposed || componentProxy.getCurrentXsiResponse() != this)
            return;
        componentProxy.stopThrobber();
        if(document instanceof XmlDisplayableObject)
        {
            currentUrl = url;
            show((XmlDisplayableObject)document, true);
            if(raiseOnArrival && !componentProxy.getApplicationProxy().isAppInFocus())
                componentProxy.getApplicationProxy().requestAppFocus();
        } else
        {
            if(TraceDefaults.checkLevel(Level.WARN))
                TraceDefaults.traceInterface.warn(getClass().getName(), "requestDone", url.getUri() + ": " + error);
            // the object shown stays: it is no longer one to go back to
            if(currentUrl != null && !history.isEmpty() && history.lastElement() == currentUrl)
                history.removeElementAt(history.size() - 1);
            componentProxy.setPrompt(error);
            componentProxy.onProcessResponse();
        }
    }

    /**
     * Shows the object in the response of its kind, which takes this one's place on the page.
     * redraw: the page is drawn again (it may have a new display).
     */
    protected void show(XmlDisplayableObject dispObject, boolean redraw)
    {
        String kind = dispObject.getKind();
        XsiResponse next;
        if(XmlDisplayableObject.INPUT.equals(kind))
            next = new XsiInputResponse();
        else
        if(XmlDisplayableObject.DIRECTORY.equals(kind))
            next = new XsiDirectoryResponse();
        else
            next = new XsiResponseAdapter();
        next.history = history;
        next.currentUrl = currentUrl;
        next.xsiDispObject = dispObject;
        componentProxy.notifyResponseDispose(this);
        componentProxy.setCurrentXsiResponse(next);
        next.initialize(componentProxy);
        dispose();
        next.activatedOnce = true;
        next.render(redraw);
    }

    /**
     * Draws the object: title, prompt, rows, softkeys; then the page opens, or with redraw is drawn
     * again if open.
     */
    protected void render(boolean redraw)
    {
        componentProxy.setTitle(xsiDispObject.getTitle());
        componentProxy.setPrompt(xsiDispObject.getPrompt());
        componentProxy.setList(createRows(), false);
        componentProxy.setSelectedIndex(componentProxy.getList().get().size() > 0 ? 0 : -1);
        componentProxy.setDynamicFeatures(createSoftkeys());
        if(redraw && componentProxy.isOpened())
            componentProxy.openMe();
        componentProxy.onProcessResponse();
    }

    /**
     * The rows of the object; this base draws text, one row per line.
     */
    protected List createRows()
    {
        List list = new DoublyLinkedList();
        String text = xsiDispObject.getRootElement() != null ? XmlDisplayableObject.childText(xsiDispObject.getRootElement(), "Text") : "";
        String[] lines = text.split("\n");
        for(int i = 0; i < lines.length; i++)
            if(lines[i].trim().length() > 0 || lines.length == 1)
                list.add(new ListItemModel("text" + i, list.size(), lines[i].trim(), "", null, true, false));
        return list;
    }

    /**
     * The softkeys the object names, in their positions; without any, the defaults of the kind.
     */
    protected Feature[] createSoftkeys()
    {
        XmlSoftKeyElement[] keys = xsiDispObject.getSoftKeys();
        if(keys.length == 0)
            keys = getDefaultSoftkeys();
        int slots = keys.length;
        for(int i = 0; i < keys.length; i++)
            slots = Math.max(slots, keys[i].getPosition());
        Feature[] features = new Feature[slots];
        for(int i = 0; i < keys.length; i++)
        {
            int slot = keys[i].getPosition() - 1;
            if(slot < 0 || features[slot] != null)
                for(slot = 0; features[slot] != null; slot++)
                    ;
            features[slot] = new Feature(keys[i].getName(), true, 0, keys[i]);
        }
        return features;
    }

    protected XmlSoftKeyElement[] getDefaultSoftkeys()
    {
        return new XmlSoftKeyElement[] {new XmlSoftKeyElement("Exit", "SoftKey:Exit", 1)};
    }

    // ---- softkeys and URIs

    public void featureInvoked(Feature feature, int eventType)
    {
        Object data = feature.getData();
        if(data instanceof XmlSoftKeyElement)
            runUrl(((XmlSoftKeyElement)data).getUrl());
        else
        if(feature instanceof DialerFeature)
            dial((DialerFeature)feature);
        else
        if(feature instanceof EditDialFeature)
            editDial((String)data);
        else
        if(Features.EXIT.equals(data))
            goBack();
        else
        if(Features.UPDATE.equals(data))
            reload();
    }

    /**
     * Runs a URL of the object (a softkey's or a row's): SoftKey: here, http(s) fetched, others
     * (Dial:, EditDial:, Application:, ...) by the page.
     */
    protected void runUrl(String url)
    {
        if(url.startsWith("SoftKey:"))
            processSoftkeyUri(url);
        else
        if(url.startsWith("http:") || url.startsWith("https:"))
            makeHttpRequest(url, false);
        else
        if(url.length() > 0)
            componentProxy.uriFired(url, null);
    }

    /**
     * SoftKey:Exit, Back and Cancel go back to the previous object (or close the page),
     * Update fetches the object again, << deletes the character before the cursor.
     */
    public void processSoftkeyUri(String softkeyUri)
    {
        String key = softkeyUri.substring("SoftKey:".length());
        if(key.equals("Exit") || key.equals("Back") || key.equals("Cancel"))
            goBack();
        else
        if(key.equals("Update"))
            reload();
        else
        if(key.equals("<<"))
            componentProxy.backspace();
    }

    protected void goBack()
    {
        if(history.isEmpty())
        {
            componentProxy.sendRemoveMeEvent();
            return;
        }
        Url url = (Url)history.lastElement();
        history.removeElementAt(history.size() - 1);
        request(url);
    }

    protected void reload()
    {
        if(currentUrl != null)
            request(currentUrl);
    }

    /**
     * A dial or digits the page asked for (Dial:, DialLine:, SendDigits:, a directory entry),
     * through the dial service.
     */
    protected void dial(DialerFeature dialerFeature)
    {
        ICti cti = (ICti)SystemManager.getService(ICti.class).getInterface(ICti.class);
        String sequence = (String)dialerFeature.getData();
        if(dialerFeature.isSendDigits())
            cti.externalAppSendDigits(sequence, dialerFeature.getExternalAppId(), dialerFeature.getAudibleFeedback(), "SendDigits:" + sequence, null);
        else
        if(dialerFeature.getLine() >= 0)
            cti.callEnblocOnLine(dialerFeature.getLine(), sequence);
        else
            cti.externalAppCall(sequence, 0, dialerFeature.getExternalAppId(), dialerFeature.getUseExternalAppUI(), dialerFeature.getAudibleFeedback());
    }

    /**
     * Opens the Edit Dial page over this one with the number.
     */
    protected void editDial(String dialString)
    {
        ComponentFeature feature = new ComponentFeature(PhraseTags.getPhraseText(3996), true, 1, null);
        feature.setTitle(PhraseTags.getPhraseText(3996));
        EditDialModel editDialModel = new EditDialModel(feature, dialString, true);
        new SLComponentView(editDialModel, new SLFullDisplay(""));
        componentProxy.addChild(editDialModel);
        componentProxy.openChild(editDialModel.getName());
    }

    /**
     * The text of a child element of a row element.
     */
    protected static String text(Element element, String name)
    {
        return XmlDisplayableObject.childText(element, name);
    }
}
