/*
 * Exposes the native Qt layer to Java as static calls keyed by page or window id, most of which
 * pass their arguments straight to JniNativeQtApi and return its result. For list pages it
 * flattens ListItemModel lists into parallel per-field arrays whose slot i all describe item i. It
 * flattens FireboxSoftkey arrays the same way, trimmed after the last labelled key. The makeJson
 * helpers build JSON text by concatenation, quoting and escaping string values. Loading the class
 * registers the Qt trace categories before any method runs.
 */
package cip.comp;

import cip.app.FireboxSoftkey;
import cip.logger.ITraceCmd;
import cip.qt.JniNativeQtApi;
import cip.sys.SystemManager;
import cip.util.List;
import cip.util.StringUtil;

import java.util.Hashtable;
import java.util.Iterator;

public class QtProvider {

	/**
	 * formatListItem writes these tag names unquoted; the separators below are also reused by the
	 * makeJson helpers, where TAG_EQUAL ":" and TAG_SEPERATOR "," act as JSON's key/value and
	 * element separators.
	 */
	public static String TAGNAME_TYPE = "type";
	public static String TAGNAME_INDEX = "index";
	public static String TAGNAME_ITEMID = "itemId";
	public static String TAGNAME_VALUE = "value";
	public static String TAGNAME_ENABLED = "enalbed";
	public static String TAGNAME_EDITABLED = "editabled";
	public static String TAG_EQUAL = ":";
	public static String TAG_SEPERATOR = ",";
	public static String ARRAY_SEPERATOR_LEFT = "[";
	public static String ARRAY_SEPERATOR_RIGHT = "]";
	public static String ITEM_SEPERATOR_LEFT = "{";
	public static String ITEM_SEPERATOR_RIGHT = "}";
	
	 static{
		   // Runs once when the class loads, so the five Qt trace categories are registered before
		   // any method here is called.
		   ITraceCmd traceCmd = (ITraceCmd)SystemManager.getService(ITraceCmd.class).getInterface(ITraceCmd.class);
		 	traceCmd.registerCategory(TraceDefaults.category_qt_all, TraceDefaults.listener_qt_all);
			traceCmd.registerCategory(TraceDefaults.category_qt_video, TraceDefaults.listener_qt_video);
			traceCmd.registerCategory(TraceDefaults.category_qt_page, TraceDefaults.listener_qt_page);
			traceCmd.registerCategory(TraceDefaults.category_qt_jni, TraceDefaults.listener_qt_jni);
			traceCmd.registerCategory(TraceDefaults.category_qt_automation, TraceDefaults.listener_qt_automation);
	      
	   }
	public static int initializeUI()
	{
		JniNativeQtApi.initializeUI();
		// Always returns 1, regardless of what the native call does; launchApp below behaves the
		// same way.
		return 1;
	}
	
	public static int launchApp()
	{
		JniNativeQtApi.launchApp();
		return 1;
	}
	
	public static int setTitle(String pageId, String title)
	{
		return JniNativeQtApi.setTitle(pageId, title);
	}
	public static String getPageInfo(String pageId, int type)
	{
		return JniNativeQtApi.getPageInfo(pageId, type);
	}
	public static int setSubTitle(String pageId, String subTitle)
	{
		return JniNativeQtApi.setSubTitle(pageId, subTitle);
	}
	public static int setPrompt(String pageId, String prompt)
	{
		return JniNativeQtApi.setPrompt(pageId, prompt);
	}
	public static int setInput(String pageId, String input)
	{
		return JniNativeQtApi.setInput(pageId, input);
	} 
	public static int setState(String pageId, int option)
	{
		return JniNativeQtApi.setState(pageId, option);
	}	
	public static int setSelectedIndex(String pageId, int index)
	{
		return JniNativeQtApi.setSelectedIndex(pageId,index);
	}
   /**
	*get first visible index
	*/
	public static int getFirstVisibleIndex(String pageId)
	{
		// Both visible-index lookups share one native call; true asks for the first index and
		// false, below, for the last.
		return JniNativeQtApi.getFirstOrLastVisibleIndex(pageId, true);
	}
	
	public static int getLastVisibleIndex(String pageId)
	{
		return JniNativeQtApi.getFirstOrLastVisibleIndex(pageId, false);
	}
	
	
	public static int setPreserveString(String pageId, String preserveString, int index)
	{
		// Only slots 0 through 4 exist; any other index, such as 5 or -1, throws RuntimeException
		// before native code is reached.
		if (index >=0 && index <5)
			return JniNativeQtApi.setPreserveString(pageId, preserveString,index);
		else
			throw new RuntimeException("Only support 5 preserved string");
	}
		
