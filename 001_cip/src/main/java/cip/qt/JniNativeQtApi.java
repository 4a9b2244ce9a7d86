package cip.qt;

/**
 * Every method is a static JNI binding, so the native library finds each one by a symbol built
 * from the package, class and method name. Renaming any of them, or moving the class, breaks
 * linking unless the native side changes to match. An overload of an existing name needs the
 * longer, signature-qualified symbol on the native side.
 */
public final class JniNativeQtApi {
    public static native int initializeUI();

    public static native int setTitle(String window, String title);
    
    public static native String getPageInfo(String window, int type);
       
    public static native int setSubTitle(String window, String subTitle);

    public static native int setPrompt(String window, String prompt);

    public static native int setInput(String window, String input);

    public static native int setState(String window, int stateId);

    public static native int setSelectedIndex(String window, int index);

    /**
     * One entry point serves both ends: getLastindex picks the last visible index instead of the
     * first.
     */
    public static native int getFirstOrLastVisibleIndex(String window, boolean getLastindex);

    public static native int isReachEdge(String window, boolean bTopLeftEdge);

    public static native int setPreserveString(String window, String preservestrng, int addToSofkey);

    public static native int setParameter(String window, int parameter);

    /**
     * Entry i of ids, levels, items, hints, highlights and enables describes one item, the same
     * fields setListItem takes singly. hints is typed Object[], so the compiler checks nothing
     * about its elements; what the native side accepts decides what may go in.
     */
    public static native int setListItems(String window, int[] ids, int[] levels,
            String[] items, Object[] hints, boolean[] highlights, boolean[] enables);
    
    /**
     * Unlike setListItems this also takes an index array and a hintshortCut array; the arrays line
     * up entry by entry as there.
     */
    public static native int replaceListItems(String window, int[] ids, int[] index,
            String[] items, String[] hintshortCut, Object[] hints, boolean[] highlights,
            boolean[] enables);

    public static native int setListItem(String window, int index, int level,
            String item, Object hint, boolean highlight, boolean enable);

    public static native int addListItemByIndex(String window, String item, int index);

    public static native int delListItem(String window, int index, String item);

    public static native int setData2Qt(String from, String data);

    public static native int replaceData2Qt(String from, String data);
    
    public static native int updateListItems(String windowId, int itemId, String item);

    public static native int setImageData(String path, String data);

    public static native int setVideoData(String path, String data);

    public static native int showPage(String window);

    public static native int hidePage(String window);

    public static native int initializePage(String window);

    public static native int disposePage(String window);

    public static native int showWindow(String app);

    public static native int hideWindow(String app);

    public static native int launchApp();

    /**
     * Update single soft key.
     *
     * @param labelId
     *            label of the soft key
     * @param strLabel
     *            label text of the soft key
     * @param actionId
     *            action id of the soft key
     * @param enable
     *            enable or disable the soft key
     * @param title
     *            title of the soft key
     * @param iconData
     *            icon file
     * @param showIcon
     *            show icon or not
     * @param keyId
     *            hardkey id
     */
    public static native int updateSoftkey(int labelId, String strLabel, int actionId,
            boolean enable, String title, String iconData, boolean showIcon, int keyId);

    /**
     * Update soft key set.
     *
     * @param keyLabels
     *            [] label of the soft key
     * @param actIds
     *            [] action id of the soft key
     * @param keyStates
     *            [] state of the soft key
     * @param enables
     *            [] enable or disable the soft key
     * @param iconTitles
     *            [] title of the soft key
     * @param iconFiles
     *            [] icon file
     * @param hasIcon
     *            [] show icon or not
     * @param softkeyOrReason
     *            [] kind of the soft key
     */
    public static native int setSoftkeySet(String[] keyLabels, int[] actIds,
            int[] keyStates, boolean[] enables, String[] iconTitles,
            String[] iconFiles, boolean[] hasIcon, int[] softkeyOrReason);

