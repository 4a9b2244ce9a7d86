package cip.comp;

import cip.app.KeypadKey;
import cip.app.NavigationKey;
import cip.g3.r2d.Skin;
import cip.l10n.KateProperty;
import cip.logger.Level;
import cip.mmgr.IMediaManagerUserInput;
import cip.props.PropertyException;
import cip.sys.ITimerListener;
import cip.sys.SystemManager;
import cip.sys.Timer;

import java.util.HashMap;

public class SLInputProxy implements ITimerListener
{
    /* Master of the input module. Key and navigation events are delegated from the
     * application layer; this class decides how each event is handled and updates
     * the InputItemModel accordingly.
     * 
     * Key events are mapped with the input lookup table (kate), which defines the
     * input modes and the character sequence of every key.
     * 
     * Timers are used for the kate display timeout (alpha input) and for the
     * plus dial timeout (telephone input, long "*" at the start turns into "+").
     * 
     * kate:  1. KATE_TELEPHONE: each key-pressed is immediately mapped to its one specific char
     *        2. KATE_NUMERIC, KATE_IPV4ADDR, KATE_DATE, KATE_TIME: digits only
     *        3. KATE_HEX and KATE_DECIMAL: special mappings
     *        other, treat as normal alpha char input*/
    private static HashMap mProxyMap=new HashMap();//store all alive input-proxy

    private SLTaskModel.ApplicationProxy appProxy=null;
    private InputItemModel target=null;
    private String inputStr="";//saving for the current/cursor input result
    private KateProperty kate;//source
    /**
     * This holds the index into the kate list of the char a repeated press of lastKey will show
     * next.
     */
    private int currentCharPosition=0;// position of kate-list
    private int currentCursorPosition=0;// position of cursor
    private KeypadKey lastKey;//saving for the last-pressedKey
    //---kate display timeout
    private static final String KATE_DISPLAY_TIME_OUT ="timer_kate_display_timeout";
    private ITimerListener.Proxy timerProxy;//interface by main-flow(for only this)
    /**
     * NULL_TIMER marks that no kate timer exists, so the code compares against it and never
     * against null.
     */
    private Timer currentTimer=Timer.NULL_TIMER;//current kate timer(ond only ONE at one time) 
    private static final int bubbleTimer=750;
    //---plus dial timeout
    private static final String PLUS_DIAL_TIME_OUT ="timer_plus_dial_timeout";
    private Timer plusDialTimer=Timer.NULL_TIMER;//plus dial timer(ond only ONE at one time) 
    private static final int PLUS_DIAL_TIMER_INTERVAL = 1000;
    //---
    private InputValidator validator;//means to quit the normal exit from this states
    private InputWatcher inputWatcher;//listener for change in inputMode and text
    private boolean isEditing;//proxy is currently active?

