/*
 * Provides the cip.dir tracer and six call history commands, each a Category paired with a
 * HistoryCommand that carries a number from 0 to 5. A command's userRequest reads the missed,
 * received and placed logs from the properties "device.calls.<log>" and builds its reply as text.
 * The summary, group and dial window commands first turn each stored call into a
 * CallHistoryItemModel row through toRow, so they report calls the way the history list would.
 * Clearing is handed to CallHistoryModel. Setting a level on these commands has no effect.
 */
package cip.dir;

import cip.callagent.CallHistoryProperty;
import cip.callhist.CallHistoryCombinedCall;
import cip.callhist.CallHistoryItemModel;
import cip.callhist.CallHistoryModel;
import cip.logger.Category;
import cip.logger.Level;
import cip.logger.TraceCmdListenerIF;
import cip.logger.TraceInterface;
import cip.logger.TraceManager;
import cip.props.Property;
import cip.snf.BLFSubscriptionData;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The tracer of package cip.dir, its "debug dir" category, and the call history's debug shell
 * commands that CallHistory registers: "clear history", "show history summary|details",
 * "show history group summary|details" (the rows of the history list, consecutive calls of one
 * party grouped) and "show history dialwindow" (the numbers the dial window offers).
 */
public final class TraceDefaults
{
    public static final TraceInterface traceInterface = new TraceInterface("cip.dir");
    public static final TraceManager traceManager = TraceManager.getInstance();
    public static final Category category = new Category("cip.dir", "debug", "dir", "trace of dialing for applications and of the call history", "", Level.POSSIBLE_VALUES);
    public static final TraceCmdListenerIF listener = traceInterface;
    /**
     * The id is "cip.dir." plus the name with spaces turned into dots, so "history group summary"
     * gets the id "cip.dir.history.group.summary".
     */
    public static final Category clearhistory = command("clear", "history", "deletes every call of the missed, received and placed call logs");
    public static final Category showhistorysummary = command("show", "history summary", "the calls of the call logs, one line each");
    public static final Category showhistorydetails = command("show", "history details", "every field of each call of the call logs");
    public static final Category showhistorygroupsummary = command("show", "history group summary", "the rows of the call history list: calls grouped by party");
    public static final Category showhistorygroupdetails = command("show", "history group details", "the rows of the call history list with their calls");
    public static final Category showhistorydialwindow = command("show", "history dialwindow", "the numbers the dial window offers, newest first");
    /**
     * The numbers passed here select the cases of HistoryCommand.userRequest, so each one must
     * match its case there.
     */
    public static final TraceCmdListenerIF listener_clearhistory = new HistoryCommand(0);
    public static final TraceCmdListenerIF listener_historysummary = new HistoryCommand(1);
    public static final TraceCmdListenerIF listener_historydetail = new HistoryCommand(2);
    public static final TraceCmdListenerIF listener_groupsummary = new HistoryCommand(3);
    public static final TraceCmdListenerIF listener_groupdetails = new HistoryCommand(4);
    public static final TraceCmdListenerIF listener_historyDialWindow = new HistoryCommand(5);
    /**
     * A log's index here is also its disposition number: 0 missed, 1 received, 2 placed. It names
     * the log's property, and summary uses it to turn a row's disposition back into a word.
     */
    private static final String[] LOGS = {"missed", "received", "placed"};

    private TraceDefaults()
    {
    }

    public static boolean checkLevel(Level level)
    {
        return traceInterface.checkLevel(level);
    }

    private static Category command(String verb, String name, String help)
    {
        // Unlike the level category above, these commands pass empty strings in place of
        // Level.POSSIBLE_VALUES.
        return new Category("cip.dir." + name.replace(' ', '.'), verb, name, help, "", "");
    }