    /**
     * Soft key event.
     *
     * @param labelId
     *            softkey label id
     * @param actionId
     *            action id
     * @param label
     *            softkey label
     */
    public native static int softkeyEvent(int labelId, int actionId, String label);

    /**
     * Set status if device is idle.
     * <b>Note:</b> this is for qt ui
     *
     * @param isIdle
     *            true if phone is idle
     */
    public native static int setPhoneIdle(boolean isIdle);

    /**
     * Set phone has registered to server or not
     * @param isRegistered indicates whether the phone is registered
     */
    public native static int setRegistered(boolean isRegistered);

    /**
     * Set session visible or not
     * @param isVisible indicates if the session is visible
     */
    public native static int setSessionVisible(boolean isVisible);

    /**
     * Set wall paper image.
     * <b>Note:</b> this is for qt ui
     *
     * @param filePath string of the file path
     */
    public static native int setWallPaper(String filePath);
    
    /**
     * Set header prompt.
     *
     * @param data header prompt
     */
    public static native int setHeaderPrompt(String data, boolean id);
    
    /**
     * Set header sub prompt.
     *
     * @param data header prompt
     */
    public static native int setHeaderSubPrompt(String data);
    
    /**
     * Set header primary line.
     *
     * @param data header line
     */
    public static native int setHeaderDn(String data);

    /**
     * Set header dn info.
     *
     * @param data header dn info
     */
    public static native int setHeaderDnInfo(String data); 

    /**
     * Set header line label.
     *
     * @param data header line label
     */
    public static native int setHeaderLabel(String data);

    /**
     * Set audio path.
     *
     * @param State audio path
     */
    public static native int setHeaderAudioPath(int State);

    /**
     * Set bluetooth connection state.
     *
     * @param State bluetooth connection state
     */
    public static native int setHeaderBtState(int State);

    /**
     * Set cellular mobile connection state.
     *
     * @param State cellular mobile connection state
     */
    public static native int setHeaderMobileState(boolean State);
    
    /**
     * Set local Do Not Disturb state.
     *
     * @param State local Do Not Disturb state
     */
    public static native int setHeaderDNDState(boolean State);

    /**
     * Set connection state of audio (RTP)
     * @param rtpState the connection state
     */
    public static native int setHeaderRTPState(int rtpState);

    /**
     * Set wifi state.
     *
     * @param state wifi state
     */
    public static native int setHeaderWifiState(int state);

    /**
     * Set arrow to the header.
     *
     * @param arrow arrow to command indicator
     */
    public static native int setHeaderArrow(boolean arrow);

    public static native int setHeaderTextInData(String Key, int lineId);

    /**
     * Set line key.
     */
    public static native int setLineKey(int lineIndex, int lineType,
            int lineState, int feature, int iconSource, String iconData, boolean iconIndicator,
            boolean indicator, int extend, int lineId, int image);

    /**
     * Set line key set.
     */
    public static native int setLineKeys(int[] lineIndex, int[] lineType,
            int[] lineState, int[] feature, int[] iconSource, String[] iconData,
            boolean[] iconIndicator, boolean[] indicator, int[] extend,
            int[] lineId, int[] image);

    /**
     * Select the line.
     *
     * @param lineKeyId
     *            line id in line key set
     */
    public static native int selectLine(int lineKeyId);

    /**
     * Set embrace status on line key indexed.
     *
     * @param index index in line key set
     * @param lineType indicates the line key type
     * @param lineState indicates the line key state
     * @param iconType indicates icon type
     */
    public static native int setEmbraceStatus(int index, int lineType, int lineState,
            boolean status, int iconType, boolean emStatus);

    /**
     * Entry i of each array describes one session. This takes leftIcon, which updateSession lacks,
     * and updateSession takes lineId, which this lacks.
     */
    public static native int setSessions(int[] sessionId, int[] sessionType,
            int[] leftIcon, String[] rightIcon, String[] dnInfo, int[] sessionState,
            boolean[] mute, int[] direction, String[] calledNum, boolean[] isHold, int[] feature);
    
