/*
 * Builds and drives the WLAN settings edit menu: a list of toggle, submenu and text-input items
 * bound to device properties, plus Exit, Apply, Revert and a per-item fourth feature on the status
 * line. initialize builds the list, captures the security, band, credential and certificate values
 * as a baseline in static fields, and registers one listener that recomputes whether the domain
 * name is enabled and refreshes the menu. childRemoved compares the live values against that
 * baseline to mark the page modified, processApply takes the live values as the new baseline, and
 * processRevert writes back any value that differs. The static WlanSignInModel.signedIn flag, when
 * set, makes resumeMe and childRemoved accept current values as the baseline instead of flagging
 * changes. initialize must run before the listener, childRemoved, processApply, processRevert or
 * dispose, since they use the property fields it fills.
 */
package cip.setg;

import cip.app.Feature;
import cip.cfg.DeviceNetworkCapabilities;
import cip.comp.InputItemModel;
import cip.comp.ListItemModel;
import cip.comp.ListItemType;
import cip.comp.SLComponentModel;
import cip.comp.SLComponentView;
import cip.comp.SLEditMenuModel;
import cip.comp.SLFullDisplay;
import cip.go4.Features;
import cip.l10n.KateProperty;
import cip.l10n.PhraseTags;
import cip.props.BooleanProperty;
import cip.props.IPropertyListener;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.Provisional;
import cip.props.StringProperty;
import cip.sys.SystemManager;
import cip.util.DoublyLinkedList;
import cip.util.List;
import cip.vpn.VpnStateProperty;

public class WlanSetupModel extends SLEditMenuModel
{
	/* static constants */
	static final String pageId = "WlanSetting";

	/* hold all features */
	private Feature[] featureSet = new Feature[4];
	/**
	 * Kept so the listener can enable or disable the domain name input; it stays null until
	 * initialize creates it.
	 */
	private ListItemModel domainItem;

	/* values last applied, used to detect and revert changes */
	private static int oldSecMode = 0;
	/**
	 * Being static, these baselines are shared by every instance of this model and outlive any
	 * single one; initialize overwrites them on each entry.
	 */
	private static int oldBandMode = 0;
	private static String oldWepKey = "";
	private static String oldPsk = "";
	private static String oldUserId = "";
	private static String oldPassword = "";
	private static int oldUserCertType = 0;

	/** Properties watched by the local listener. */
	private IntegerProperty secModeProp;
	/**
	 * Filled by initialize; each of these is compared to its baseline in childRemoved and written
	 * back in processRevert.
	 */
	private IntegerProperty bandModeProp;
	private StringProperty wepKeyProp;
	private StringProperty pskProp;
	private StringProperty userIdProp;
	private StringProperty passwordProp;
	private IntegerProperty userCertTypeProp;