    /**
     * If the kate property cannot be read, a default KateProperty is used so key mapping still
     * works.
     */
    private SLInputProxy(){
        try{
            kate=(KateProperty)SystemManager.getPropertyManager().getProperty("device.localization.kate");
        }catch(PropertyException e){
            if(TraceDefaults.checkLevel(Level.DEBUG)){
                TraceDefaults.traceInterface.printStackTrace(e);
            }
            kate=new KateProperty();//fall back to the default table
        }
    }
     /**
     * Singleton Pattern!
     * get alive SLInputProxy from map which can be found by tag, otherwise
     * new one and put into.
     */
    public static  SLInputProxy getInstance(String tag){
        SLInputProxy inputProxy = null;
        synchronized(mProxyMap){
            if(containInputProxy(tag) != true){
                inputProxy = new SLInputProxy();
                mProxyMap.put(tag, inputProxy);
            }else{
                inputProxy =(SLInputProxy) mProxyMap.get(tag);
            }
        }
        return inputProxy;
    }
    public static boolean containInputProxy(String tag){
        boolean result = false;
        synchronized (mProxyMap) {
            result = mProxyMap.containsKey(tag);
        }
        return result;
    }
    public static void removeFromProxyMap(String tag){
        synchronized (mProxyMap) {
            if(containInputProxy(tag)){
                mProxyMap.remove(tag);
            }
        }
    }
    /**
     * when entered into character-input State
     *  1.initialization of appProxy and invoking type of InputItemModel
     *  2.subscribe notification of inputMode-change and text-change
     *  3. set state of InputItemModel
     *  
     */
    public void enterInputMode(InputItemModel inputField, InputWatcher watcher ,SLTaskModel.ApplicationProxy paraAppProxy)
    {
        debug("enterInputMode", "==! enterInputMode...");
        // A disabled field leaves the proxy untouched, so isEditing and the previous target stay
        // as they were.
        if (!inputField.isEnabled()) {
            // just return if the InputItemModel is disabled
            debug("enterInputMode", "InputItemModel is disabled, just return.");
            return;
        }
        this.inputWatcher=watcher;
        appProxy=paraAppProxy;//task holding the ITimerListener
        target=inputField;
        // reset input on input start or cursor to last position
        if (target.resetOnInputStart()) {
            target.reset();
        } else {
            target.setCursorPosition(target.getDataString().length());
        }
        target.setShowKate(false);
        // From here on the proxy edits its own copy of the text and cursor and pushes them to the
        // target after each change.
        inputStr=target.getDataString();
        currentCursorPosition = target.getCursorPosition();
        
        //notification to view-layer interface start editing
        target.setEditable(true);
        isEditing=true;
        inputWatcher.notifyInputUpdate();//notification for input-string or any attributes change along with Timer
        inputWatcher.inputStateChanged(true);
        inputWatcher.inputTextChanged(inputStr);//text changed
    }
    
    /**
     * If the validator rejects the text, editing goes on unless override is set, in which case
     * input ends anyway.
     */
    public void stopInput(boolean override)
    {
        if(validator!=null)//has some validation work to do
        {
            if(!validator.validate(inputStr))//validator refuse to accept input return to here
            {
                if(!override)//only override to exit the abnormal status
                {
                    return;//don't leave intptModeWatcher.inputStateChanged(false) the wrong status need to be dealed with
                }
            }
        }
        escapeInputMode();
    }
    
    /**
     * Returns at once when not editing, so repeated calls are harmless. Every field is reset
     * because the same instance is handed out again for its tag.
     */
    public void escapeInputMode(){
    	if(isEditing==false) return ;
        debug("escapeInputMode", "==! escapeInputMode");
        //1.destroy timer for item to stop within kate_display
        if(currentTimer!=Timer.NULL_TIMER)//current timer active
        {
            if(currentTimer.getIsRunning())//timer canceled or expired 
            {
                currentTimer.cancel();
                hideKate();
            }
        }
        currentTimer=Timer.NULL_TIMER;
        //destroy timer for item to stop within plusDialTimer_dial
        plusDialTimer.cancel();
        plusDialTimer=Timer.NULL_TIMER; 
        //2. notification attributes change
        target.setEditable(false);
        isEditing=false;
        inputWatcher.notifyInputUpdate();
        //3. delete the inputValidator
        removeValidator();
        //4. reset all states
        target=null;//make ready for releasing item
        inputStr="";
        currentCursorPosition = 0;
        currentCharPosition = 0;
        //5. notify the end of input process to InputWatcher
        inputWatcher.inputStateChanged(false);;
        inputWatcher=null;//make clean before it's recalled by another call
        //6.clear timerProxy
        timerProxy=null;
        //7.clear last key pressed
        lastKey=null;
        // must reset all parameter at the same time because singtleton pattern!!!!!
    }
    
    public boolean isEditing(){
    	return isEditing;
    }
    
