package cip.vpn;

import cip.sys.Interface;

/**
 * The VPN client's service, as the config module names it.
 */
public interface IVpn extends Interface
{
}