	public static int setParameter(String pageId, int parameter)
	{
		return JniNativeQtApi.setParameter(pageId, parameter);
	}
	public static int setListItems(String pageId, cip.util.List items)
	{
		// Six parallel arrays, all sized to the list, so slot i of each describes item i; an empty
		// list sends empty arrays.
		int indexNums[]= new int[items.size()];
		int types[]= new int[items.size()];
		String ids[]= new String[items.size()];
		Object values[]= new Object[items.size()];
		boolean enableds[]= new boolean[items.size()];
		boolean editables[]= new boolean[items.size()];
		
		for(int i = 0; i<items.size(); i++){
			// Each element must be a ListItemModel, or the cast throws ClassCastException.
			ListItemModel itemModel = (ListItemModel)items.get(i);
			indexNums[i] = itemModel.getIndex();
			types[i] = itemModel.getType();
			ids[i] = itemModel.getId();
			// A bound property supplies the value as its persistent value's string; without one,
			// the item's label value is used.
			if(itemModel.getProperty() !=null)
				values[i] = itemModel.getProperty().getPersistentValue().toString();
			else
				values[i] = itemModel.getLabelValue();
			enableds[i] = itemModel.isEnabled();
			editables[i] = itemModel.isEditable();
		}	
		return JniNativeQtApi.setListItems(pageId, indexNums, types, ids, values, enableds, editables);
	}

	
	/**
	 * Sends the caller's string unchanged, unlike replaceListItems, which builds arrays from
	 * models.
	 */
	public static int replaceListItemsJason(String pageId, String itemStr)
	{
      return JniNativeQtApi.replaceData2Qt(pageId,itemStr);
	}
	public static int replaceListItems(String pageId, cip.util.List items)
	{
		int indexNums[]= new int[items.size()];
		int types[]= new int[items.size()];
		String ids[]= new String[items.size()];
		// Same flattening as setListItems plus a labels array, so native code receives the label
		// and the value separately.
		String labels[]= new String[items.size()];
		Object values[]= new Object[items.size()];
		
		boolean enableds[]= new boolean[items.size()];
		boolean editables[]= new boolean[items.size()];
		
		for(int i = 0; i<items.size(); i++){
			ListItemModel itemModel = (ListItemModel)items.get(i);
			indexNums[i] = itemModel.getIndex();
			types[i] = itemModel.getType();
			ids[i] = itemModel.getId();
			labels[i] = itemModel.getLabel();
			if(itemModel.getProperty() !=null)
				values[i] = itemModel.getProperty().getPersistentValue().toString();
			else
				values[i] = itemModel.getLabelValue();
			enableds[i] = itemModel.isEnabled();
			editables[i] = itemModel.isEditable();
		}	

		return JniNativeQtApi.replaceListItems(pageId, indexNums, types, ids, labels, values, enableds, editables);
	}
	
	public static int setListItem(String pageId, ListItemModel itemModel)
	{
		String value = null;
		// Same value rule as the list methods: the property's persistent value as text, else the
		// label value.
		if(itemModel.getProperty() != null)
			value = itemModel.getProperty().getPersistentValue().toString();
		else
			value = itemModel.getLabelValue();

		return JniNativeQtApi.setListItem(pageId,itemModel.getIndex(), itemModel.getType()
			,itemModel.getId(), value, itemModel.isEnabled(), itemModel.isEditable());
	}

	public static int addListItem(String pageId, String content, int position)
	{
		return JniNativeQtApi.addListItemByIndex(pageId, content, position);
	}

	public static int delListItem(String pageId, ListItemModel item)
	{
		return JniNativeQtApi.delListItem(pageId, item.getIndex(), item.getId());
	}
	
	public static int deleteListItem(String pageId, int itemIndex ){
		// Deletes by position only, sending an empty id.
		return JniNativeQtApi.delListItem(pageId, itemIndex, "");
	}
	
	public static int deleteListItem(String pageId, String itemId ){
		// Deletes by id only, sending -1 as the index.
		return JniNativeQtApi.delListItem(pageId, -1, itemId);
	}
	
	public static int showPage(String pageId)
	{
		return JniNativeQtApi.showPage(pageId);
	}
	