    public static native int updateSession(int lineId, int sessionId, int sessionType,
                String rightIcon, String dnInfo, int sessionState, boolean mute, 
                int direction, String calledNum, boolean isHold, int feature);

    /**
     * Select session.
     *
     * @param sessionId id of session
     */
    public static native int selectSession(int selectedIndex, int sessionId);
    
    /**
     * duration is text, so the caller formats it before the call; duration[i] belongs to
     * sessionId[i].
     */
    public static native int updateSessionsDuration(int[] sessionId, String[] duration);
    
    /**
     * phrases[i] is the text for label phraseLabel[i].
     */
    public static native int loadPhrases(int[] phraseLabel, String[] phrases);
    
    public static native int loadPages(boolean mode);
    
    public static native int setContrast(String filePath);
    
    /**
     * start notification
     * @param type indicates the type of notification
     * @param id indicates the identification
     */
    public static native int startNotification(int type, int id, String currentPage, String direction, int x);

    /**
     * start the notification Heads up display i.e. HUD
     * @param type indicates the type of notification
     * @param id indicates the identification
     */
    public static native int startNotificationHUD(int type, int id, int x, int y, int width, int height);
    
    /**
     * stop notification
     * @param type indicates the type of notification
     * @param id indicates the identification
     */
    public static native int stopNotification(int index, int type, int id);
    public static native int setFontSizeAdjust(int step);
    /**
     * One size per UI area, in the order key bar, soft key icon, list view, line key, hot key;
     * swapping two of these int arguments still compiles.
     */
    public static native int setFontSize(int key_bar_font_size,int softkey_icon_font_size,int listview_font_size, int line_key_font_size, int hotkey_font_size);
    
    /**
     * set time and date
     * @param timeDate the time and date
     */
    public static native int setTimeDate(String timeDate);
    
    public static native int setAppStsTitle(String title);
    public static native int setAppStsVisible(boolean needShow);
    public static native int setAppStsTimer(String historyPage);
    public static native int setAppStsImageData(String imageData);

    /**
     * Check the image
     *
     * @param imgFilePath image file path to check
     * @param width target image width
     * @param height target image height
     * @param rotation target rotation
     */
    public static native boolean isValidImage(String imgFilePath, int width, int height, int rotation);

    /**
     * Retrieve image alpha channel
     *
     * @param imgFilePath image file path to check
     * @param width target image width
     * @param height target image height
     * @param imgSize image size
     * @param rotation target rotation
     */
    public static native byte[] getAlphaArray(String imgFilePath, int width, int height, int imgSize, int rotation);
    
    /**
     * Enable right/left alignment over UI 
     * @param eEntry to set or reset the alignment 
     */
    public static native boolean setAlignment(boolean eEntry );

    public static native String showCommand(int command, String data);
    
    public static native int shutdown();
    
    public static native boolean checkFont(String fontName);

    /**
    * Initialize the video part in the UI
    */
    public static native int videoInitialize();
    
    /**
     * show soft Key bar
     *
     *@param visibility set if soft key bar can show or hide
     */
    public static native int showSoftkeyBar(boolean visibility);
    
    /**
     *set debug level
     *@param level debug level
     */
    public static native void setDebugQtLevel(String level, String product);    

    public static native int setPreservationMode(boolean isPreservationMode);
    
    /**
     * load the native library in qt
     */
    static {
        // Runs once, when the class is first initialized, so the library loads on the first use of
        // any method here.
        try {
            // The bare name is mapped per platform by System.mapLibraryName, for example to
            // libQt.so on Linux.
            System.loadLibrary("Qt");
        } catch (Throwable e) {
            // A failure is only printed, so class initialization still succeeds; each native
            // method then throws UnsatisfiedLinkError when it is called.
            e.printStackTrace();
        }
    }
}
