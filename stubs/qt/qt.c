/*
 * Stands in for the phone's native Qt UI renderer (libQt), the C side of cip.qt.JniNativeQtApi.
 * Every native method prints one line on standard output, "qt <method> <arguments>", which is
 * what a person running the phone sees of the screen, and returns a neutral value: 0 for int,
 * false for boolean, "" for String, an empty byte[] for byte[].
 *
 * Arguments are separated by single spaces. Numbers print in decimal, booleans as true/false,
 * strings as they are, any other object through its toString(), null as null. An array prints
 * as [a,b,c] with its elements in the same forms ([] when empty).
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libQt.so qt.c
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Prints o as text: null, a String as it is, any other object through its toString(). */
static void put_text(JNIEnv *env, jobject o)
{
    jclass str;
    jstring s;
    const char *c;

    if (o == NULL)
    {
        fputs("null", stdout);
        return;
    }
    str = (*env)->FindClass(env, "java/lang/String");
    if ((*env)->IsInstanceOf(env, o, str))
        s = (jstring) (*env)->NewLocalRef(env, o);
    else
    {
        s = (jstring) (*env)->CallStaticObjectMethod(env, str, (*env)->GetStaticMethodID(env, str,
                "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), o);
        /* A throwing toString() prints nothing; the caller gets the exception on return. */
        if ((*env)->ExceptionCheck(env))
            return;
    }
    c = (*env)->GetStringUTFChars(env, s, NULL);
    fputs(c, stdout);
    (*env)->ReleaseStringUTFChars(env, s, c);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, str);
}

static void put_ints(JNIEnv *env, jintArray a)
{
    jsize i, n = (*env)->GetArrayLength(env, a);
    jint *e = (*env)->GetIntArrayElements(env, a, NULL);

    putchar('[');
    for (i = 0; i < n; i++)
        printf(i ? ",%d" : "%d", (int) e[i]);
    putchar(']');
    (*env)->ReleaseIntArrayElements(env, a, e, JNI_ABORT);
}

static void put_bools(JNIEnv *env, jbooleanArray a)
{
    jsize i, n = (*env)->GetArrayLength(env, a);
    jboolean *e = (*env)->GetBooleanArrayElements(env, a, NULL);

    putchar('[');
    for (i = 0; i < n; i++)
        printf(i ? ",%s" : "%s", e[i] ? "true" : "false");
    putchar(']');
    (*env)->ReleaseBooleanArrayElements(env, a, e, JNI_ABORT);
}

static void put_objects(JNIEnv *env, jobjectArray a)
{
    jsize i, n = (*env)->GetArrayLength(env, a);
    jobject o;

    putchar('[');
    for (i = 0; i < n; i++)
    {
        if (i)
            putchar(',');
        o = (*env)->GetObjectArrayElement(env, a, i);
        put_text(env, o);
        (*env)->DeleteLocalRef(env, o);
    }
    putchar(']');
}

/*
 * Prints the line for one call. Each letter of types takes the next argument:
 * i int, b boolean, s String or other object, I int[], B boolean[], S String[] or Object[].
 * Returns 0, the neutral int result.
 */
static jint say(JNIEnv *env, const char *method, const char *types, ...)
{
    va_list ap;
    jobject o;

    va_start(ap, types);
    flockfile(stdout);
    printf("qt %s", method);
    for (; *types; types++)
    {
        putchar(' ');
        if (*types == 'i')
            printf("%d", va_arg(ap, int));
        else if (*types == 'b')
            fputs(va_arg(ap, int) ? "true" : "false", stdout);
        else if ((o = va_arg(ap, jobject)) == NULL || *types == 's')
            put_text(env, o);
        else if (*types == 'I')
            put_ints(env, (jintArray) o);
        else if (*types == 'B')
            put_bools(env, (jbooleanArray) o);
        else
            put_objects(env, (jobjectArray) o);
    }
    putchar('\n');
    fflush(stdout);
    funlockfile(stdout);
    va_end(ap);
    return 0;
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_initializeUI(JNIEnv *env, jclass cls)
{
    return say(env, "initializeUI", "");
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setTitle(JNIEnv *env, jclass cls, jstring window,
        jstring title)
{
    return say(env, "setTitle", "ss", window, title);
}

JNIEXPORT jstring JNICALL Java_cip_qt_JniNativeQtApi_getPageInfo(JNIEnv *env, jclass cls,
        jstring window, jint param)
{
    say(env, "getPageInfo", "si", window, param);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setSubTitle(JNIEnv *env, jclass cls,
        jstring window, jstring subTitle)
{
    return say(env, "setSubTitle", "ss", window, subTitle);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setPrompt(JNIEnv *env, jclass cls, jstring window,
        jstring subTitle)
{
    return say(env, "setPrompt", "ss", window, subTitle);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setInput(JNIEnv *env, jclass cls, jstring window,
        jstring subTitle)
{
    return say(env, "setInput", "ss", window, subTitle);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setState(JNIEnv *env, jclass cls, jstring window,
        jint stateId)
{
    return say(env, "setState", "si", window, stateId);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setSelectedIndex(JNIEnv *env, jclass cls,
        jstring window, jint index)
{
    return say(env, "setSelectedIndex", "si", window, index);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_getFirstOrLastVisibleIndex(JNIEnv *env,
        jclass cls, jstring window, jboolean getLastindex)
{
    return say(env, "getFirstOrLastVisibleIndex", "sb", window, getLastindex);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_isReachEdge(JNIEnv *env, jclass cls,
        jstring window, jboolean bTopLeftEdge)
{
    return say(env, "isReachEdge", "sb", window, bTopLeftEdge);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setPreserveString(JNIEnv *env, jclass cls,
        jstring window, jstring preservestrng, jint addToSofkey)
{
    return say(env, "setPreserveString", "ssi", window, preservestrng, addToSofkey);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setParameter(JNIEnv *env, jclass cls,
        jstring window, jint parameter)
{
    return say(env, "setParameter", "si", window, parameter);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setListItems(JNIEnv *env, jclass cls,
        jstring window, jintArray ids, jintArray levels, jobjectArray items, jobjectArray hints,
        jbooleanArray highlights, jbooleanArray enables)
{
    return say(env, "setListItems", "sIISSBB", window, ids, levels, items, hints, highlights,
            enables);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_replaceListItems(JNIEnv *env, jclass cls,
        jstring window, jintArray ids, jintArray index, jobjectArray items,
        jobjectArray hintshortCut, jobjectArray hints, jbooleanArray highlights,
        jbooleanArray enables)
{
    return say(env, "replaceListItems", "sIISSSBB", window, ids, index, items, hintshortCut, hints,
            highlights, enables);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setListItem(JNIEnv *env, jclass cls,
        jstring window, jint index, jint level, jstring item, jobject hint, jboolean highlight,
        jboolean enable)
{
    return say(env, "setListItem", "siissbb", window, index, level, item, hint, highlight, enable);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_addListItemByIndex(JNIEnv *env, jclass cls,
        jstring window, jstring item, jint index)
{
    return say(env, "addListItemByIndex", "ssi", window, item, index);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_delListItem(JNIEnv *env, jclass cls,
        jstring window, jint index, jstring item)
{
    return say(env, "delListItem", "sis", window, index, item);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setData2Qt(JNIEnv *env, jclass cls, jstring from,
        jstring data)
{
    return say(env, "setData2Qt", "ss", from, data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_replaceData2Qt(JNIEnv *env, jclass cls,
        jstring from, jstring data)
{
    return say(env, "replaceData2Qt", "ss", from, data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_updateListItems(JNIEnv *env, jclass cls,
        jstring windowId, jint itemId, jstring item)
{
    return say(env, "updateListItems", "sis", windowId, itemId, item);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setImageData(JNIEnv *env, jclass cls,
        jstring path,
        jstring data)
{
    return say(env, "setImageData", "ss", path, data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setVideoData(JNIEnv *env, jclass cls,
        jstring path,
        jstring data)
{
    return say(env, "setVideoData", "ss", path, data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_showPage(JNIEnv *env, jclass cls, jstring window)
{
    return say(env, "showPage", "s", window);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_hidePage(JNIEnv *env, jclass cls, jstring window)
{
    return say(env, "hidePage", "s", window);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_initializePage(JNIEnv *env, jclass cls,
        jstring window)
{
    return say(env, "initializePage", "s", window);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_disposePage(JNIEnv *env, jclass cls,
        jstring window)
{
    return say(env, "disposePage", "s", window);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_showWindow(JNIEnv *env, jclass cls, jstring app)
{
    return say(env, "showWindow", "s", app);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_hideWindow(JNIEnv *env, jclass cls, jstring app)
{
    return say(env, "hideWindow", "s", app);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_launchApp(JNIEnv *env, jclass cls)
{
    return say(env, "launchApp", "");
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_updateSoftkey(JNIEnv *env, jclass cls,
        jint labelId, jstring strLabel, jint actionId, jboolean enable, jstring title,
        jstring iconData, jboolean showIcon, jint keyId)
{
    return say(env, "updateSoftkey", "isibssbi", labelId, strLabel, actionId, enable, title,
            iconData, showIcon, keyId);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setSoftkeySet(JNIEnv *env, jclass cls,
        jobjectArray keyLabels, jintArray actIds, jintArray keyStates, jbooleanArray enables,
        jobjectArray iconTitles, jobjectArray iconFiles, jbooleanArray hasIcon,
        jintArray softkeyOrReason)
{
    return say(env, "setSoftkeySet", "SIIBSSBI", keyLabels, actIds, keyStates, enables, iconTitles,
            iconFiles, hasIcon, softkeyOrReason);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_softkeyEvent(JNIEnv *env, jclass cls,
        jint labelId,
        jint actionId, jstring label)
{
    return say(env, "softkeyEvent", "iis", labelId, actionId, label);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setPhoneIdle(JNIEnv *env, jclass cls,
        jboolean isIdle)
{
    return say(env, "setPhoneIdle", "b", isIdle);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setRegistered(JNIEnv *env, jclass cls,
        jboolean isRegistered)
{
    return say(env, "setRegistered", "b", isRegistered);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setSessionVisible(JNIEnv *env, jclass cls,
        jboolean isVisible)
{
    return say(env, "setSessionVisible", "b", isVisible);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setWallPaper(JNIEnv *env, jclass cls,
        jstring filePath)
{
    return say(env, "setWallPaper", "s", filePath);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderPrompt(JNIEnv *env, jclass cls,
        jstring data, jboolean id)
{
    return say(env, "setHeaderPrompt", "sb", data, id);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderSubPrompt(JNIEnv *env, jclass cls,
        jstring data)
{
    return say(env, "setHeaderSubPrompt", "s", data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderDn(JNIEnv *env, jclass cls, jstring data)
{
    return say(env, "setHeaderDn", "s", data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderDnInfo(JNIEnv *env, jclass cls,
        jstring data)
{
    return say(env, "setHeaderDnInfo", "s", data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderLabel(JNIEnv *env, jclass cls,
        jstring data)
{
    return say(env, "setHeaderLabel", "s", data);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderAudioPath(JNIEnv *env, jclass cls,
        jint State)
{
    return say(env, "setHeaderAudioPath", "i", State);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderBtState(JNIEnv *env, jclass cls,
        jint State)
{
    return say(env, "setHeaderBtState", "i", State);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderMobileState(JNIEnv *env, jclass cls,
        jboolean State)
{
    return say(env, "setHeaderMobileState", "b", State);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderDNDState(JNIEnv *env, jclass cls,
        jboolean State)
{
    return say(env, "setHeaderDNDState", "b", State);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderRTPState(JNIEnv *env, jclass cls,
        jint rtpState)
{
    return say(env, "setHeaderRTPState", "i", rtpState);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderWifiState(JNIEnv *env, jclass cls,
        jint state)
{
    return say(env, "setHeaderWifiState", "i", state);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderArrow(JNIEnv *env, jclass cls,
        jboolean arrow)
{
    return say(env, "setHeaderArrow", "b", arrow);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setHeaderTextInData(JNIEnv *env, jclass cls,
        jstring Key, jint lineId)
{
    return say(env, "setHeaderTextInData", "si", Key, lineId);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setLineKey(JNIEnv *env, jclass cls,
        jint lineIndex,
        jint lineType, jint lineState, jint feature, jint iconSource, jstring iconData,
        jboolean iconIndicator, jboolean indicator, jint extend, jint lineId, jint image)
{
    return say(env, "setLineKey", "iiiiisbbiii", lineIndex, lineType, lineState, feature,
            iconSource, iconData, iconIndicator, indicator, extend, lineId, image);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setLineKeys(JNIEnv *env, jclass cls,
        jintArray lineIndex, jintArray lineType, jintArray lineState, jintArray feature,
        jintArray iconSource, jobjectArray iconData, jbooleanArray iconIndicator,
        jbooleanArray indicator, jintArray extend, jintArray lineId, jintArray image)
{
    return say(env, "setLineKeys", "IIIIISBBIII", lineIndex, lineType, lineState, feature,
            iconSource, iconData, iconIndicator, indicator, extend, lineId, image);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_selectLine(JNIEnv *env, jclass cls,
        jint lineKeyId)
{
    return say(env, "selectLine", "i", lineKeyId);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setEmbraceStatus(JNIEnv *env, jclass cls,
        jint index, jint lineType, jint lineState, jboolean status, jint iconType,
        jboolean emStatus)
{
    return say(env, "setEmbraceStatus", "iiibib", index, lineType, lineState, status, iconType,
            emStatus);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setSessions(JNIEnv *env, jclass cls,
        jintArray sessionId, jintArray sessionType, jintArray leftIcon, jobjectArray rightIcon,
        jobjectArray dnInfo, jintArray sessionState, jbooleanArray mute, jintArray direction,
        jobjectArray calledNum, jbooleanArray isHold, jintArray feature)
{
    return say(env, "setSessions", "IIISSIBISBI", sessionId, sessionType, leftIcon, rightIcon,
            dnInfo, sessionState, mute, direction, calledNum, isHold, feature);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_updateSession(JNIEnv *env, jclass cls,
        jint lineId,
        jint sessionId, jint sessionType, jstring rightIcon, jstring dnInfo, jint sessionState,
        jboolean mute, jint direction, jstring calledNum, jboolean isHold, jint feature)
{
    return say(env, "updateSession", "iiissibisbi", lineId, sessionId, sessionType, rightIcon,
            dnInfo, sessionState, mute, direction, calledNum, isHold, feature);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_selectSession(JNIEnv *env, jclass cls,
        jint selectedIndex, jint sessionId)
{
    return say(env, "selectSession", "ii", selectedIndex, sessionId);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_updateSessionsDuration(JNIEnv *env, jclass cls,
        jintArray sessionId, jobjectArray duration)
{
    return say(env, "updateSessionsDuration", "IS", sessionId, duration);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_loadPhrases(JNIEnv *env, jclass cls,
        jintArray phraseLabel, jobjectArray phrases)
{
    return say(env, "loadPhrases", "IS", phraseLabel, phrases);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_loadPages(JNIEnv *env, jclass cls, jboolean mode)
{
    return say(env, "loadPages", "b", mode);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setContrast(JNIEnv *env, jclass cls,
        jstring filePath)
{
    return say(env, "setContrast", "s", filePath);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_startNotification(JNIEnv *env, jclass cls,
        jint type, jint id, jstring currentPage, jstring direction, jint x)
{
    return say(env, "startNotification", "iissi", type, id, currentPage, direction, x);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_startNotificationHUD(JNIEnv *env, jclass cls,
        jint type, jint id, jint x, jint y, jint width, jint height)
{
    return say(env, "startNotificationHUD", "iiiiii", type, id, x, y, width, height);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_stopNotification(JNIEnv *env, jclass cls,
        jint index, jint type, jint id)
{
    return say(env, "stopNotification", "iii", index, type, id);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setFontSizeAdjust(JNIEnv *env, jclass cls,
        jint step)
{
    return say(env, "setFontSizeAdjust", "i", step);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setFontSize(JNIEnv *env, jclass cls,
        jint key_bar_font_size, jint softkey_icon_font_size, jint listview_font_size,
        jint line_key_font_size, jint hotkey_font_size)
{
    return say(env, "setFontSize", "iiiii", key_bar_font_size, softkey_icon_font_size,
            listview_font_size, line_key_font_size, hotkey_font_size);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setTimeDate(JNIEnv *env, jclass cls,
        jstring timeDate)
{
    return say(env, "setTimeDate", "s", timeDate);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setAppStsTitle(JNIEnv *env, jclass cls,
        jstring title)
{
    return say(env, "setAppStsTitle", "s", title);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setAppStsVisible(JNIEnv *env, jclass cls,
        jboolean needShow)
{
    return say(env, "setAppStsVisible", "b", needShow);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setAppStsTimer(JNIEnv *env, jclass cls,
        jstring historyPage)
{
    return say(env, "setAppStsTimer", "s", historyPage);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setAppStsImageData(JNIEnv *env, jclass cls,
        jstring imageData)
{
    return say(env, "setAppStsImageData", "s", imageData);
}

JNIEXPORT jboolean JNICALL Java_cip_qt_JniNativeQtApi_isValidImage(JNIEnv *env, jclass cls,
        jstring imgFilePath, jint width, jint height, jint rotation)
{
    say(env, "isValidImage", "siii", imgFilePath, width, height, rotation);
    return JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_cip_qt_JniNativeQtApi_getAlphaArray(JNIEnv *env, jclass cls,
        jstring imgFilePath, jint width, jint height, jint imgSize, jint rotation)
{
    say(env, "getAlphaArray", "siiii", imgFilePath, width, height, imgSize, rotation);
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jboolean JNICALL Java_cip_qt_JniNativeQtApi_setAlignment(JNIEnv *env, jclass cls,
        jboolean eEntry)
{
    say(env, "setAlignment", "b", eEntry);
    return JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_cip_qt_JniNativeQtApi_showCommand(JNIEnv *env, jclass cls,
        jint command, jstring data)
{
    say(env, "showCommand", "is", command, data);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_shutdown(JNIEnv *env, jclass cls)
{
    return say(env, "shutdown", "");
}

JNIEXPORT jboolean JNICALL Java_cip_qt_JniNativeQtApi_checkFont(JNIEnv *env, jclass cls,
        jstring fontName)
{
    say(env, "checkFont", "s", fontName);
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_videoInitialize(JNIEnv *env, jclass cls)
{
    return say(env, "videoInitialize", "");
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_showSoftkeyBar(JNIEnv *env, jclass cls,
        jboolean visibility)
{
    return say(env, "showSoftkeyBar", "b", visibility);
}

JNIEXPORT void JNICALL Java_cip_qt_JniNativeQtApi_setDebugQtLevel(JNIEnv *env, jclass cls,
        jstring level, jstring product)
{
    say(env, "setDebugQtLevel", "ss", level, product);
}

JNIEXPORT jint JNICALL Java_cip_qt_JniNativeQtApi_setPreservationMode(JNIEnv *env, jclass cls,
        jboolean isPreservationMode)
{
    return say(env, "setPreservationMode", "b", isPreservationMode);
}
