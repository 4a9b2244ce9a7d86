/*
 * Supplies the IPv6 rows to WlanAddressModel, in the same order as the IPv4 page but with the
 * ipv6-prefixed property names. Each pair is a label then a property name, and a missing property
 * leaves its row with none.
 */
package cip.setg;

import cip.l10n.PhraseTags;

/**
 * The WLAN's IPv6 settings.
 */
public class WlanIPv6SettingModel extends WlanAddressModel
{
    private static final String P = "device.settings.wlan.network.";
    private static final String[][] ROWS = {{"DHCPv6", P + "ipv6dhcpenabled"}, {"IPv6 address", P + "ipv6hostipaddress"}, {"Default router", P + "ipv6defaultgateway1"}, {"DNS server 1", P + "ipv6dnsserver1"}, {"DNS server 2", P + "ipv6dnsserver2"}, {"TFTP server 1", P + "ipv6tftpaddress1"}};

    public WlanIPv6SettingModel()
    {
        super("WlanIPv6Setting");
    }

    protected String getTitleLabel()
    {
        return PhraseTags.getPhraseText(972);
    }

    protected String[][] getRows()
    {
        return ROWS;
    }
}
