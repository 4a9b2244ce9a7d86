/*
 * Offers three band rows to WlanChoiceModel, whose row index becomes the stored value: 0 Auto, 1
 * 2.4 GHz, 2 5 GHz. A stored value past the list selects row 0.
 */
package cip.setg;

import cip.l10n.PhraseTags;
import cip.props.Property;

/**
 * Chooses the WLAN band (device.settings.wlan.80211mode): automatic, 2.4 GHz or 5 GHz.
 */
public class WlanBandModel extends WlanChoiceModel
{
    private static final String[] BANDS = {"Auto", "2.4 GHz", "5 GHz"};

    public WlanBandModel(String name, Property property)
    {
        super(name, property);
    }

    protected String getTitleLabel()
    {
        return PhraseTags.getPhraseText(3719);
    }

    protected String[] getChoices()
    {
        return BANDS;
    }
}
