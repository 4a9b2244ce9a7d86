/*
 * Drives a dial-editing page: it holds the number being edited, mirrors it into an input field and
 * a dial reservation proxy, and places an en-bloc call on the line the call UI model chooses.
 * initialize must run before the other methods. It builds the three softkey features and obtains
 * the call-features property and the reservation that the rest of the class dereferences. Text
 * changes and changes to the callfeaturesenabled property both re-evaluate softkey enablement
 * through getFeatures. Busy, error, exit and back close the page, while a completed call asks the
 * whole application to close.
 */
package cip.comp;

import cip.app.Feature;
import cip.app.IApplicationListener;
import cip.app.KeypadKey;
import cip.callagent.CallFeaturesProperty;
import cip.callhist.CallHistoryExitIf;
import cip.callui.CallUi;
import cip.dir.DialReservationIF;
import cip.dir.DialReservationProxy;
import cip.go4.Features;
import cip.l10n.KateProperty;
import cip.l10n.PhraseTags;
import cip.props.IPropertyListener;
import cip.props.Property;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;
import cip.sys.SystemManager;

public class EditDialModel extends SLComponentModel implements IPropertyListener,
      DialReservationIF, CallHistoryExitIf
{
   /**
    * Slots 0, 1 and 2 hold exit, call and backspace; getFeatures toggles slots 1 and 2 in place
    * and returns this same array.
    */
   private Feature[]  m_dynamicFeatureSet = new Feature[3];
   private String     m_dialString        = "";
   
   private DialReservationProxy  m_dialerReservation = null;
   private CallFeaturesProperty  m_callFeaturesProp = null;
   
   private static final String pageId = "EditDial";
   /**
    * Shared by all instances; each indexed name takes the current value and then increments it, so
    * names run XsiEditDial0, XsiEditDial1, and so on.
    */
   private static long modelIndex = 0;
   
   private static String generateModelName()
   {
      StringBuffer sb = new StringBuffer();
      sb.append("XsiEditDial").append(modelIndex++);
      return sb.toString();
   }

   public EditDialModel(Feature hostFeature, String dialString)
   {
      this(hostFeature, dialString, false);
   }
   
   public EditDialModel(Feature hostFeature, String dialString, boolean genIndexedName)
   {
      super(pageId, hostFeature);
      m_dialString = dialString;
      inputField = new InputItemModel("EditDialField", 0, KateProperty.KATE_TELEPHONE, null);
      
      if (genIndexedName)
      {
         setName(generateModelName());
      }
   }
   
   protected void initialize()
   {
      setTitle(PhraseTags.getPhraseText(3996));      
      
      // Must be assigned before getFeatures runs below, because getFeatures reads it whenever the
      // dial string is non-empty.
      m_callFeaturesProp = (CallFeaturesProperty)SystemManager.getPropertyManager().getProperty("device.callagent.callfeaturesenabled");
      m_callFeaturesProp.addListener(this);
      
      m_dialerReservation = new DialReservationProxy(this, getApplicationProxy());
      m_dialerReservation.initialize();
      m_dialerReservation.setDialString(m_dialString);
      
      m_dynamicFeatureSet[0] =  Features.createApplicationFeature(Features.EXIT, 0);
      m_dynamicFeatureSet[1] =  Features.createApplicationFeature(Features.CALL, 0);
      m_dynamicFeatureSet[2] =  Features.createBackspaceFeature();
      // Runs only after all three slots exist, because getFeatures dereferences slots 1 and 2.
      setDynamicFeatures(getFeatures());
      
      setFocusElement("INPUT_FIELD");
   }

   protected void activated(int reason)
   {
      super.activated(reason);
      inputField.setData(m_dialString);
      // The cursor starts at 0, or at 1 when the string begins with the plus key, so a number
      // starting with that key puts the cursor just after it.
      inputField.setCursorPosition(0);
      if (m_dialString.indexOf(KeypadKey.PLUS.value) == 0)
      {
         inputField.setCursorPosition(1);
      }
      SLInputProxy.getInstance(this.getApplicationProxy().getAppName()).enterInputMode(inputField, this, getApplicationProxy());
   }
   
   protected SLComponentModel createChildModel(ListItemModel itemModel)
   {
      // No list item opens a child page here.
      return null;
   }
   
   protected void featureInvoked(Feature feature, int id)
   {
      // Any other feature value is ignored.
      if (feature.getData().equals(Features.EXIT) || feature.getData().equals(Features.BACK))
      {
         removeMe();
      }
      else if (feature.getData().equals(Features.CALL))
      {
         openCall();
      }
      else if (feature.getData().equals(Features.BKSP))
      {
         backspace();
      }
   }
   
   private void openCall()
   {
      int lineIndex = CallUi.getCallUIModel().getLineIndexToDialWith();
      // The whole string is dialled at once on the line the call UI reports.
      m_dialerReservation.dialEnblocOnLine(lineIndex, m_dialString);
   }
   
   protected Feature[] getFeatures()
   {
      // An empty number disables call and backspace; otherwise call follows the
      // callfeaturesenabled property and backspace is on, while the exit slot is never changed.
      if (m_dialString.length() <= 0)
      {
         m_dynamicFeatureSet[1].setEnabled(false);
         m_dynamicFeatureSet[2].setEnabled(false);
      }
      else
      {
         m_dynamicFeatureSet[1].setEnabled(m_callFeaturesProp.getValue());
         m_dynamicFeatureSet[2].setEnabled(true);
      }      
      return m_dynamicFeatureSet;
   }

   public void performDefaultAction()
   {
      // Reuses the call slot's enabled state, so an empty number or disabled call features make
      // this do nothing.
      if (m_dynamicFeatureSet[1].getEnabled())
      {
         openCall();
      }
   }   
   
   protected void dispose()
   {
      // After this the null checks in pauseMe and resumeMe skip the released reservation.
      m_callFeaturesProp.removeListener(this);
      m_callFeaturesProp = null;
      m_dialerReservation.dispose();
      m_dialerReservation = null;
      m_dialString = null;
   }
   
   protected void pauseMe()
   {
      if (m_dialerReservation != null)
      {
         m_dialerReservation.pause();
      }
      super.pauseMe();
   }

   protected void resumeMe()
   {
      if (m_dialerReservation != null)
      {
         m_dialerReservation.register();
         m_dialerReservation.resume();
      }
      super.resumeMe();
   }

   public void propertyChanged(Property property)
   {
      if (property.getName().equals("device.callagent.callfeaturesenabled"))
      {
         setDynamicFeatures(getFeatures());
      }
   }

   public void propertyAdded(Property property)
   {
      // A newly added property is handled like a change, so the name filter in propertyChanged
      // applies to it too.
      propertyChanged(property);
   }

   public void propertyRemoved(Property property)
   {
   }

   public InterfaceProxy subscribe(MessageFamily family, MessageSink sink)
   {
      return getApplicationProxy().subscribe(family, sink);
   }
   
   public void unsubscribe(InterfaceProxy intProxy)
   {
      getApplicationProxy().unsubscribe(intProxy);
   }
   
   ////////////////////////////////////////////////
   // DialReservationIF implementation.
   ////////////////////////////////////////////////
   
   public void callBusy(Component model)
   {
      removeMe();
   }
   
   public void callComplete()
   {
      // Closes the whole application rather than just this page.
      getApplicationProxy().requestCloseApp(IApplicationListener.ActiveStateChangeCause.FEATURE_INACTIVE);
   }
   
   public void callError()
   {
      removeMe();
   }
   
   public void inputTextChanged(String text)
   {
      m_dialString = text;
      m_dialerReservation.setDialString(m_dialString);
      
      // Enablement depends only on empty versus non-empty, so refresh is limited to new lengths 0
      // and 1; typing "5" then "55" refreshes once, at "5".
      if (m_dialString.length()<2)
      {
         setDynamicFeatures(getFeatures());
      }
   }
   
   ////////////////////////////////////////////////
   // CallHistoryExitIf implementation.
   ////////////////////////////////////////////////
   public void performExitAction()
   {
      removeMe();
   }
   
}