    /**
     * key hit received
     * handled according to the input mode of the target
     */
    protected void processKeyDownEvent(KeypadKey theKey)
    {
        // Filter out unecessary keys
        if(!isValidKeyStrike(theKey)){
            error("processKeyDownEvent"," ignore theKey [inValid]") ;
            return ;
        }
        if (!target.isEnabled() || !target.isEditable())
        {
            error("processKeyDownEvent"," ignore theKey [disable or not editable]") ;
            return;
        }
        debug("processKeyDownEvent", "==! processKeyDown: "+theKey.value);      
        //exception for segmental input 
        if(target instanceof SegmentalInputIF){
        	// A selection in a segmental field means the typed char replaces the current segment,
        	// so the local copy of the text and the cursor are cleared first.
        	if(target.getSelectionEnd() > 0){
        		inputStr="";
                currentCursorPosition = 0;  
                target.setSelectionEnd(0);
        	}
        }
        
        /* Direct input modes are handled first,
         * the remaining modes are alpha (kate-list) input with Timer */
        if(target.getInputMode()==KateProperty.KATE_HEX&&kate.getListFromKey(target.getInputMode().getId(),theKey).length()==0){
            return;
        }
        // In hex mode every key except '2' and '3' inserts the first char of its list directly.
        // Keys '2' and '3' fall through to the alpha branch below, so they cycle through their
        // list with the kate timer.
        if(target.getInputMode()==KateProperty.KATE_HEX&&theKey.value!='2'&&theKey.value!='3') // KATE_HEX 
        {
            if(currentTimer!=Timer.NULL_TIMER)//current timer active
            {
                currentTimer.cancel();//timer canceled or expired 
                currentTimer=Timer.NULL_TIMER;
                hideKate();
            }
            //deal with Key's char(after select or before timer expire)
            if(inputStr.length()<target.getAllowedMaxChars())
                addCharacterToView(kate.getListFromKey(target.getInputMode().getId(),theKey).charAt(0));
            return;
        }
        else if(target.getInputMode()==KateProperty.KATE_TELEPHONE)//Alphanumerics telephone input mode
        {
            if(inputStr.length()<target.getAllowedMaxChars())
            {
            	// A "*" typed at the very start arms the plus dial timer. Releasing "*"
            	// (processKeyUpEvent) or pressing any other key cancels it. Only a hold that lasts
            	// the full 1000 ms turns the leading "*" into "+".
            	if(KeypadKey.STAR.equals(theKey) && (target.getCursorPosition() == 0)) 
            	    startPlusDialTimer();
                else
                     cancelPlusDialTimer();
                addCharacterToView(theKey.value);
            }
            return;
        }
        else if(target.getInputMode()==KateProperty.KATE_NUMERIC || 
        		target.getInputMode() == KateProperty.KATE_IPV4ADDR ||
        		target.getInputMode() == KateProperty.KATE_DATE ||
        		target.getInputMode() == KateProperty.KATE_TIME ) //Numerics input mode
        { 
            if(inputStr.length()<target.getAllowedMaxChars()){
            	//can not add "*" or "#" in numeric modes
            	if(KeypadKey.STAR.equals(theKey) || KeypadKey.POUND.equals(theKey))
            		return;
                addCharacterToView(theKey.value);//trigger different shortcut model
            }
            return;
        }
        else if(target.getInputMode() == KateProperty.KATE_IPV4ADDR)
        {
            if(target instanceof IPv4ItemModel){
                if(KeypadKey.STAR.equals(theKey) || KeypadKey.POUND.equals(theKey))
                    return;
                IPv4ItemModel ipTarget = (IPv4ItemModel) target;
                if(ipTarget.getSelectionEnd() > 0){
                    //selected text is replaced by the new digit
                    inputStr = String.valueOf(theKey.value);
                    currentCursorPosition = inputStr.length();
                    ipTarget.setData(inputStr);
                    ipTarget.setCursorPosition(currentCursorPosition);
                    ipTarget.setSelectionEnd(0);
                    if(inputWatcher != null){
                        inputWatcher.inputTextChanged(inputStr);
                        inputWatcher.notifyInputUpdate();
                    }
                }else if(inputStr.length()<ipTarget.getAllowedMaxChars()){
                    addCharacterToView(theKey.value);
                    inputWatcher.notifyInputUpdate();
                }
            }
            return;
        }
        else if(target.getInputMode()==KateProperty.KATE_DECIMAL) //Decimal input
        {
            char theChar;
            // In decimal mode "*" is mapped to '.' and "#" to '-'. Other keys insert their own
            // value.
            if ( theKey.equals(KeypadKey.STAR) )
                theChar = '.';
            else if ( theKey.equals(KeypadKey.POUND) )
                theChar = '-';
            else           
                theChar = theKey.value;
            if(inputStr.length()<target.getAllowedMaxChars())
                addCharacterToView(theChar);//trigger different shortcut model
            return;
        }
        else if(lastKey != null && lastKey.value == theKey.value)
        {
            // KATE_ALPHA
            updateLastCharacter(kate.getListFromKey(target.getInputMode().getId(),theKey).charAt(currentCharPosition));
        }//if timer alive or not alive
        else{
            if(currentTimer!=Timer.NULL_TIMER)//current timer active
            {
                currentTimer.cancel();//timer canceled or expired 
                currentTimer=Timer.NULL_TIMER;
            }
            // A full field takes no new alpha char. The kate timer was already cancelled above, so
            // only the kate is hidden.
            if(inputStr.length()>=target.getAllowedMaxChars()){//input string large than the max 
            	hideKate();
                inputWatcher.notifyInputUpdate();//input text can be changed(update)
                return; 
            }
            //(kateList cant't be null(length 0)
            currentCharPosition=0;//start
            addCharacterToView(kate.getListFromKey(target.getInputMode().getId(),theKey).charAt(currentCharPosition));
            lastKey = theKey;
        }
        //kate Display
        target.setKateSelectedIndex(currentCharPosition);//higlighted
        target.setKateCharSet(kate.getListFromKey(target.getInputMode().getId(),theKey));//display
        target.setShowKate(true);
        inputWatcher.notifyInputUpdate();//model change(display)
        //start timer and adjust chPos
        currentCharPosition++;//current character-increase
        // currentCharPosition already points past the highlighted char, so wrapping here makes the
        // next press of the same key cycle back to the start of the list. For a list of four
        // chars, indexes go 0,1,2,3, then 0 again.
        if(currentCharPosition >= kate.getListFromKey(target.getInputMode().getId(),theKey).length())
            currentCharPosition=0;//circularly switch
        //for restart kate timer	
        if(currentTimer==Timer.NULL_TIMER && getTimerProxy()!=null){//can get associate proxy
            // There is one single-shot 750 ms timer per alpha burst. Later presses restart it
            // through setInterval instead of creating a new one. A timer is only created once the
            // task's queue manager can supply a timer proxy.
            currentTimer=new Timer(getTimerProxy(), bubbleTimer,1,KATE_DISPLAY_TIME_OUT);
        }
        else currentTimer.setInterval(bubbleTimer,1);
    }
    
