package cip.callagent;

import cip.app.Feature;

/**
 * A request of the call server for an authorization code before a call goes on: forced
 * authorization (FAC), client matter (CMC) or precedence (MLPP).
 */
public class AuthorizationFeature extends Feature
{
    public static final int FAC_AUTH_NONE = 0;
    public static final int FAC_AUTH_TYPE = 1;
    public static final int CMC_AUTH_TYPE = 2;
    public static final int MLPP_AUTH_TYPE = 3;
    private final int authType;

    public AuthorizationFeature(String label, int authType)
    {
        super(label, true, 0, null);
        this.authType = authType;
    }

    public int getAuthType()
    {
        return authType;
    }
}
