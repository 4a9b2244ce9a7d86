package cip.setg;

/**
 * The WLAN sign-in: signedIn is set once the user has signed in to the WLAN with the credentials
 * of the WLAN setup page; the setup page takes the values then in force as applied and clears it.
 */
public class WlanSignInModel
{
    public static boolean signedIn;

    private WlanSignInModel()
    {
    }
}
