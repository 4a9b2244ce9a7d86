/*
 * Supplies the IPv4 rows to WlanAddressModel. Each pair is the shown label and the full property
 * name under device.settings.wlan.network., and a row whose property does not exist gets no
 * property.
 */
package cip.setg;

import cip.l10n.PhraseTags;

/**
 * The WLAN's IPv4 settings.
 */
public class WlanIPV4SettingModel extends WlanAddressModel
{
    private static final String P = "device.settings.wlan.network.";
    private static final String[][] ROWS = {{"DHCP", P + "dhcpenabled"}, {"IP address", P + "hostipaddress"}, {"Default router", P + "defaultgateway1"}, {"DNS server 1", P + "dnsserver1"}, {"DNS server 2", P + "dnsserver2"}, {"TFTP server 1", P + "tftpaddress1"}};

    public WlanIPV4SettingModel()
    {
        super("WlanIPv4Setting");
    }

    protected String getTitleLabel()
    {
        return PhraseTags.getPhraseText(971);
    }

    protected String[][] getRows()
    {
        return ROWS;
    }
}
