/*
 * Renders an input form as editable rows built from InputItem elements. On SoftKey:Submit it reads
 * each row's current value back, URL-encodes the pairs and fetches the form's URL with them as its
 * query. Rows go into edit mode as soon as the form is drawn and again on SoftKey:Select; other
 * softkeys fall back to the base response.
 */
package cip.srvc;

import cip.app.Feature;
import cip.comp.InputItemModel;
import cip.l10n.KateProperty;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.util.StringEnum;
import cip.xsi.XmlDisplayableObject;
import cip.xsi.XmlSoftKeyElement;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;
import org.w3c.dom.Element;

/**
 * Shows an input form: one edit row per InputItem (DisplayName, QueryStringParam, DefaultValue,
 * InputFlags: T telephone, N numeric, E telephone keys, otherwise text). Submit
 * fetches the form's URL with each QueryStringParam=value appended.
 */
public class XsiInputResponse extends XsiResponseAdapter
{

    public int getResponseType()
    {
        return TYPE_INPUT;
    }

    protected boolean isMenu()
    {
        return false;
    }

    protected List createRows()
    {
        List list = new DoublyLinkedList();
        Vector items = xsiDispObject.getElements("InputItem");
        for(int i = 0; i < items.size(); i++)
        {
            Element element = (Element)items.elementAt(i);
            // The row id is the QueryStringParam text, which submit later uses as the parameter
            // name, and the default value seeds the editor.
            InputItemModel inputItem = new InputItemModel(text(element, "QueryStringParam"), i, text(element, "DisplayName"), text(element, "DefaultValue"), inputMode(text(element, "InputFlags")), null, true);
            list.add(inputItem);
        }
        return list;
    }

    private static StringEnum inputMode(String flags)
    {
        // Only the first character of InputFlags decides the mode; T and E both give telephone
        // input, and empty or unknown flags give alphabetic input.
        if(flags.startsWith("T"))
            return KateProperty.KATE_TELEPHONE;
        if(flags.startsWith("N"))
            return KateProperty.KATE_NUMERIC;
        if(flags.startsWith("E"))
            return KateProperty.KATE_TELEPHONE;
        return KateProperty.KATE_ALPHA;
    }

    protected XmlSoftKeyElement[] getDefaultSoftkeys()
    {
        return new XmlSoftKeyElement[] {new XmlSoftKeyElement("Submit", "SoftKey:Submit", 1), new XmlSoftKeyElement("<<", "SoftKey:<<", 2), new XmlSoftKeyElement("Cancel", "SoftKey:Cancel", 3)};
    }

    /**
     * The first row is edited at once.
     */
    protected void render(boolean redraw)
    {
        super.render(redraw);
        // An empty form has no row to edit, so the edit request is skipped.
        if(componentProxy.getList().get().size() > 0)
            componentProxy.requestEditForSelectedListItem();
    }

    /**
     * SoftKey:Select edits the selected row.
     */
    public boolean menuFeatureInvoked(Feature feature, int eventType)
    {
        Object data = feature.getData();
        if(data instanceof XmlSoftKeyElement && "SoftKey:Select".equals(((XmlSoftKeyElement)data).getUrl()))
        {
            componentProxy.requestEditForSelectedListItem();
            return true;
        }
        // Returning false lets the caller handle every other feature.
        return false;
    }

    /**
     * A row is edited, not run.
     */
    public void activate(int index)
    {
    }

    public void processSoftkeyUri(String softkeyUri)
    {
        if(softkeyUri.equals("SoftKey:Submit"))
            submit();
        else
            super.processSoftkeyUri(softkeyUri);
    }

    private void submit()
    {
        StringBuffer query = new StringBuffer();
        List list = componentProxy.getList().get();
        try
        {
            for(int i = 0; i < list.size(); i++)
            {
                // The cast holds because createRows puts only input rows in the list. Each pair is
                // encoded in UTF-8; for example, parameter name with value Bob Lee becomes
                // name=Bob+Lee.
                InputItemModel inputItem = (InputItemModel)list.get(i);
                if(query.length() > 0)
                    query.append('&');
                query.append(URLEncoder.encode(inputItem.getId(), "UTF-8")).append('=').append(URLEncoder.encode(inputItem.getDataString(), "UTF-8"));
            }
        }
        catch(UnsupportedEncodingException e)
        {
            // If the encoding is unavailable, nothing is sent, rather than a partial query.
            return;
        }
        String url = XmlDisplayableObject.childText(xsiDispObject.getRootElement(), "URL");
        // Without a URL element the form submits nothing. Otherwise withQuery joins with & when
        // the URL already has a query; for example, a URL ending in ?a=1 plus x=2 ends in
        // ?a=1&x=2.
        if(url.length() > 0)
            makeHttpRequest(new Url(url).withQuery(query.toString()).getUri(), false);
    }
}
