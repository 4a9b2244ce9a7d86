package cip.setg;

/**
 * The texts of the WLAN certificate enrolment (SCEP) status "device.settings.wlan.scepstatus":
 * 1 running, 2 done, 3 failed, 4 the server refused the request; others unknown.
 */
public final class WlanScepInfoUtil
{

    private WlanScepInfoUtil()
    {
    }

    public static int getScepStatusPhraseTag(int status)
    {
        switch(status)
        {
        case 1:
            return 4601;
        case 2:
            return 4602;
        case 3:
            return 4603;
        case 4:
            return 4604;
        }
        return 4600;
    }
}
