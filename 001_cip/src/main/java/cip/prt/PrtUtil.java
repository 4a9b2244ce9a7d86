/*
 * Gathers device details for a problem report and runs the shell-level chores around it; the class
 * keeps no mutable fields and every member is static. The property getters read named entries from
 * the Property store and return an empty string when an entry is missing. Power-source lookups try
 * debug-shell output first, then a log file, and fall back to the power-consumption property.
 * Shell commands go through runDebugCommand, which gives a CommandExecuter thread up to three
 * timed attempts. checkDebugshProcess and deleteLockFile share the /tmp lock file path. The file
 * helpers return space-separated name lists, and removeFiles can delete from those lists later.
 */
package cip.prt;

import cip.cfg.SipConfig;
import cip.edge.EdgeUtilities;
import cip.edge.HEdgeProvider;
import cip.http.HttpTask;
import cip.http.IHttp;
import cip.logger.Level;
import cip.props.BooleanProperty;
import cip.props.ByteArrayProperty;
import cip.props.IntegerProperty;
import cip.props.Property;
import cip.props.PropertyHelper;
import cip.props.StringProperty;
import cip.sessionmgr.impl.SessionManagerImpl;
import cip.setg.PowerConsumptionProperty;
import cip.sys.Service;
import cip.sys.SystemManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class PrtUtil {

    public static final boolean DEBUGSH_SUPPORTED = true;

    /**
     * Each of these four logging wrappers checks its level before forwarding to the shared trace
     * interface under the tag "Prt", so disabled levels are dropped; the caller's message string
     * is still built before the check.
     */
    public static void debug(String trace) {
        if (TraceDefaults.checkLevel(Level.DEBUG)) {
            TraceDefaults.traceInterface.debug("Prt", "?", trace);
        }
    }

    public static void notice(String trace) {
        if (TraceDefaults.checkLevel(Level.NOTICE)) {
            TraceDefaults.traceInterface.notice("Prt", "?", trace);
        }
    }

    public static void warn(String trace) {
        if (TraceDefaults.checkLevel(Level.WARN)) {
            TraceDefaults.traceInterface.warn("Prt", "?", trace);
        }
    }

    public static void error(String trace) {
        if (TraceDefaults.checkLevel(Level.ERROR)) {
            TraceDefaults.traceInterface.error("Prt", "?", trace);
        }
    }

    public static String getCustSupportDest() {
        String customerSuportDest = "";
        customerSuportDest = EdgeUtilities.getPRTUrl();
        return customerSuportDest;
    }

    /**
     * Cuts the load id at the first ".loads", so "abc.loads" becomes "abc"; a value without that
     * marker is returned whole, and a missing property gives an empty string.
     */
    public static String getFwVersion() {
        String fwVersion = "";
        String propName = "device.settings.loadid";
        if(Property.propertyExists(propName)){
            fwVersion = ((StringProperty)Property.getProperty(propName)).getValue();
            int pos = fwVersion.indexOf(".loads");
            if(pos != -1){
                fwVersion = fwVersion.substring(0,pos);
            }
        }
        return fwVersion;
    }

    /**
     * Like the other property getters here, an undefined property yields an empty string rather
     * than null, so callers can concatenate the result directly.
     */
    public static String getPhoneModel() {
        String modelNum = "";
        String propName = "device.settings.modelnumber";
        if(Property.propertyExists(propName)){
            modelNum = ((StringProperty)Property.getProperty(propName)).getValue();
        }
        return modelNum;
    }

    /**
     * The MAC is held in a byte-array property, so the text returned is whatever
     * ByteArrayProperty.toString produces.
     */
    public static String getMACAddress() {
        String macAddr = "";
        String propName = "device.settings.network.macaddress";
        if(Property.propertyExists(propName)){
            macAddr = ((ByteArrayProperty)Property.getProperty(propName)).toString();
        }
        return macAddr;
    }

    public static String getPowerSource() {

        String powerSupply = "unknown";

        // Kills leftover debugsh sessions and may clear the stale lock file before the command is
        // issued; the boolean result is not used here.
        checkDebugshProcess();

        // Runs with redOut true and the other options off, under the default 10-second timeout per
        // attempt; if all three attempts time out, an empty string comes back and parsing yields
        // "unknown".
        String showPowerOutput = runDebugCommand("show power", true,0,null,false);

        powerSupply = parsePwrSrc(showPowerOutput);

        // The property is consulted only when parsing produced no value; if the property is also
        // absent, the parsed "unknown" or blank text is returned as is.
        if(powerSupply.equals("unknown") || powerSupply.trim().length()==0) {
            String propSource = getPowerSourceFromProp();
            if(propSource.length()>0) {
                powerSupply = propSource;
            }
        }
        else
            debug("[getPowerSource] \"show power\" returned:"+powerSupply);

        return powerSupply;
    }

    /**
     * A null path returns null rather than "unknown". Otherwise the log is scanned for a "show
     * power" line, and the answer comes from a later line holding "source:". When the file is
     * missing or has no such pair, the power-consumption property decides, and "unknown" remains
     * only if that property is absent too.
     */
    public static String getPowerSourceFromFile(String jindolog) {
        if(jindolog == null)
            return null;

        String src = "unknown";
        File f = new File(jindolog);
        if (f.exists()) {
            BufferedReader br = null;
            String pwrsrc = "source:";
            try {
                String line = null;
                int idx = 0;
                boolean found = false;
                br = new BufferedReader(new FileReader(jindolog));
                while ((line = br.readLine()) != null) {
                    line = line.trim();
                    idx = line.indexOf("show power");
                    // A line mentioning "show power" only arms the search, even if it also
                    // contains "source:"; any "source:" line before the first marker is ignored.
                    if(idx >= 0) {
                        found = true;
                        continue;
                    }
                    idx = line.indexOf(pwrsrc);
                    // For the lines "show power" then "Power source: WALL", the text after
                    // "source:" is trimmed to "WALL".
                    if(found && idx >= 0) {
                        src = line.substring(idx+pwrsrc.length()).trim();
                        // Returning from inside the try still runs the finally block that closes
                        // the reader, and it skips the property fallback below.
                        return src;
                    }
                }
            } catch (FileNotFoundException fnf) {
                TraceDefaults.traceInterface.printStackTrace(fnf);
            } catch (IOException ioe) {
                TraceDefaults.traceInterface.printStackTrace(ioe);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        TraceDefaults.traceInterface.printStackTrace(e);
                    }

                }
            }
        }

        // A non-empty property result replaces whatever the file scan left, which at this point
        // can only be "unknown".
        String propSource = getPowerSourceFromProp();
        if(propSource.length() > 0)
            src = propSource;

        return src;
    }

    /**
     * Maps the inline-powered flag to "INLINE" or otherwise "WALL"; an absent property gives an
     * empty string, which both callers treat as no answer.
     */
    private static String getPowerSourceFromProp()
    {
        String ret = "";
        String propName = "device.settings.powerconsumption";
        if(Property.propertyExists(propName))
        {
            if(((PowerConsumptionProperty)Property.getProperty(propName)).isInlinePowered())
            {
                ret = "INLINE";
            }
            else
            {
                ret = "WALL";
            }
            notice("[getPowerSource] property returned power-source:"+ret);
        }

        return ret;
    }

    /**
     * Splits the output on newlines and takes the trimmed text after "source:" on the first line
     * that contains it, e.g. "Power source: INLINE" gives "INLINE"; with no such line the result
     * stays "unknown".
     */
    private static String parsePwrSrc(String showPowerOutput) {
        String ret = "unknown";
        StringTokenizer st = new StringTokenizer(showPowerOutput, "\n");
        String pwrsrc = "source:";
        while (st.hasMoreTokens()) {
            String element = st.nextToken().trim();
            debug("[parsePwrSrc] token:"+element);
            int idx = element.indexOf(pwrsrc);
            if (element != null && element.length() > 0 && idx != -1) {
                    ret = element.substring(idx+pwrsrc.length()).trim();
                    break;
                }

            }
            return ret;
        }

    /**
     * In edge mode the provider's user name wins; the config property is read when not in edge
     * mode or when that name is empty.
     */
    public static String getUserId() {
        String userId = "";
        if(EdgeUtilities.isInEdgeMode()){
            userId = HEdgeProvider.getUserName();
        }
        if(userId.length() == 0){
            String propName = "device.settings.config.userid";
            if(Property.propertyExists(propName)){
                userId = ((StringProperty)Property.getProperty(propName)).getValue();
            }
        }
        return userId;
    }

    public static String getDeviceName() {
        String hostName = "";
        String propName = "device.settings.network.hostname";
        if(Property.propertyExists(propName)){
            hostName = ((StringProperty)Property.getProperty(propName)).getValue();
        }
        return hostName;
    }

    public static String getSerialNo() {
        String serialNo = "";
        String propName = "device.settings.serialnumber";
        if(Property.propertyExists(propName)){
            serialNo = ((StringProperty)Property.getProperty(propName)).getValue();
        }
        return serialNo;
    }

    public static String getInterfaceIpAddresses() {
        String phoneIPs = "";
        String propName = "device.settings.network.activeipaddress";
        if(Property.propertyExists(propName)){
            phoneIPs = ((StringProperty)Property.getProperty(propName)).getValue();
        }
        return phoneIPs;
    }

    public static String getPhoneWebPage() {
        String phoneWebPage = "";
        boolean web_access = false;
        String propName = "device.settings.config.vendorconfig.webaccess";
        if(Property.propertyExists(propName)){
            web_access = ((BooleanProperty)Property.getProperty(propName)).getValue();
        }
        int web_protocol = 0;
        propName = "device.settings.config.vendorconfig.webprotocol";
        if(Property.propertyExists(propName)){
            web_protocol = ((IntegerProperty)Property.getProperty(propName)).getValue();
        }
        debug("[getPhoneWebPage] webAccess:"+web_access+", web-protocol:"+web_protocol);
        if(web_protocol==0)
            phoneWebPage = "http://" + getInterfaceIpAddresses() + "/";
        else if(web_protocol ==1)
            phoneWebPage = "https://" + getInterfaceIpAddresses() + "/";
        return phoneWebPage;
    }

    /**
     * Switches the HTTP interface to mode 3 when both the service and its interface are
     * registered; otherwise it does nothing and logs nothing.
     */
    public static void forceToWebAccessAfterPRTUploadFailed() {
        Service service = SystemManager.getService(IHttp.class);
        if(service!=null) {
            IHttp httpI = (IHttp)service.getInterface(IHttp.class);
            if(httpI != null) {
                notice("force to enable both http and https for CE/Huron mode phone to provide local web-accessing");
                httpI.changeServerMode(3);
            }
        }
    }

    /**
     * Issues the timer request by writing the command string into the edge action property;
     * nothing is written unless that property already exists.
     */
    public static void startPRTTimer() {
        String propName = "device.settings.config.edge.action";
        if(Property.propertyExists(propName)){
            PropertyHelper.createStringProperty(propName, "PRT_TIMER:START:3600000", true, false);
        }
    }

    /**
     * The two web settings are read only for the trace line. The server mode itself is recomputed
     * by HttpTask.updateServerMode, and if no HttpTask instance exists yet only a warning is
     * logged.
     */
    public static void handlePRTTimer() {
        boolean web_access = false;
        String propName = "device.settings.config.vendorconfig.webaccess";
        if(Property.propertyExists(propName)){
            web_access = ((BooleanProperty)Property.getProperty(propName)).getValue();
        }
        int web_protocol = 0;
        propName = "device.settings.config.vendorconfig.webprotocol";
        if(Property.propertyExists(propName)){
            web_protocol = ((IntegerProperty)Property.getProperty(propName)).getValue();
        }
        debug("[handlePRTTimer] webAccess:"+web_access+", web-protocol:"+web_protocol+", to update http server mode");

        if(HttpTask.getInstance()!=null)
            HttpTask.getInstance().updateServerMode();
        else
            warn("[handlePRTTimer] HttpTask has not start up");
    }

    /**
     * True when either edge mode or Huron mode is active.
     */
    public static boolean offPrem() {
        return EdgeUtilities.isInEdgeMode() || EdgeUtilities.isInHuronMode();
    }

    /**
     * The month goes straight to GregorianCalendar, so it is zero-based: month 0, day 15 formats
     * as "01-15-" followed by the four-digit year. Hour and minute do not appear in the output.
     */
    public static String formatDateStrUS(int year, int month, int day, int hour, int minute) {
            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy",Locale.US);
            GregorianCalendar calendar = new GregorianCalendar(year,month,day,hour,minute);
            return df.format(calendar.getTime());

    }

    /**
     * Formats in 24-hour form, so hour 9, minute 5 gives "09:05" and hour 14, minute 0 gives
     * "14:00"; the date fields do not appear in the output.
     */
    public static String formatTimeStrUS(int year, int month, int day, int hour, int minute) {
         SimpleDateFormat df = new SimpleDateFormat("HH:mm",Locale.US);
         GregorianCalendar calendar = new GregorianCalendar(year,month,day,hour,minute);
             return df.format(calendar.getTime());
    }

    /**
     * Opening in append mode and closing at once creates an empty file when it is missing and
     * leaves an existing file's contents untouched; any IOException is discarded silently.
     */
    public static void openFileName(String f) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f,true);
        } catch (IOException e) {
        } finally {
            if(out != null)
                try {
                    out.close();out = null;
                } catch (IOException e) {
                }
        }
    }

    /**
     * Same as the full overload with noTimeout false, so each attempt is limited to 10 seconds.
     */
    public static String runDebugCommand(String cmd, boolean redOut,int sec,String lockF,boolean semLock) {
        return runDebugCommand(cmd,redOut,sec,lockF,semLock,false);
    }

    public static String runDebugCommand(String cmd, boolean redOut,int sec,String lockF,boolean semLock,boolean noTimeout) {
        // A null or blank command returns "" without starting any thread.
        if (cmd==null || cmd.trim().length()==0)
            return "";

        int maxAttempts = 3;
        int currAttempt = 1;
        boolean success = true;

        try {
            while (currAttempt <= maxAttempts)
            {
                notice("Launching command: " + cmd);
                CommandExecuter sw = new CommandExecuter(cmd,redOut,sec,lockF,semLock);
                sw.start();

                // join waits up to 10 seconds; with noTimeout the value 0 makes Thread.join wait
                // until the thread ends, so the first attempt always counts as a success.
                long timeout = 10000L;
                if(noTimeout) timeout = 0l;
                sw.join(timeout);
                // A thread that is no longer alive has finished, and its collected output is
                // returned at once.
                success = !sw.isAlive();

                if (success)
                {
                    return sw.getResult();
                }

                debug("Failed to execute command, attempt " + currAttempt + " of " + maxAttempts);

                // A timed-out executer is terminated and the shared lock file is removed before
                // the next of the three attempts starts.
                sw.terminate();
                deleteLockFile();
                currAttempt++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached after three timed-out attempts or an exception; callers see the same empty
        // string as for a blank command.
        return "";
    }

    /**
     * Deletes the fixed lock file that checkDebugshProcess also inspects; a failed delete is only
     * traced and any exception is printed, so the method never throws.
     */
    public static void deleteLockFile()
    {
        try
        {
        File lockFile = new File("/tmp/jindo_lockfile");
        if ((lockFile != null) && (lockFile.exists()) && (!lockFile.delete()))
          debug("Could not remove jindo lockfile");
        }
        catch (Exception e) {
        e.printStackTrace();
        }
    }

    /**
     * Returns the first num files, after an optional sort by comp, as one string where each name
     * is preceded by a space. With num 2, bFullPath true and logPath "/logs/", it could give "
     * /logs/a.log /logs/b.log". Full paths are plain concatenation, so logPath needs a trailing
     * separator. A num of 0 or less returns "" without a warning.
     */
    public static String GetLatestLogsFilesWithSpace(String logPath,int num, Comparator comp, FileFilter fileFilter,boolean bFullPath)
    {
        if(logPath.equals(""))
        {
            warn("logPath is empty");
            return "";
        }
        File dir = new File(logPath);

        if(dir.exists())
        {
            debug("directory "+logPath+" exists.");
            File[] files = null;
            if(fileFilter!=null)
                files = dir.listFiles(fileFilter);
            else
                files = dir.listFiles();
            if(files==null)
            {
                warn("dir.listFiles() returned null.");
                return "";
            }

            if(files.length==0)
            {
                warn("files.length is zero.");
                return "";
            }
            else
            {
                debug("files.length = "+files.length);
                String ans = "";
                // Without a comparator the order is whatever listFiles returns, which java.io.File
                // does not define.
                if(comp!=null)
                    Arrays.sort(files,comp);

                StringBuffer sbfile = new StringBuffer();
                for(int i=0; i<files.length && i < num; i++ )
                {
                    debug("[GetLatestLogsFilesWithSpace] file:"+files[i].getName()+", modified:"+new Date(files[i].lastModified()));
                    if(bFullPath)
                        sbfile.append(" "+logPath+files[i].getName());
                    else
                        sbfile.append(" "+files[i].getName());
                }
                ans = sbfile.toString();

                return ans;
            }
        }
        else
        {
            warn("warning, the directory does not exist: "+logPath);
            return "";
        }
    }

    /**
     * Uses the same selection as GetLatestLogsFilesWithSpace, but copies each chosen file into
     * destPath with a "cp" command. It then returns the destination names built from destPath plus
     * each file name. The copy results are not checked, so a listed name can exist only if its cp
     * succeeded.
     */
    public static String CopyFileForPRT(String logPath,int num, Comparator comp, FileFilter fileFilter,String destPath)
    {
        if(logPath.equals(""))
        {
            warn("source directory is empty");
            return "";
        }
        if(destPath == null || destPath.length()==0 || !new File(destPath).isDirectory())
        {
            warn("dest path is invalid");
            return "";
        }
        File dir = new File(logPath);

        if(dir.exists())
        {
            debug("directory "+logPath+" exists.");
            File[] files = null;
            if(fileFilter!=null)
                files = dir.listFiles(fileFilter);
            else
                files = dir.listFiles();
            if(files==null)
            {
                warn("dir.listFiles() returned null.");
                return "";
            }

            if(files.length==0)
            {
                warn("files.length is zero.");
                return "";
            }
            else
            {
                debug("files.length = "+files.length);
                String ans = "";
                if(comp!=null)
                    Arrays.sort(files,comp);

                StringBuffer sbfile = new StringBuffer();
                for(int i=0; i<files.length && i < num; i++ )
                {
                    debug("[CopyFileForPRT] file:"+files[i].getAbsolutePath()+", modified:"+new Date(files[i].lastModified()));
                    runDebugCommand("cp " + files[i].getAbsolutePath() + " " + destPath, false, 0, null, false);
                    // destPath is joined to the name with no separator, so it must end with one
                    // for the listed paths to be right.
                    sbfile.append(" "+destPath+files[i].getName());
                }
                ans = sbfile.toString();

                return ans;
            }
        }
        else
        {
            warn("warning, the directory does not exist: "+logPath);
            return "";
        }
    }

    public static String copyDirForPRT(String sourceDir, String destDir) {
        if(sourceDir == null || sourceDir.equals(""))
        {
            warn("source directory is empty");
            return "";
        }
        if(destDir == null || destDir.length()==0 || !new File(destDir).isDirectory())
        {
            warn("dest path is invalid");
            return "";
        }
        File dir = new File(sourceDir);
        if(dir.exists() && dir.isDirectory())
        {
            if(!sourceDir.endsWith("/"))
                sourceDir = sourceDir+"/";
            String cmd_str = sourceDir+"*";
            String result = PrtUtil.runDebugCommand("cp -rf " + cmd_str + " " + destDir, false, 0, null, false);
            return result;
        }
        else
        {
            return "";
        }
    }

    /**
     * Splits on whitespace, which matches the leading-space lists built by
     * GetLatestLogsFilesWithSpace and CopyFileForPRT, and deletes each token as a path.
     */
    public static void removeFiles(String files) {
        if(files == null || "".equals(files))
            return;
        StringTokenizer st = new StringTokenizer(files);
        String filename = "";
        while(st.hasMoreTokens()) {
            filename = st.nextToken();
            if(filename!=null && filename.length()>0)
                removeFile(filename);
        }
    }

    /**
     * The trace says "removed" whatever delete returned; only the boolean result tells whether the
     * file is gone.
     */
    public static boolean removeFile(String oneFile) {
        if(oneFile!=null && oneFile.trim().length()>0) {
            boolean ret = (new File(oneFile)).delete();
            debug("[removeFile] "+oneFile+" removed");
            return ret;
        }
        return false;
    }

    /**
     * Deletes depth-first. A subdirectory is emptied by the recursive call and then deleted by the
     * loop in its parent. The directory passed in is deleted only if it was already empty on
     * entry; one with contents is emptied but left in place. Exceptions are printed, not thrown.
     */
    public static void removeDir(String dirPath) {
        try {
            File dir = new File(dirPath);
            if ((dir == null) || (!dir.exists()) || (!dir.isDirectory()))
                return;
            String[] children = dir.list();
            if (children.length == 0) {
                if (!dir.delete())
                    warn("can not delete " + dir.getAbsolutePath());
                else
                    debug("dir " + dir.getAbsolutePath()+ " deleted");
            } else {
                for (int i = 0; i < children.length; i++) {
                    File file = new File(dir, children[i]);
                    if (file.isDirectory()) {
                        debug("to remove dir:" + file.getAbsolutePath());
                        removeDir(file.getAbsolutePath());
                    }
                    if (!file.exists()||(file == null))
                        continue;
                    if (!file.delete())
                        warn("can not delete " + file.getAbsolutePath());
                    else
                        debug("" + file.getAbsolutePath() + " deleted");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Kills debugsh processes, then checks the lock file. If the lock file exists and ps still
     * shows a debugsh process, it returns true and keeps the lock. If no such process shows, it
     * deletes the lock and returns false. It also returns false when there is no lock file or an
     * exception occurs.
     */
    public static boolean checkDebugshProcess() {

         try{
            debug("[checkDebugshProcess] about to run 'pkill debugsh");
            Process pkill_p = Runtime.getRuntime().exec("pkill debugsh");
            // Both pkill output streams are drained on their own threads so the child cannot block
            // on a full pipe before waitFor returns.
            StreamGobbler errorGobbler = new StreamGobbler(pkill_p.getInputStream(), "InputStream");
            StreamGobbler outputGobbler = new StreamGobbler(pkill_p.getErrorStream(), "ErrorStream");
            errorGobbler.start();
            outputGobbler.start();
            int waitFor = pkill_p.waitFor();
            int exitValue = pkill_p.exitValue();
            debug("[checkDebugshProcess] pkill waitFor:"+waitFor+", exitValue:"+exitValue);

            String sLockFilename = "/tmp/jindo_lockfile";
            File file = new File(sLockFilename);
            if (file.exists()){

                 Process p = Runtime.getRuntime().exec("ps -ef");

                 BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                 String strLine;

                 while ((strLine = reader.readLine()) != null) {

                     // Lines mentioning ".debugsh" or "debugshd" are excluded, so only a running
                     // debugsh itself counts as a live session.
                     if(strLine.indexOf("debugsh") != -1 && strLine.indexOf(".debugsh") == -1 && strLine.indexOf("debugshd") == -1) {

                         //Process contains the string "debugsh" found

                         debug("[checkDebugshProcess] ps output: "+strLine);

                         debug("[checkDebugshProcess] A debugsh session is already running.");

                         reader.close();
                         p.destroy();

                         return true;

                         }
                     }

                 reader.close();
                 p.destroy();

                 // No live session was found, so the lock is treated as stale and removed.
                 deleteLockFile();

             }
         } catch (Exception e) {
            error("[checkDebugshProcess] encounter exception "+e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true only when it created the directories; an existing path returns false, so false
     * does not mean the directory is missing.
     */
    public static boolean mkdir(String path) {
        boolean result = false;
        File dir = new File(path);
        if (!dir.exists()) {
            try {
                result = dir.mkdirs();
            } catch (Exception e) {
                TraceDefaults.traceInterface.printStackTrace(e);
            }
        }
        return result;
    }

    /**
     * Appends to saveLogFile and writes nothing when the file name is blank or the line is null or
     * empty. A non-null header adds a separator line, the header and a dash rule before the line.
     * IOExceptions are printed, not thrown.
     */
    public static void writeFile(String header, String saveLogFile,
            String line) {
        if (saveLogFile == null || saveLogFile.trim().length()==0 || line == null || line.length()==0)
                return;

        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new FileWriter(saveLogFile, true), 2048);
            if (bw != null) {
                if(header!=null) {
                    bw.write("\n=============================================================");
                    bw.newLine();
                    bw.write(header);
                    bw.newLine();
                    bw.write("----------------------");
                    bw.newLine();
                }
                bw.write(line, 0, line.length());
                bw.newLine();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                    bw = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty string when no session manager instance exists yet.
     */
    public static String getActiveStreamAll() {
        if(SessionManagerImpl.getInstance() != null)
            return SessionManagerImpl.getInstance().getActiveStreamAll();
        else
            return "";
    }

    /**
     * Fixed at false, so forceToEnableWebServer depends only on the PRT state and on flash
     * availability.
     */
    public static boolean shouldAutoEnable()
    {
        return false;
    }

    /**
     * True only when the PRT state equals 5 and SipConfig reports no config file in flash;
     * shouldAutoEnable cannot change that result while it returns false.
     */
    public static boolean forceToEnableWebServer()
    {
        boolean ans = false;
        int state = PRTStateProperty.getState();
        boolean isSet = (state == 5)?true:false;
        boolean isAvail = SipConfig.configFileAvailableInFlash();
        if(isSet && (!isAvail ||  shouldAutoEnable()))
            ans = true;
        return ans;
    }
}
