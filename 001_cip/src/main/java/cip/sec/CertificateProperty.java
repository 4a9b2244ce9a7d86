package cip.sec;

import cip.logger.Level;
import cip.props.IntegerProperty;

/**
 * Whether the phone has a locally significant certificate ("device.settings.security.lscinstalled"):
 * 1 installed, 0 not. setCertificate runs the enrolment with the CAPF server in the native
 * security library.
 */
public class CertificateProperty extends IntegerProperty
{

    public void setCertificate(int authMode, Object certificate, int reason)
    {
        if(TraceDefaults.checkLevel(Level.INFO))
            TraceDefaults.traceInterface.info("CertificateProperty", "setCertificate", "LSC enrolment, auth mode " + CapfProperty.getAuthModeString(authMode) + ", reason " + CapfProperty.getReasonString(reason));
        setValue(NativeSecurity.installCertificate(authMode, reason));
        commit();
    }
}