    protected void processKeyUpEvent(KeypadKey theKey)
    {
        debug("processKeyUpEvent", "==! processKeyUp: "+theKey.value +" getInputMode= "+target.getInputMode());
        if(target.getInputMode()==KateProperty.KATE_TELEPHONE && KeypadKey.STAR.equals(theKey)){
                cancelPlusDialTimer();
        }
    }
    /**
     * Hide the Kate
     */
    private void hideKate()
    {
        target.setShowKate(false);
        target.setKateSelectedIndex(0);
        target.setKateCharSet("");
        currentCharPosition=0;//previous value reset to 0
        lastKey=null;
    }

    private void addCharacterToView(char chr)//simple-->insert
    {
        debug("addCharacterToView","chr= "+ chr +",currentCursorPosition="+currentCursorPosition);
        // When the whole text is auto-selected, the first char typed replaces all of it and the
        // selection is cleared.
        if (target.getSelectionEnd() > 0 && target.isAutoSelectAllOnInputStart()){    
            inputStr = String.valueOf(chr);
            currentCursorPosition = inputStr.length();
            target.setSelectionEnd(0);
        }else{
            // This inserts at the cursor and then advances it. For example, "ab" with the cursor
            // at 1 and chr 'x' gives "axb" with the cursor at 2.
            if(currentCursorPosition == 0){
                inputStr =  String.valueOf(chr) + inputStr;
            }else if(currentCursorPosition == inputStr.length()){
                inputStr = inputStr + String.valueOf(chr);
            }else{             
                inputStr = inputStr.substring(0, currentCursorPosition) + String.valueOf(chr) + inputStr.substring(currentCursorPosition);
            }
            ++currentCursorPosition;
        }
        target.setData(inputStr) ;
        debug("addCharacterToView","result inputStr= "+inputStr);
        applyInputChange(true, true);
    }
       
