package cip.callui;

import cip.app.KeypadKey;
import cip.callagent.CallControlFeature;
import cip.l10n.PhraseTags;
import java.util.Iterator;
import java.util.Map;

/**
 * Simplified new call: a call taken off hook is dialled in its own session row instead of a dial
 * page, the header showing the dial prompt. Fake simplified dialing is the same started with '*'
 * on a selected session; '*' again leaves it.
 */
public class SimplifiedCallModel
{
    private final CallUiModel callUiModel;
    private String callSessionPrompt;

    public SimplifiedCallModel(CallUiModel calluimodel)
    {
        callUiModel = calluimodel;
    }

    public void initialize()
    {
        callSessionPrompt = null;
    }

    public void dispose()
    {
        callSessionPrompt = null;
    }

    /**
     * A speed dial places the number itself: the row stops dialling.
     */
    public void handleSpeedDialKey(SessionItemModel sessionitemmodel)
    {
        clearSimplifiedNewCall(sessionitemmodel);
    }

    public void clearSimplifiedNewCall(SessionItemModel sessionitemmodel)
    {
        sessionitemmodel.setSimplifiedDialing(false);
        sessionitemmodel.setFakeSimplifiedDialing(false);
        restoreHeaderPrompt();
    }

    /**
     * The header shows the dial prompt while the session is dialled in its row.
     */
    public void updateCallSessionPrompt(SessionItemModel sessionitemmodel)
    {
        String s = sessionitemmodel.isSimplifiedDialing() || sessionitemmodel.isFakeSimplifiedDialing() ? PhraseTags.getPhraseText(3924) : null;
        if(s == null ? callSessionPrompt != null : !s.equals(callSessionPrompt))
        {
            callSessionPrompt = s;
            callUiModel.updateCallSessionPrompt();
        }
    }

    public SessionItemModel getFakeSimplifiedNewCall()
    {
        return find(true);
    }

    /**
     * The digits of a row being dialled go to its call as they do without it.
     */
    public boolean processKeyDownEvent(KeypadKey keypadkey)
    {
        return false;
    }

    /**
     * '*' leaves fake simplified dialing.
     */
    public boolean processKeyUpEvent(KeypadKey keypadkey)
    {
        SessionItemModel sessionitemmodel = find(true);
        if(sessionitemmodel != null && keypadkey.value == '*')
        {
            clearSimplifiedNewCall(sessionitemmodel);
            return true;
        }
        return false;
    }

    /**
     * Ends the call dialled in its row, if any; true when there was one.
     */
    public boolean closeSimplifiedNewCall(boolean force)
    {
        SessionItemModel sessionitemmodel = find(false);
        if(sessionitemmodel == null)
            return false;
        clearSimplifiedNewCall(sessionitemmodel);
        if(force && sessionitemmodel.getCallCommandProxy() != null)
            sessionitemmodel.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
        return true;
    }

    public void restoreHeaderPrompt()
    {
        if(callSessionPrompt != null)
        {
            callSessionPrompt = null;
            callUiModel.updateCallSessionPrompt();
        }
    }

    public String getCallSessionPrompt()
    {
        return callSessionPrompt;
    }

    /**
     * The shown session dialled in its row (fake: started with '*').
     */
    private SessionItemModel find(boolean fake)
    {
        Map map = callUiModel.getSessions();
        synchronized(map)
        {
            for(Iterator iterator = map.values().iterator(); iterator.hasNext();)
            {
                SessionItemModel sessionitemmodel = (SessionItemModel)iterator.next();
                if(fake ? sessionitemmodel.isFakeSimplifiedDialing() : sessionitemmodel.isSimplifiedDialing() || sessionitemmodel.isFakeSimplifiedDialing())
                    return sessionitemmodel;
            }
        }
        return null;
    }
}