	/**
	 * A single listener for every watched property: only the two DHCP properties recompute the
	 * domain item, but every change ends in a full menu refresh.
	 */
	private IPropertyListener localListener = new IPropertyListener()
	{
		public void propertyChanged(Property p)
		{
			String propertyName = p.getName();
			if (propertyName.equals("device.settings.wlan.network.dhcpenabled")
					|| propertyName.equals("device.settings.wlan.network.ipv6dhcpenabled"))
			{
				/*
				 * The domain name is only enabled without VPN and without DHCP
				 * for the active IP addressing mode
				 */
				boolean dhcpEnable = getBooleanPropValue("device.settings.wlan.network.dhcpenabled");
				boolean ipv6dhcpEnable = getBooleanPropValue("device.settings.wlan.network.ipv6dhcpenabled");
				// The addressing-mode property is cast directly, so it must exist and be an
				// IPAddressingModeProperty.
				int ipAddressingMode = ((IPAddressingModeProperty) SystemManager.getPropertyManager().getProperty(
						"device.settings.config.ipaddressingmode")).getValue();
				boolean isVpnUp = VpnStateProperty.isVpnConnected();

				TraceDefaults.traceInterface.debug(getClass().getName(), "?", ("dhcpv4Enabled=" + dhcpEnable
						+ " dhcpv6Enabled=" + ipv6dhcpEnable + " vpnConnected=" + isVpnUp + " ipAddressingMode=" + ipAddressingMode));

				// The domain name is editable only when no VPN is up and DHCP is off for every
				// address family in use; e.g. DUAL with IPv4 DHCP off but IPv6 DHCP on leaves it
				// disabled.
				if (domainItem != null && !isVpnUp
						&& ((ipAddressingMode == IPAddressingModeProperty.IPV4_ONLY && !dhcpEnable)
								|| (ipAddressingMode == IPAddressingModeProperty.IPV6_ONLY && !ipv6dhcpEnable)
								|| (ipAddressingMode == IPAddressingModeProperty.DUAL && !dhcpEnable && !ipv6dhcpEnable)))
				{
					domainItem.setEnabled(true);
				}
				else
				{
					domainItem.setEnabled(false);
				}
			}
			// Runs for non-DHCP changes too, such as security mode or passphrase, so item
			// editability stays current.
			updateWholeMenu();
		}

		public void propertyAdded(Property p)
		{
		}

		public void propertyRemoved(Property p)
		{
		}

	};
	/**
	 * Constructor.
	 */
	public WlanSetupModel()
	{
		// pageId also identifies this page when inputTextChanged reports edits to the settings
		// mediator.
		super(pageId);

		// Slot 3 is left empty here and filled by getFeatures according to the selected item type.
		featureSet[0] = Features.createApplicationFeature(Features.EXIT, 0);
		featureSet[0].setEnabled(true);

		// The inherited apply and revert features are enabled and disabled by getFeatures from the
		// modified state.
		featureSet[1] = applyFeature;
		featureSet[2] = revertFeature;
		featureSet[3] = null;

	}