    private void updateLastCharacter(char chr)//simple-->insert
    {
        debug("updateLastCharacter","chr= "+ chr +",currentCursorPosition="+currentCursorPosition);
        if("".equals(inputStr)){
            inputStr=inputStr + String.valueOf(chr);
        }else if(currentCursorPosition == inputStr.length()){
            inputStr = inputStr.substring(0, inputStr.length() - 1) + String.valueOf(chr);
        }else{
            // This replaces the char just before the cursor and leaves the cursor where it is. For
            // example, "axb" with the cursor at 2 and chr 'y' gives "ayb". That is why
            // applyInputChange is told the cursor did not change.
            inputStr = inputStr.substring(0, currentCursorPosition - 1 ) + String.valueOf(chr) + inputStr.substring(currentCursorPosition); 
        }
        debug("updateLastCharacter","result inputStr= "+inputStr);
        target.setData(inputStr) ;
        applyInputChange(true , false);
    }

    /**
     * The proxy is created lazily and kept until escapeInputMode. It stays null while the task has
     * no queue manager yet, and then no timer can be created.
     */
    private ITimerListener.Proxy getTimerProxy(){
        if(timerProxy==null){
            if(appProxy.getQueueManager()==null){//queue not established
              return null;
            }
            timerProxy=(ITimerListener.Proxy)appProxy.getQueueManager().createProxy(new ITimerListener.Dispatcher(this),ITimerListener.FAMILY);
        }
        return timerProxy;
    }

    public void timerCanceled(Timer t){
        
    }
    /**
     *  kate_display or plus dial timer expire
     *  dispatcher method
     */
    public void timerFired(Timer t){
        if(t.timerName.equals(KATE_DISPLAY_TIME_OUT)){
            hideKate();
            inputWatcher.notifyInputUpdate();//final kate hide
        }
        else if (t.timerName.equals(PLUS_DIAL_TIME_OUT)){
            plusDialTimerFired();
        }
    }
    
    public void startPlusDialTimer(){
        debug("startPlusDialTimer", "Plus Dial Timer Started");
        // An existing plus dial timer is restarted instead of being replaced.
        if(plusDialTimer==Timer.NULL_TIMER){
            plusDialTimer = new Timer(getTimerProxy(),PLUS_DIAL_TIMER_INTERVAL,1,PLUS_DIAL_TIME_OUT);
        }
        else plusDialTimer.setInterval(PLUS_DIAL_TIMER_INTERVAL);
    }

    private void cancelPlusDialTimer(){
        debug("cancelPlusDialTimer", "Plus Dial Timer Canceled");
        if(plusDialTimer!=Timer.NULL_TIMER){    
            plusDialTimer.cancel();      
        }
    }
    
  /**
   * Index 0 is replaced only if the text is non-empty and still being edited, because replaceChar
   * checks both. Any exception, including a failure to switch the DTMF tone off, is only logged.
   */
  private void plusDialTimerFired(){
          debug("","plus dial timer fired. change * -> +");
              try {
                        replaceChar(0, KeypadKey.PLUS.value); 
                        // switch the DTMF tone off
                        IMediaManagerUserInput mgrUI = (IMediaManagerUserInput)SystemManager.getService(IMediaManagerUserInput.class).getInterface(IMediaManagerUserInput.class);
                        mgrUI.dtmfOff();
          } catch (Exception e){
          	error("plusDialTimerFired", e.getMessage());
          }
  }

  /**
   * select all characters
   */
  public void selectAllCharacters(){
      // The cursor and the selection end are both set to the text length. A selection end above 0
      // is what addCharacterToView and backspace read as the "all selected" state.
      if(target != null && target.isAutoSelectAllOnInputStart()){
        int length = target.getDataString().length();
        target.setCursorPosition(length);
        target.setSelectionEnd(length);
        currentCursorPosition = target.getCursorPosition();
        if(inputWatcher != null){
            //view will update
            inputWatcher.notifyInputUpdate();
        }
      }
  }
    
