/*
 * Gives WlanChoiceModel five mode rows whose indexes equal the WlanSecConfigProperty constants, so
 * selecting "PEAP", row 4, stores SEC_PEAP; the title comes from a phrase tag.
 */
package cip.setg;

import cip.l10n.PhraseTags;
import cip.props.Property;

/**
 * Chooses the WLAN security mode (device.settings.wlan.securitymode, WlanSecConfigProperty).
 */
public class WlanSecSetModel extends WlanChoiceModel
{
    private static final String[] MODES = {"None", "WEP", "PSK", "EAP-FAST", "PEAP"};

    public WlanSecSetModel(String name, Property property)
    {
        super(name, property);
    }

    protected String getTitleLabel()
    {
        return PhraseTags.getPhraseText(3722);
    }

    protected String[] getChoices()
    {
        return MODES;
    }
}