	public static int hidePage(String pageId)
	{
		return JniNativeQtApi.hidePage(pageId);
	}
	
	public static int initializePage(String pageId)
	{
		return JniNativeQtApi.initializePage(pageId);
	}
	
	public static int disposePage(String pageId)
	{
		return JniNativeQtApi.disposePage(pageId);
	}
	
	

	public static int showWindow(String windowId)
	{
		return JniNativeQtApi.showWindow(windowId);
	}
	
	public static int hideWindow(String windowId)
	{
		return JniNativeQtApi.hideWindow(windowId);
	}
	
	public static int setImageData(String pageId,String imageData)
	{
		return JniNativeQtApi.setImageData(pageId,imageData);
	}

	private static String formatListItem(ListItemModel itemModel)
	{
		// Builds a brace-wrapped, comma-separated list of unquoted tag:value pairs, for example
		// {type:3,index:0,itemId:ring,value:,enalbed:true,editabled:false} for an item with no
		// property; unlike the list methods it leaves value empty instead of using the label
		// value.
		StringBuffer bf = new StringBuffer();
		bf.append(ITEM_SEPERATOR_LEFT);
		bf.append(TAGNAME_TYPE).append(TAG_EQUAL).append(itemModel.getType());
		bf.append(TAG_SEPERATOR);
		bf.append(TAGNAME_INDEX).append(TAG_EQUAL).append(itemModel.getIndex());
		bf.append(TAG_SEPERATOR);
		bf.append(TAGNAME_ITEMID).append(TAG_EQUAL).append(itemModel.getId());
		bf.append(TAG_SEPERATOR);
		if(itemModel.getProperty() != null)
			bf.append(TAGNAME_VALUE).append(TAG_EQUAL).append(itemModel.getProperty().getPersistentValue());
		else
			bf.append(TAGNAME_VALUE).append(TAG_EQUAL).append("");
		bf.append(TAG_SEPERATOR);
		bf.append(TAGNAME_ENABLED).append(TAG_EQUAL).append(itemModel.isEnabled());
		bf.append(TAG_SEPERATOR);
		bf.append(TAGNAME_EDITABLED).append(TAG_EQUAL).append(itemModel.isEditable());
		bf.append(ITEM_SEPERATOR_RIGHT);
		return bf.toString();
	}



	public static void updateSoftkey(int index,FireboxSoftkey softkey)
	{
		// A null softkey sends nothing; otherwise all seven feature attributes go out together
		// with the slot index.
		if (softkey != null)
			JniNativeQtApi.updateSoftkey(index,softkey.getFeature().getLabel(),softkey.getFeature().getMode(),
				softkey.getFeature().getEnabled(),softkey.getFeature().getIcon(),softkey.getFeature().getDisabledIcon(),
				softkey.getFeature().isRtl(),softkey.getFeature().getType());
	}

	public static void setSoftkeySet(FireboxSoftkey[] softkeySet)
	{
		if (softkeySet == null)
			return;

		// Trailing slots after the last key with a non-empty label are dropped, so [A, null, B,
		// unlabelled] gives length 3; with no labelled key the length is 0 and empty arrays are
		// sent.
		int length = getLastValidLabel(softkeySet) + 1;

		String[] label = new String[length];
		int[] index = new int[length];
		int[] mode = new int[length];
		boolean[] isEnable = new boolean[length];
		String[] icon = new String[length];
		String[] disabledIcon = new String[length];
		boolean[] isRTL = new boolean[length];
		int[] type = new int[length];

		for(int i=0; i<length; i++)
		{
			FireboxSoftkey tmpSoftKey = softkeySet[i];
			// Non-null keys keep their own data even if unlabelled, while null gaps such as slot 1
			// above get a placeholder with index -1, mode -1, empty strings and disabled.
			if(tmpSoftKey != null)
			{
				label[i] = tmpSoftKey.getFeature().getLabel();
				index[i] = i;
				mode[i] = tmpSoftKey.getFeature().getMode();
				isEnable[i] = tmpSoftKey.getFeature().getEnabled();
				icon[i] = tmpSoftKey.getFeature().getIcon();
				disabledIcon[i] = tmpSoftKey.getFeature().getDisabledIcon();
				isRTL[i] = tmpSoftKey.getFeature().isRtl();
				type[i] = tmpSoftKey.getFeature().getType();
			}
			else
			{
				label[i] = "";
				index[i] = -1;
				mode[i] = -1;
				isEnable[i] = false;
				icon[i] = "";
				disabledIcon[i] = "";
				isRTL[i] = false;
				type[i] = 0;
			}
		}
		JniNativeQtApi.setSoftkeySet(label,index,mode,isEnable,icon,disabledIcon,isRTL,type);
	}
	
