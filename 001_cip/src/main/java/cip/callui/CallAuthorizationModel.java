package cip.callui;

import cip.app.Feature;
import cip.app.KeypadKey;
import cip.callagent.AuthorizationFeature;
import cip.callagent.CallControlFeature;
import cip.callagent.ICall;
import cip.comp.ListItemModel;
import cip.comp.SLComponentModel;
import cip.go4.Features;
import cip.l10n.PhraseTags;

/**
 * The call server asks for an authorization code (precedence, forced authorization, client
 * matter) before the call goes on: the digits typed are the code; OK sends it on the call,
 * Cancel ends the call.
 */
public class CallAuthorizationModel extends SLComponentModel
{
    private final AuthorizationFeature authFeature;
    private final ICall call;
    private final StringBuffer code = new StringBuffer();

    public CallAuthorizationModel(AuthorizationFeature authFeature, ICall call)
    {
        super("CallAuth");
        this.authFeature = authFeature;
        this.call = call;
        focusElement = FOCUS_HEADER;
    }

    protected void initialize()
    {
        setTitle(authFeature.getLabel(), false);
        setPrompt(PhraseTags.getPhraseText(3924), false);
        setDynamicFeatures(getFeatures());
    }

    protected Feature[] getFeatures()
    {
        return new Feature[] {
            Features.createApplicationFeature(Features.OK), Features.createApplicationFeature(Features.CANCEL)
        };
    }

    protected void processKeyDownEvent(KeypadKey key)
    {
        code.append(key.value);
        StringBuffer masked = new StringBuffer();
        for(int i = 0; i < code.length(); i++)
            masked.append('*');
        setPrompt(masked.toString());
    }

    protected void featureInvoked(Feature feature, int key)
    {
        if(feature.getData().equals(Features.OK))
            performDefaultAction();
        else
        {
            if(call != null)
                call.featureInvoked(CallControlFeature.END, 0);
            removeMe();
        }
    }

    /**
     * The code goes to the call as the digits the server collects, ended by '#'.
     */
    public void performDefaultAction()
    {
        if(call != null)
        {
            for(int i = 0; i < code.length(); i++)
                call.dialCharacter(code.charAt(i));
            call.dialCharacter('#');
        }
        removeMe();
    }

    protected SLComponentModel createChildModel(ListItemModel selectedItem)
    {
        return null;
    }
}
