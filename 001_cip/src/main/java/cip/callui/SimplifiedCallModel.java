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

    public SimplifiedCallModel(CallUiModel callUiModel)
    {
        this.callUiModel = callUiModel;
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
    public void handleSpeedDialKey(SessionItemModel session)
    {
        clearSimplifiedNewCall(session);
    }

    public void clearSimplifiedNewCall(SessionItemModel session)
    {
        session.setSimplifiedDialing(false);
        session.setFakeSimplifiedDialing(false);
        restoreHeaderPrompt();
    }

    /**
     * The header shows the dial prompt while the session is dialled in its row.
     */
    public void updateCallSessionPrompt(SessionItemModel session)
    {
        String prompt = session.isSimplifiedDialing() || session.isFakeSimplifiedDialing() ? PhraseTags.getPhraseText(3924) : null;
        if(prompt == null ? callSessionPrompt != null : !prompt.equals(callSessionPrompt))
        {
            callSessionPrompt = prompt;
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
    public boolean processKeyDownEvent(KeypadKey key)
    {
        return false;
    }

    /**
     * '*' leaves fake simplified dialing.
     */
    public boolean processKeyUpEvent(KeypadKey key)
    {
        SessionItemModel session = find(true);
        if(session != null && key.value == '*')
        {
            clearSimplifiedNewCall(session);
            return true;
        }
        return false;
    }

    /**
     * Ends the call dialled in its row, if any; true when there was one.
     */
    public boolean closeSimplifiedNewCall(boolean force)
    {
        SessionItemModel session = find(false);
        if(session == null)
            return false;
        clearSimplifiedNewCall(session);
        if(force && session.getCallCommandProxy() != null)
            session.getCallCommandProxy().featureInvoked(CallControlFeature.END, 0);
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
        Map sessions = callUiModel.getSessions();
        synchronized(sessions)
        {
            for(Iterator it = sessions.values().iterator(); it.hasNext();)
            {
                SessionItemModel session = (SessionItemModel)it.next();
                if(fake ? session.isFakeSimplifiedDialing() : session.isSimplifiedDialing() || session.isFakeSimplifiedDialing())
                    return session;
            }
        }
        return null;
    }
}