  /**
   * backspace
   */
    public void backspace(){    
        boolean isChanged = false;        
        //exception for segmental input 
        if(target instanceof SegmentalInputIF){        
            // In a segmental field, backspace with a selection clears the whole segment.
            if(target.getSelectionEnd() > 0){
                isChanged = true;
                inputStr="";
                currentCursorPosition = 0;  
                target.setData(inputStr);
                target.setSelectionEnd(0);
            }else if(currentCursorPosition > 0){
                isChanged = true;
                if(currentCursorPosition == inputStr.length()){
                    inputStr = inputStr.substring(0, inputStr.length() - 1 );
                }else{
                    // This deletes the char before the cursor. For example, "abc" with the cursor
                    // at 2 gives "ac" with the cursor at 1.
                    inputStr = inputStr.substring(0, currentCursorPosition - 1 ) + inputStr.substring(currentCursorPosition);
                } 
                --currentCursorPosition;
                target.setData(inputStr);
            }
            if(inputWatcher != null  && isChanged){
                applyInputChange(true, true);
            }
        }else{
            // At cursor 0 backspace does nothing, even when text is selected.
            if(currentCursorPosition > 0){
                if(target.isAutoSelectAllOnInputStart() && target.getSelectionEnd() > 0){    
                    inputStr = "";
                    currentCursorPosition = 0;
                    target.setSelectionEnd(0);
                }else{
                    if(currentCursorPosition == inputStr.length()){
                        inputStr = inputStr.substring(0, inputStr.length() - 1 );
                    }else{
                        inputStr = inputStr.substring(0, currentCursorPosition - 1 ) + inputStr.substring(currentCursorPosition);
                    } 
                    --currentCursorPosition;
                }
                target.setData(inputStr);
                if(currentTimer!=Timer.NULL_TIMER)//current timer active
                {
                    if(currentTimer.getIsRunning())//timer canceled or expired 
                    {
                        currentTimer.cancel();
                        hideKate();
                        currentTimer=Timer.NULL_TIMER;
                    }
                }
                // The kate is always hidden so the next key press starts a new char instead of
                // cycling the deleted one.
                hideKate();
                applyInputChange(true, true);
            }
        }
        debug("","backspace... inputStr:"+inputStr+",cursor:"+currentCursorPosition);
    }
    
    protected void processNavigationKey(NavigationKey key)
    {
        if(target instanceof SegmentalInputIF){
            int cursorPosition = target.getCursorPosition();
            int count = ((SegmentalInputIF) target).getCount();
            int editIndex = ((SegmentalInputIF) target).getEditingIndex();
            String editStr = ((SegmentalInputIF) target).getEditingString();
            debug("processNavigationKey()", "cursorPosition:"+cursorPosition+",count:"
                    +count + ",editIndex:" + editIndex + ",editStr:"+editStr);
            if(key == NavigationKey.LEFT){
                debug("processNavigationKey() Left", ",currentCursorPosition:"+currentCursorPosition + ",inputStr:"+inputStr);                
                // Moving left from the start of a segment switches to the previous segment. The
                // text and cursor are then reloaded so later edits apply to that segment.
                if(cursorPosition == 0 && editIndex > 0)
                {
                    ((SegmentalInputIF) target).changeEditingField(editIndex - 1);
                    currentCursorPosition = target.getCursorPosition();
                    inputStr = ((SegmentalInputIF) target).getEditingString();
                    applyInputChange(true, false);
                }else if(cursorPosition > 0)
                {
                    currentCursorPosition = cursorPosition;
                    --currentCursorPosition;
                    applyInputChange(false, true);
                    clearSelectionEnd();
                }                
            }else if(key == NavigationKey.RIGHT){
                debug("processNavigationKey() Right", ",currentCursorPosition:"+currentCursorPosition + ",inputStr:"+inputStr);
                // Moving right from the end of a segment switches to the next one, unless this is
                // the last segment.
                if( cursorPosition == editStr.length() && editIndex < (count - 1) )
                {                                        
                    ((SegmentalInputIF) target).changeEditingField(editIndex + 1);
                    currentCursorPosition = target.getCursorPosition();
                    inputStr = ((SegmentalInputIF) target).getEditingString();
                    applyInputChange(true, false);
                }else if(cursorPosition < editStr.length())
                {
                    ++currentCursorPosition;
                    applyInputChange(false, true);
                    clearSelectionEnd();
                }else if(cursorPosition == editStr.length() && editIndex == (count - 1))
                {
                	// cursor already at the end, cancel text selection
                	clearSelectionEnd();
                }
            }
        }else{
        	if(target.allowLeftRightNavigation()){
        		// With a reversed (right-to-left) interface the LEFT and RIGHT keys swap roles.
        		boolean isLTR = !Skin.isUserInterfaceReversed();
                if(((key == NavigationKey.LEFT) && isLTR) || ((key == NavigationKey.RIGHT) && !isLTR)){
                    debug("processNavigationKey() LTR[L] or RTL[R]", ",currentCursorPosition:"+currentCursorPosition + ",inputStr:"+inputStr);
                    // In telephone mode the cursor may not move left of a leading '+'. This keeps
                    // the '+' as the first char that plusDialTimerFired put at index 0.
                    if(currentCursorPosition == 0 || (currentCursorPosition == 1 && target.getInputMode() == KateProperty.KATE_TELEPHONE && inputStr.charAt(0) == '+')){
                        return;
                    }
                       --currentCursorPosition;
                    applyInputChange(false, true);
                    // moving the cursor releases the selection
                    clearSelectionEnd();
                }else if(((key == NavigationKey.LEFT) && !isLTR) || ((key == NavigationKey.RIGHT) && isLTR)){
                    debug("processNavigationKey() LTR[R] or RTL[L]", ",currentCursorPosition:"+currentCursorPosition + ",inputStr:"+inputStr);
                    if(currentCursorPosition < inputStr.length()){
                        ++currentCursorPosition;
                    }
                    applyInputChange(false, true);
                    // moving the cursor releases the selection
                    clearSelectionEnd();
                }   		
        	}        	
        }     
    }
    