    /**
     * One of the call history commands, by number: 0 clear, 1 summary, 2 details, 3 group
     * summary, 4 group details, 5 dial window.
     */
    private static final class HistoryCommand
        implements TraceCmdListenerIF
    {
        private final int command;

        HistoryCommand(int command)
        {
            this.command = command;
        }

        /**
         * Left empty on purpose: these listeners act only through userRequest.
         */
        public void setLevel(Level level)
        {
        }

        public String userRequest(String argument)
        {
            StringBuffer sb = new StringBuffer();
            switch(command)
            {
            case 0:
                CallHistoryModel.clearCallHistory();
                sb.append("call history cleared");
                break;
            case 1:
            case 2:
                for(int log = 0; log < LOGS.length; log++)
                {
                    CallHistoryProperty history = getLog(log);
                    // A log whose property does not exist counts as empty, so only its header is
                    // written, for example "placed: 0 calls".
                    int n = history == null ? 0 : history.getNumberCalls();
                    sb.append(LOGS[log]).append(": ").append(n).append(" calls\n");
                    for(int i = 0; i < n; i++)
                    {
                        CallHistoryProperty.CallHistoryItem call = history.getCall(i);
                        // Case 1 writes the one-line summary of the row that toRow builds. Case 2
                        // writes every stored field of the call itself.
                        sb.append("  ").append(i).append(": ").append(command == 1 ? summary(toRow(log, call)) : details(call)).append('\n');
                    }
                }
                break;
            case 3:
            case 4:
                // Groups are built from every row of all three logs, sorted by getRows. The row's
                // summary is followed by its combined call count.
                List groups = new CallHistoryCombinedCall().createCombinedCallHistoryList(getRows());
                sb.append(groups.size()).append(" rows\n");
                for(int i = 0; i < groups.size(); i++)
                {
                    CallHistoryCombinedCall group = (CallHistoryCombinedCall)groups.get(i);
                    sb.append("  ").append(i).append(": ").append(summary(group.call)).append(' ').append(group.call.getCombinedCallCount()).append('\n');
                    // Only the details command (4) lists a group's member calls, each indented one
                    // level deeper.
                    for(int j = 0; command == 4 && j < group.combinedCallsList.size(); j++)
                        sb.append("    ").append(summary((CallHistoryItemModel)group.combinedCallsList.get(j))).append('\n');
                }
                break;
            case 5:
                Vector rows = getRows();
                // Holds the display strings already written, so only the first row in sort order
                // is listed for each number.
                Hashtable seen = new Hashtable();
                int shown = 0;
                for(int i = 0; i < rows.size(); i++)
                {
                    CallHistoryItemModel row = (CallHistoryItemModel)rows.get(i);
                    String display = row.getDisplayString();
                    // Rows with an empty display string are skipped and not counted.
                    if(display.length() == 0 || seen.containsKey(display))
                        continue;
                    seen.put(display, display);
                    sb.append("  ").append(shown++).append(": ").append(display).append(' ').append(row.getName()).append('\n');
                }
                // The count is known only after the loop, so it is put in front at the end; three
                // distinct numbers give "3 numbers" as the first line.
                sb.insert(0, shown + " numbers\n");
                break;
            }
            return sb.toString();
        }

        private static CallHistoryProperty getLog(int log)
        {
            String name = "device.calls." + LOGS[log];
            // Returns null when the log's property does not exist, and every caller treats null as
            // a log with no calls.
            return Property.propertyExists(name) ? CallHistoryProperty.getCallHistoryProperty(name) : null;
        }

        /**
         * Every call of the logs as a row of the history list, newest first.
         */
        private static Vector getRows()
        {
            Vector rows = new Vector();
            for(int log = 0; log < LOGS.length; log++)
            {
                CallHistoryProperty history = getLog(log);
                for(int i = 0; history != null && i < history.getNumberCalls(); i++)
                    rows.addElement(toRow(log, history.getCall(i)));
            }
            // The order comes from CallHistoryItemModel's own comparison.
            Collections.sort(rows);
            return rows;
        }

        /**
         * The row the history list makes of a call: placed calls show the called party, the
         * others the caller (its alternate number first).
         */
        private static CallHistoryItemModel toRow(int log, CallHistoryProperty.CallHistoryItem call)
        {
            String name;
            String number;
            String uri;
            // Log 2 is the placed log, where the other party is the one called.
            if(log == 2)
            {
                name = call.getCalledPartyName();
                number = call.getCalledPartyNumber();
                uri = call.getCalledPartyUri();
            } else
            {
                name = call.getCallingPartyName(0);
                number = call.getAlternateCallingPartyNumber(0);
                // The alternate caller number is used when present; when it is empty, the primary
                // caller number is used instead.
                if(number.length() == 0)
                    number = call.getCallingPartyNumber(0);
                uri = call.getCallingPartyUri(0);
            }
            // Passing the log index as the disposition lets summary print the log's name. The
            // timestamp is taken as milliseconds for the Date.
            return new CallHistoryItemModel(name, number, uri, log, new Date(call.getTimestamp()), call.getLineIndex(), call, new BLFSubscriptionData(call.getDn(), number));
        }

        private static String time(long l)
        {
            // Formats in the default time zone. A new formatter is made on each call.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(l));
        }

        private static String summary(CallHistoryItemModel row)
        {
            String duration = row.getCallDuration();
            // Yields "<time> <log> <number> "<name>" line <n>", followed by the duration only when
            // the row has one.
            return time(row.getCallTime().getTime()) + " " + LOGS[row.getDisposition()] + " " + row.getDisplayString() + " \"" + row.getName() + "\" line " + row.getLineInstance() + (duration != null ? " " + duration : "");
        }

        private static String details(CallHistoryProperty.CallHistoryItem call)
        {
            StringBuffer sb = new StringBuffer();
            sb.append(time(call.getTimestamp())).append(" line ").append(call.getLineIndex()).append(" dn ").append(call.getDn()).append(" label \"").append(call.getLineLabel()).append('"');
            sb.append(" called \"").append(call.getCalledPartyName()).append("\" ").append(call.getCalledPartyNumber()).append(' ').append(call.getCalledPartyUri());
            // Writes every caller id of the call, each with its index, name, number, alternate
            // number and URI.
            for(int i = 0; i < call.getCallerIdCount(); i++)
                sb.append(" caller").append(i).append(" \"").append(call.getCallingPartyName(i)).append("\" ").append(call.getCallingPartyNumber(i)).append(" alt ").append(call.getAlternateCallingPartyNumber(i)).append(' ').append(call.getCallingPartyUri(i));
            sb.append(" hunt \"").append(call.getHuntPilotName()).append("\" ").append(call.getHuntPilotNumber());
            sb.append(" reference ").append(call.getCallReference()).append(" duration ").append(call.getCallDuration());
            return sb.toString();
        }
    }
}
