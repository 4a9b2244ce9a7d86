package cip.srvc;

/**
 * A "SendDigits:" URI: "SendDigits:<digits>", optionally followed by
 * "?appId=<id>&audibleFeedback=<0|1>", the digits to send as DTMF on the connected call.
 */
public class SendDigitsUri extends DialUri
{

    public SendDigitsUri(String uri)
    {
        super(uri);
    }

    public String getSendDigitsSequence()
    {
        return getDialSequence();
    }
}