    /**
     * Does nothing without a watcher. The cursor is written to the target before the watcher is
     * notified, so the view reads the new position.
     */
    private void applyInputChange(boolean changeText, boolean changeCursor)
    {
        if(inputWatcher != null) {
            if(changeCursor){
                target.setCursorPosition(currentCursorPosition);
            }
            inputWatcher.notifyInputUpdate();
            if(changeText){
                inputWatcher.inputTextChanged(inputStr);
            }
        }
    }
    
    private void clearSelectionEnd(){
    	if(inputWatcher != null) {
        	target.setSelectionEnd(0);
            inputWatcher.notifyInputUpdate();
        }
    }
    
    /**
     * necessities of inputValidation, add inputValidator by application layer
     */
    public void setValidator(InputValidator validator){
        this.validator=validator;
    }
    
    public void removeValidator(){
        validator= null;
    }
    
    
    public InputWatcher getInputWatcher(){
        return inputWatcher;
    }
    
    /**
     * Does nothing when not editing or when index is past the end of the text.
     */
    public void replaceChar(int index, char ch)
    {
    	if(isEditing==false) return ;
        char[] chars = inputStr.toCharArray();
        if(index < chars.length){
            chars[index] = ch;
            inputStr = new String(chars);
            target.setData(inputStr) ;
            inputWatcher.notifyInputUpdate();
            if(inputWatcher != null) {
                inputWatcher.inputTextChanged(inputStr);
            }
        }
    }
    
    private void debug(String methodName, String message){
        if(TraceDefaults.checkLevel(Level.DEBUG)){                
            TraceDefaults.traceInterface.debug(this.getClass().getName(), methodName, message);
        }
    }
    
    private void error(String methodName, String message){        
        if(TraceDefaults.checkLevel(Level.ERROR)){        
            TraceDefaults.traceInterface.error(this.getClass().getName(), methodName, message);    
        }
    }
    
    /**
     * Returns false only when the key is "*" or "#" and the mode is IPv4, date or time. Every
     * other key and mode combination is let through.
     */
    private boolean isValidKeyStrike(KeypadKey theKey) {
        if (!((KeypadKey.STAR.equals(theKey)) || (KeypadKey.POUND.equals(theKey)))
        	|| !(target.getInputMode().equals(KateProperty.KATE_IPV4ADDR)
        		|| target.getInputMode().equals(KateProperty.KATE_DATE) || target.getInputMode().equals(KateProperty.KATE_TIME))) {
         return true;
        } 
        else {
         return false;
        }
    }
 }