	private static int getLastValidLabel(FireboxSoftkey[] softkeySet)
	{
		// -1 means no labelled key was found, which makes setSoftkeySet's length 0.
		int ret = -1;
		for (int i=0; i < softkeySet.length; i++)
		{
			FireboxSoftkey tmpSoftKey = softkeySet[i];
			if (tmpSoftKey != null)
			{
				String label = tmpSoftKey.getFeature().getLabel();
				// Null and empty labels both count as unlabelled.
				if (label != null && !"".equals(label))
					ret = i;
			}
		}
		return ret;
	}
	
	public static int softkeyEvent(int index, int state, String Label)
	{
		return	JniNativeQtApi.softkeyEvent(index, state, Label);
	}


	private static String jsonTranslate(String str)
	{   
		
		// Backslashes are doubled before quotes are escaped; in the other order, the backslash
		// added before each quote would be doubled too. Trace: a"b\ becomes a"b\\ and then a\"b\\.
		str = StringUtil.replaceText(str, "\\" , "\\\\");
		str = StringUtil.replaceText(str, "\"" , "\\\"");
		return str;
	}
	public static String makeJsonAttribute(String attrName, boolean value)
	{
		StringBuffer attrBuf = new StringBuffer();
		// Emits "name":value with the value unquoted, so makeJsonAttribute("on", true) gives
		// "on":true; the int and float overloads below work the same way, and the attribute name
		// itself is never escaped.
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		attrBuf.append(value);
		return attrBuf.toString();
	}
	
	public static String makeJsonAttribute(String attrName, int value)
	{
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		attrBuf.append(value);
		return attrBuf.toString();
	}
	
	public static String makeJsonAttribute(String attrName, float value)
	{
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		attrBuf.append(value);
	 	return attrBuf.toString();
	}
	
	public static String makeJsonAttribute(String attrName, String attrValue)
	{
		
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		// String values are quoted and escaped, so the value a"b under name k gives "k":"a\"b".
		attrBuf.append("\"").append(jsonTranslate(attrValue)).append("\"");
		
		
		return attrBuf.toString();
	}
	
	public static String makeJsonAttribute(String attrName, Object[] attrValue)
	{
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		attrBuf.append(ARRAY_SEPERATOR_LEFT);
		// A null array yields "name":[]; every element is written as a quoted, escaped toString,
		// so {1, 2} gives "name":["1","2"], and each element must be non-null or toString throws
		// NullPointerException.
		if(attrValue != null)
		{
			StringBuffer arrBuf = new StringBuffer();		
			for(int i=0; i<attrValue.length; i++)
			{
				if(i > 0)
					arrBuf.append(QtProvider.TAG_SEPERATOR);
				arrBuf.append("\"").append(jsonTranslate(attrValue[i].toString())).append("\"");
		
			}
			attrBuf.append(arrBuf.toString());
		}
		attrBuf.append(ARRAY_SEPERATOR_RIGHT);
		return attrBuf.toString();
	
	}
	

	
	public static String makeJsonAttribute(String attrName, Object attrValue)
	{
         
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append("\"").append(attrName).append("\"").append(QtProvider.TAG_EQUAL);
		// Chosen by the argument's static type: a String goes to the String overload and an
		// Object[] to the array one, but an Integer 5 lands here and becomes "n":"5", quoted,
		// unlike the int overload's "n":5. A null attrValue throws NullPointerException.
		attrBuf.append("\"").append(jsonTranslate(attrValue.toString())).append("\"");
		return attrBuf.toString();
	}
	
	
	public static String makeJsonObject(String[] parmArr)
	{
		// Joins already-formatted attributes with commas inside braces without checking or
		// escaping them, for example {"a":1,"b":"x"}; an empty array gives {}.
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append(ITEM_SEPERATOR_LEFT);
		for(int i=0; i<parmArr.length; i++)
		{
			if(i > 0)
				attrBuf.append(QtProvider.TAG_SEPERATOR);
			attrBuf.append(parmArr[i]);
		}
		attrBuf.append(ITEM_SEPERATOR_RIGHT);
		return attrBuf.toString();	
	}
	