	/**
	 * Initializes this model.
	 */
	protected void initialize()
	{
		ListItemModel item;

		// This local list is handed to setList once all items are added.
		List theList = new DoublyLinkedList();
		// add property "device.settings.wlan.signin" if WLAN is supported and it does not exist yet
		if (DeviceNetworkCapabilities.supportsWlan()
				&& !SystemManager.getPropertyManager().propertyExists("device.settings.wlan.signin"))
		{
			BooleanProperty addedBooleanProp = new BooleanProperty();
			SystemManager.getPropertyManager().addProperty(addedBooleanProp, "device.settings.wlan.signin", true);
		}

		// The cast assumes the certificate-type property exists and is an IntegerProperty.
		userCertTypeProp = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.clientcerttype");
		oldUserCertType = userCertTypeProp.getValue();

		// Items receive consecutive ids from 0 in the order they are added.
		int idBase = 0;
		theList.add(createListItem(ListItemType.TYPE_TOGGLE, "wlan_wireless", idBase++,
				PhraseTags.getPhraseText(4212), "", "device.settings.wlan.onoff", true, false));
		theList.add(createListItem(ListItemType.TYPE_TOGGLE, "wlan_wlansigninaccess", idBase++,
				PhraseTags.getPhraseText(4851), "", "device.settings.wlan.signin",
				true, false));

		theList.add(createListItem(ListItemType.TYPE_MENU, "wlan_ipv4setup", idBase++, PhraseTags
				.getPhraseText(971), "", null, true, false));
		theList.add(createListItem(ListItemType.TYPE_MENU, "wlan_ipv6setup", idBase++, PhraseTags
				.getPhraseText(972), "", null, true, false));

		item = createListItem(ListItemType.TYPE_TEXTFILED, "wlan_macaddress", idBase++, PhraseTags
				.getPhraseText(201), "", "device.settings.wlan.network.macaddress", true, false);

		// for mac address, persistent value
		item.setData(item.getProperty().getPersistentValue().toString());
		theList.add(item);

		// Editability of the domain item comes from the mediator; the listener later toggles its
		// enabled state separately.
		boolean domainEditable = SettingsMediatorFactory.getMediator().isEditable("device.settings.wlan.network.domainname");
		domainItem = createInputItem("wlan_domainname", idBase++, PhraseTags
				.getPhraseText(203), "", KateProperty.KATE_ALPHA,
				"device.settings.wlan.network.domainname", domainEditable, false);

		// for domain name, persistent value
		domainItem.setData(domainItem.getProperty().getPersistentValue().toString());
		theList.add(domainItem);

		item = createInputItem("wlan_ssid", idBase++, PhraseTags.getPhraseText(3718),
				"", KateProperty.KATE_ALPHA, "device.settings.wlan.ssid", SettingsMediatorFactory.getMediator()
						.isEditable("device.settings.wlan.ssid"), false);

		// For SSID, persistent value
		item.setData(item.getProperty().getPersistentValue().toString());
		theList.add(item);
		theList.add(createListItem(ListItemType.TYPE_MENU, "wlan_securitymode", idBase++, PhraseTags
				.getPhraseText(3722), "", "device.settings.wlan.securitymode", true, false));
		theList.add(createListItem(ListItemType.TYPE_MENU, "wlan_80211mode", idBase++, PhraseTags
				.getPhraseText(3719), "", "device.settings.wlan.80211mode", true, false));

		// The list is installed before the properties are read and the listeners attached, so
		// updateWholeMenu has items to refresh.
		setList(theList);

		// Mark the WLAN profile as initialized if the property exists
		if (SystemManager.getPropertyManager().propertyExists("device.settings.wlan.profileinit"))
		{
			BooleanProperty profileInitProp = (BooleanProperty) SystemManager.getPropertyManager().getProperty(
					"device.settings.wlan.profileinit");
			profileInitProp.setPersistentValue(new Boolean(true));
		}

		// Security mode property
		secModeProp = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.securitymode");
		bandModeProp = (IntegerProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.80211mode");
		wepKeyProp = (StringProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.wepkey1");
		pskProp = (StringProperty) SystemManager.getPropertyManager()
				.getProperty("device.settings.wlan.passphrase");
		userIdProp = (StringProperty) SystemManager.getPropertyManager()
				.getProperty("device.settings.wlan.username");
		passwordProp = (StringProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.passwd");

		// Store old value
		oldSecMode = secModeProp.getValue();
		oldBandMode = bandModeProp.getValue();
		oldWepKey = wepKeyProp.getValue();
		oldPsk = pskProp.getValue();
		oldUserId = userIdProp.getValue();
		oldPassword = passwordProp.getValue();

		// Every listener added here is removed in dispose; the certificate type is not listened to
		// but is still compared in childRemoved.
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.onoff").addListener(localListener);
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.dhcpenabled").addListener(
				localListener);
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6dhcpenabled")
				.addListener(localListener);
		secModeProp.addListener(localListener);
		bandModeProp.addListener(localListener);
		wepKeyProp.addListener(localListener);
		pskProp.addListener(localListener);
		userIdProp.addListener(localListener);
		passwordProp.addListener(localListener);

		// Clears the shared sign-in flag so a stale value cannot make resumeMe or childRemoved
		// rebaseline on this entry.
		WlanSignInModel.signedIn = false;
		updateWholeMenu();
		//update dynamic status line
		setDynamicFeatures(getFeatures());
	}

	/**
	 * Refreshes each list item's editability before the superclass redraw; it skips the refresh
	 * when no list has been set yet.
	 */
	protected void updateWholeMenu()
	{
		if (theList != null)
		{
			updateListEditable(theList.get());
		}
		super.updateWholeMenu();
	}

	/**
	 * Prefers an uncommitted provisional value over the committed one, so the listener sees
	 * pending DHCP edits: provisional false with committed true gives false. A missing property
	 * yields false.
	 */
	boolean getBooleanPropValue(String propName)
	{
		boolean returnBool = false;
		if (SystemManager.getPropertyManager().propertyExists(propName))
		{
			BooleanProperty boolProperty = (BooleanProperty) SystemManager.getPropertyManager().getProperty(propName);
			Provisional provisionalIF = boolProperty.getProvisionalIF();
			if (provisionalIF.hasProvisionalValue())
			{
				returnBool = ((Boolean) provisionalIF.getProvisionalValue()).booleanValue();
			}
			else
			{
				returnBool = boolProperty.getValue();
			}
		}
		return returnBool;
	}

	/**
	 * After a sign-in, the current values become the baseline and the modified state is cleared.
	 * The flag is then reset, so this happens only once per sign-in.
	 */
	protected void resumeMe()
	{
		super.resumeMe();
		if (WlanSignInModel.signedIn)
		{
			// take the current values as the new baseline
			TraceDefaults.traceInterface.debug(getClass().getName(), "?", "signedIn==true, restore old values");
			oldSecMode = secModeProp.getValue();
			oldBandMode = bandModeProp.getValue();
			oldWepKey = wepKeyProp.getValue();
			oldPsk = pskProp.getValue();
			oldUserId = userIdProp.getValue();
			oldUserCertType = userCertTypeProp.getValue();
			oldPassword = passwordProp.getValue();
			setModified(false);
			updateWholeMenu();
			WlanSignInModel.signedIn = false;
		}
	}

	/**
	 * Runs when a child menu closes and compares seven values to their baseline; e.g. changing
	 * security mode in the child leaves oldSecMode differing from the live value, so the page
	 * becomes modified and Apply and Revert are enabled. With signedIn set, the live values are
	 * accepted as the baseline instead. The superclass is called last, after the modified state is
	 * settled.
	 */
	public void childRemoved(String objHandle)
	{
		// If security mode property or its associated properties is modified
		if (oldSecMode != secModeProp.getValue() || oldBandMode != bandModeProp.getValue()
				|| !oldWepKey.equals(wepKeyProp.getValue()) || !oldPsk.equals(pskProp.getValue())
				|| !oldUserId.equals(userIdProp.getValue())
				|| oldUserCertType != userCertTypeProp.getValue()
				|| !oldPassword.equals(passwordProp.getValue()))
		{
			if (!WlanSignInModel.signedIn)
			{
				TraceDefaults.traceInterface.debug(getClass().getName(), "?", "signedIn==false, setModified true");
				setModified(true);
			}
			else
			{
				TraceDefaults.traceInterface.debug(getClass().getName(), "?", "signedIn==true, revert child parameters");
				// take the current values as the new baseline
				oldSecMode = secModeProp.getValue();
				oldBandMode = bandModeProp.getValue();
				oldWepKey = wepKeyProp.getValue();
				oldPsk = pskProp.getValue();
				oldUserId = userIdProp.getValue();
				oldUserCertType = userCertTypeProp.getValue();
				oldPassword = passwordProp.getValue();
				WlanSignInModel.signedIn = false;
			}
		}
		super.childRemoved(objHandle);
	}

	/**
	 * Disposes this model. Removes itself as a listener from the Properties it
	 * was listening to. Called when this model is no longer being used.
	 */
	protected void dispose()
	{
		// Remove the listeners
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.onoff").removeListener(localListener);
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.dhcpenabled").removeListener(
				localListener);
		SystemManager.getPropertyManager().getProperty("device.settings.wlan.network.ipv6dhcpenabled").removeListener(
				localListener);
		secModeProp.removeListener(localListener);
		bandModeProp.removeListener(localListener);
		wepKeyProp.removeListener(localListener);
		pskProp.removeListener(localListener);
		userIdProp.removeListener(localListener);
		passwordProp.removeListener(localListener);

		super.dispose();
	}

	/**
	 * ON and OFF toggle the selected item; any other selection is ignored. Apply and Revert go to
	 * this class's handlers, and everything else goes to the superclass.
	 */
	protected void featureInvoked(Feature feature, int which)
	{
		Object item = getSelectedEntry();
		if (feature.getData().equals(Features.ON) || feature.getData().equals(Features.OFF))
		{
			if (item != null && item instanceof ListItemModel)
			{
				editToggle((ListItemModel) item);
			}
		}
		else if (feature.getData().equals(Features.APPLY))
		{
			processApply();
		}
		else if (feature.getData().equals(Features.REVERT))
		{
			processRevert();
		}
		else
		{
			super.featureInvoked(feature, which);
		}

	}

	/**
	 * The baseline is taken before the superclass commits, so a later revert returns to these
	 * applied values.
	 */
	protected void processApply()
	{
		// Store up-to-date security mode
		oldSecMode = secModeProp.getValue();
		oldBandMode = bandModeProp.getValue();
		oldWepKey = wepKeyProp.getValue();
		oldPsk = pskProp.getValue();
		oldUserId = userIdProp.getValue();
		oldPassword = passwordProp.getValue();
		oldUserCertType = userCertTypeProp.getValue();

		super.processApply();

		// trigger the profile update logic
		BooleanProperty profileUpdate = (BooleanProperty) SystemManager.getPropertyManager().getProperty(
				"device.settings.wlan.profileupdate");
		// Passing through a committed false before committing true makes true a fresh change even
		// when the value was already true.
		profileUpdate.setValue(false);
		profileUpdate.commit();
		profileUpdate.setValue(true);
		profileUpdate.commit();
	}

	/**
	 * Only values that differ from the baseline are written and committed; the superclass then
	 * handles its own revert.
	 */
	protected void processRevert()
	{
		if (oldSecMode != secModeProp.getValue())
		{
			secModeProp.setValue(oldSecMode);
			secModeProp.commit();
		}
		if (oldBandMode != bandModeProp.getValue())
		{
			bandModeProp.setValue(oldBandMode);
			bandModeProp.commit();
		}
		if (!oldWepKey.equals(wepKeyProp.getValue()))
		{
			wepKeyProp.setValue(oldWepKey);
			wepKeyProp.commit();
		}
		if (!oldPsk.equals(pskProp.getValue()))
		{
			pskProp.setValue(oldPsk);
			pskProp.commit();
		}
		if (!oldUserId.equals(userIdProp.getValue()))
		{
			userIdProp.setValue(oldUserId);
			userIdProp.commit();
		}
		if (!oldPassword.equals(passwordProp.getValue()))
		{
			passwordProp.setValue(oldPassword);
			passwordProp.commit();
		}
		if (oldUserCertType != userCertTypeProp.getValue())
		{
			userCertTypeProp.setValue(oldUserCertType);
			userCertTypeProp.commit();
		}
		super.processRevert();
	}

	/**
	 * Returning null keeps the current menu open without creating a child.
	 */
	protected SLComponentModel createChildModel(ListItemModel item)
	{
		if(isModelReceivingKeypad) {
			// stopEdit ends keypad entry; on a failed validation, the flag is reset for the next
			// attempt and no child opens.
			stopEdit();
			if(!(validationSucess)) {
				// current cell is not validated. return
				validationSucess = true;
				System.out.println("******** back failed. current cell is not validate");
				return null;
			}
		}
		// with unsaved changes only security mode and band mode may be opened
		if (isModified())
		{
			// The check uses the selected entry rather than item; with unsaved changes, any
			// submenu other than security or band mode only shows the unsaved-changes alert.
			ListItemModel menuItem = (ListItemModel) getSelectedEntry();
			if (!(menuItem.getId().equals("wlan_securitymode"))
					&& !(menuItem.getId().equals("wlan_80211mode")))
			{
				displayUnsavedAlert();
				return null;
			}
		}

		if (item.getId().equals("wlan_ipv4setup"))
		{
			WlanIPV4SettingModel ipv4Model = new WlanIPV4SettingModel();
			ipv4Model.setView(new SLComponentView(ipv4Model, new SLFullDisplay("")));
			return ipv4Model;
		}
		else if (item.getId().equals("wlan_ipv6setup"))
		{
			WlanIPv6SettingModel ipv6Model = new WlanIPv6SettingModel();
			ipv6Model.setView(new SLComponentView(ipv6Model, new SLFullDisplay("")));
			return ipv6Model;
		}
		else if (item.getId().equals("wlan_securitymode") && item.isEnabled())
		{
			return (new SLComponentView(new WlanSecSetModel("WlanSecurityMode", SystemManager.getPropertyManager()
					.getProperty("device.settings.wlan.securitymode")), new SLFullDisplay(""))).getModel();
		}
		else if (item.getId().equals("wlan_80211mode") && item.isEnabled())
		{
			return (new SLComponentView(new WlanBandModel("WlanBandMode", SystemManager.getPropertyManager().getProperty(
					"device.settings.wlan.80211mode")), new SLFullDisplay(""))).getModel();
		}
		// Common handling
		return super.createChildModel(item);
	}

	/**
	 * Rebuilds slot 3 for the selected item. A toggle gets the opposite of its current state, with
	 * provisional values winning: provisional true yields an OFF feature. Text fields get
	 * backspace, and any other type gets nothing. Apply and Revert always mirror the modified
	 * state.
	 */
	protected Feature[] getFeatures()
	{
		ListItemModel item = (ListItemModel) getSelectedEntry();
		if (item != null)
		{
			if (ListItemType.TYPE_TOGGLE == item.getType())
			{
				boolean isOn = false;
				Provisional provisionalIF = item.getProperty().getProvisionalIF();
				if (provisionalIF.hasProvisionalValue())
				{
					isOn = ((Boolean) provisionalIF.getProvisionalValue()).booleanValue();
				}
				else
				{
					isOn = ((Boolean) item.getProperty().getPersistentValue()).booleanValue();
				}
				featureSet[3] = Features.createApplicationFeature(isOn ? Features.OFF : Features.ON);
				// The toggle feature is enabled only when editing is allowed for the item.
				featureSet[3].setEnabled(isEditEnabled(item));
			}
			else if (ListItemType.TYPE_TEXTFILED == item.getType())
			{
				featureSet[3] = bkspFeature;
				// backspace only for input items
				if (item instanceof InputItemModel)
				{
					// Backspace is offered only on editable input items; plain text fields such as
					// the MAC address keep it disabled.
					bkspFeature.setEnabled(isEditEnabled(item) && item.isEditable());
				}
				else
				{
					bkspFeature.setEnabled(false);
				}
			}
			else
			{
				featureSet[3] = null;
			}
		}
		// apply and revert follow the modified state
		boolean isModified = isModified();
		applyFeature.setEnabled(isModified);
		revertFeature.setEnabled(isModified);
		return featureSet;
	}

	/**
	 * Called as the user types. Backspace follows the text length, overriding the state
	 * getFeatures set: empty text disables it.
	 */
	public void inputTextChanged(String newText)
	{
		Feature tempArray[] = getFeatures();
		if (newText.length() > 0)
		{
			bkspFeature.setEnabled(true);
		}
		else
		{
			bkspFeature.setEnabled(false);
		}
		ListItemModel selectedItem = (ListItemModel) getSelectedEntry();
		if (selectedItem instanceof InputItemModel)
		{
			/*
			 * The Apply button and Revert button are activated starting with the very first key pressed
			 */
			if (!(((InputItemModel)selectedItem).getDataString().equals(selectedItem.getProperty().getPersistentValue().toString())))
			{
				SettingsMediatorFactory.getMediator().modified(true, pageId);
				if (!applyFeature.getEnabled())
				{
					applyFeature.setEnabled(true);
				}
				if (!revertFeature.getEnabled())
				{
					revertFeature.setEnabled(true);
				}
			}
		}
		// The array was taken from getFeatures before the overrides above, so the status line
		// shows the adjusted enabled states.
		setDynamicFeatures(tempArray);

	}
}