	public static String makeJsonObject(String id, String[] parmArr)
	{
		StringBuffer attrBuf = new StringBuffer();
		attrBuf.append(ITEM_SEPERATOR_LEFT);
		// The id attribute always comes first and a comma precedes every later entry, so id p1
		// with an empty parmArr gives {"id":"p1"} with no trailing comma.
		attrBuf.append(makeJsonAttribute("id",id));
		for(int i=0; i<parmArr.length; i++)
		{
			attrBuf.append(QtProvider.TAG_SEPERATOR);
			attrBuf.append(parmArr[i]);
		}
		attrBuf.append(ITEM_SEPERATOR_RIGHT);
		return attrBuf.toString();	
	}
	
	public static String makeJsonArray(String[] parmArr)
	{
		StringBuffer attrBuf = new StringBuffer();
		// Same joining as makeJsonObject but in square brackets; entries are written raw, so
		// string entries must already be quoted.
		attrBuf.append(ARRAY_SEPERATOR_LEFT);
		for(int i=0; i<parmArr.length; i++)
		{
			if(i > 0)
				attrBuf.append(QtProvider.TAG_SEPERATOR);
			attrBuf.append(parmArr[i]);
		}
		attrBuf.append(ARRAY_SEPERATOR_RIGHT);
		return attrBuf.toString();	
	}

	public static void updatePageDatas(String pageId,String jsonStr)
	{
		JniNativeQtApi.setData2Qt(pageId,jsonStr);
	}
	
	public static void updateListItems(String pageId, int index, String jsonStr)
   {
      JniNativeQtApi.updateListItems(pageId, index, jsonStr);
   }
	
	public static void loadPhrases(Hashtable phrases)
	{
		// Both arrays are sized to the table, so an empty table sends two empty arrays.
		int size = phrases.size();
		int index = 0;
		int pid[] = new int[size];
		String phraseStrings[] = new String[size];
		// Order follows Hashtable iteration, not key order. Ids and texts stay paired because both
		// are written at the same index. Keys must be Integer and values String.
		for(Iterator iter = phrases.keySet().iterator(); iter.hasNext() ; )
		{
			Integer key = (Integer)iter.next();
			String value = (String)phrases.get(key);
			pid[index] = key.intValue();
			phraseStrings[index] = value;
			index++;
		}
		JniNativeQtApi.loadPhrases(pid,phraseStrings);
	}

	public static void loadPages(boolean isRtl)
	{
		JniNativeQtApi.loadPages(isRtl);
	}



	public static void setContrast(String backlight)
	{
		JniNativeQtApi.setContrast(backlight);
	}


	public static void setHEdgeInfo(boolean isNonSkin, boolean isRtl, String subName)
	{
	}

	public static int startNotification(int type, int id, String title, String message, int duration)
	{
	    return JniNativeQtApi.startNotification(type, id, title, message, duration);
	}

	public static int startNotification(int type, int id, int level, int width, int x, int y) 
   {
       // This overload goes to the HUD variant of the native call and takes level, width and
       // position instead of title and message.
       return JniNativeQtApi.startNotificationHUD(type, id, level, width, x, y);
   }
	public static int stopNotification(int type, int id, int progressive)
	{
		return JniNativeQtApi.stopNotification(type, id, progressive);
	}

   public static int setFontSizeAdjust(int index)
   {
		return JniNativeQtApi.setFontSizeAdjust(index);

   }
   public static String showCommand(int type, String command)
   {
		return JniNativeQtApi.showCommand(type, command);

   }
   
   public static int setTimeDate(String DateTime)
   {
		 return JniNativeQtApi.setTimeDate(DateTime);

   }

   public static int shutdown()
   {
		 return JniNativeQtApi.shutdown();
   }

	public static byte[] getAlphaArray(String imgFilePath, int width, int height, int imgSize, int rotation) {
       return JniNativeQtApi.getAlphaArray(imgFilePath, width,height,imgSize,rotation);
	}
	
	public static int videoInitialize() {
       return JniNativeQtApi.videoInitialize();
	}
	
	public static void showSoftkeyBar(boolean on_off) {
       JniNativeQtApi.showSoftkeyBar(on_off);
	}

	
	public static void setDebugQtLevel(String level, String module) {
       JniNativeQtApi.setDebugQtLevel(level, module);
	}
	
}
