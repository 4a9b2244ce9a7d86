package cip.callagent;

import cip.props.Property;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

/**
 * A call log: "device.calls.missed", ".received", ".placed" or ".intercom". The call agent adds a
 * record as each call ends; the newest is call 0. Committed with every change, so the log
 * survives a restart.
 */
public class CallHistoryProperty extends Property
{
    public static final int MAX_NUMBER_CALLS = 100;
    private final Vector calls = new Vector();

    public static CallHistoryProperty getCallHistoryProperty(String name)
    {
        return (CallHistoryProperty)Property.getProperty(name);
    }

    public synchronized int getNumberCalls()
    {
        return calls.size();
    }

    public synchronized CallHistoryItem getCall(int index)
    {
        return (CallHistoryItem)calls.elementAt(index);
    }

    /**
     * Adds the record as the newest, dropping the oldest past MAX_NUMBER_CALLS.
     */
    public void addCall(CallHistoryItem item)
    {
        synchronized(this)
        {
            item.callHistoryName = getName();
            calls.insertElementAt(item, 0);
            if(calls.size() > MAX_NUMBER_CALLS)
                calls.setSize(MAX_NUMBER_CALLS);
        }
        changed(false);
    }

    /**
     * silently: the listeners are not told, so one caller removing several records tells them
     * once itself.
     */
    public void removeCallFromHistory(CallHistoryItem item, boolean silently)
    {
        synchronized(this)
        {
            calls.removeElement(item);
        }
        changed(silently);
    }

    public void removeCallFromHistorySilently(CallHistoryItem item)
    {
        removeCallFromHistory(item, true);
    }

    public void clear()
    {
        synchronized(this)
        {
            calls.removeAllElements();
        }
        changed(false);
    }

    private void changed(boolean silently)
    {
        commit();
        if(!silently)
            setPropertyChanged();
    }

    public Object getPersistentValue()
    {
        return getNumberCalls() + " calls";
    }

    /**
     * 2: every caller id of a record is kept (1 kept the last only).
     */
    public int getClassVersion()
    {
        return 2;
    }

    public synchronized void readAttributes(DataInput in)
        throws IOException
    {
        calls.removeAllElements();
        for(int i = in.readInt(); i > 0; i--)
        {
            int line = in.readInt();
            String dn = in.readUTF();
            String label = in.readUTF();
            CallPartyId called = new CallPartyId(in.readUTF(), in.readUTF(), "", in.readUTF());
            CallPartyId[] callers = new CallPartyId[in.readInt()];
            for(int j = 0; j < callers.length; j++)
                callers[j] = new CallPartyId(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF());
            CallHistoryItem item = new CallHistoryItem(line, dn, label, called, callers[0], callers.length > 1 ? callers[1] : CallPartyId.NULL_CALL_PARTY, Integer.valueOf(in.readInt()), in.readLong(), in.readBoolean() ? in.readUTF() : null);
            item.callHistoryName = getName();
            calls.addElement(item);
        }
    }

    public synchronized void writeAttributes(DataOutput out)
        throws IOException
    {
        out.writeInt(calls.size());
        for(int i = 0; i < calls.size(); i++)
        {
            CallHistoryItem item = (CallHistoryItem)calls.elementAt(i);
            out.writeInt(item.lineIndex);
            out.writeUTF(item.dn);
            out.writeUTF(item.lineLabel);
            out.writeUTF(item.calledParty.partyName);
            out.writeUTF(item.calledParty.partyNumber);
            out.writeUTF(item.calledParty.partyUri);
            out.writeInt(item.callerId.length);
            for(int j = 0; j < item.callerId.length; j++)
            {
                CallerId caller = item.callerId[j];
                out.writeUTF(caller.callingPartyName);
                out.writeUTF(caller.callingPartyNumber);
                out.writeUTF(caller.alternateCallingPartyNumber);
                out.writeUTF(caller.callingPartyUri);
            }
            out.writeInt(((Integer)item.callReference).intValue());
            out.writeLong(item.timestamp);
            out.writeBoolean(item.callDuration != null);
            if(item.callDuration != null)
                out.writeUTF(item.callDuration);
        }
    }

    /**
     * One party that called: a call redirected to this phone has two, the first caller and the
     * redirecting one.
     */
    public static class CallerId
    {
        public String callingPartyName;
        public String callingPartyNumber;
        public String callingPartyUri;
        public String alternateCallingPartyNumber;

        public CallerId(CallPartyId party)
        {
            callingPartyName = party.partyName;
            callingPartyNumber = party.partyNumber;
            callingPartyUri = party.partyUri;
            alternateCallingPartyNumber = party.alternatePartyNumber;
        }
    }

    /**
     * One call of the log: the line it was on, who it was to and from, when it began and how long
     * it was connected (null: never).
     */
    public static class CallHistoryItem
    {
        public CallerId[] callerId;
        final int lineIndex;
        final String dn;
        final String lineLabel;
        final CallPartyId calledParty;
        final Object callReference;
        final long timestamp;
        final String callDuration;
        String callHistoryName = "";

        public CallHistoryItem(int line, String dn, String lineLabel, CallPartyId called, CallPartyId calling, Integer reference, long time, String duration)
        {
            this(line, dn, lineLabel, called, calling, CallPartyId.NULL_CALL_PARTY, reference, time, duration);
        }

        /**
         * redirect: the party that forwarded the call to this phone, or the null party; with one
         * the record is multi-leg (two caller ids, the first caller first).
         */
        public CallHistoryItem(int line, String dn, String lineLabel, CallPartyId called, CallPartyId calling, CallPartyId redirect, Integer reference, long time, String duration)
        {
            lineIndex = line;
            this.dn = dn;
            this.lineLabel = lineLabel;
            calledParty = called;
            callerId = redirect.getCallPartyDisplay().length() == 0 ? new CallerId[] {new CallerId(calling)} : new CallerId[] {new CallerId(calling), new CallerId(redirect)};
            callReference = reference;
            timestamp = time;
            callDuration = duration;
        }

        public String getCallHistoryName()
        {
            return callHistoryName;
        }

        /**
         * 0 missed, 1 received, 2 placed, from the log that holds the record.
         */
        public int getCallDisposition()
        {
            return callHistoryName.endsWith("placed") ? 2 : callHistoryName.endsWith("missed") ? 0 : 1;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public int getLineIndex()
        {
            return lineIndex;
        }

        public String getDn()
        {
            return dn;
        }

        public String getLineLabel()
        {
            return lineLabel;
        }

        public String getCalledPartyName()
        {
            return calledParty.partyName;
        }

        public String getCalledPartyNumber()
        {
            return calledParty.partyNumber;
        }

        public String getCalledPartyUri()
        {
            return calledParty.partyUri;
        }

        public int getCallerIdCount()
        {
            return callerId.length;
        }

        public String getCallingPartyName(int index)
        {
            return callerId[index].callingPartyName;
        }

        public String getCallingPartyNumber(int index)
        {
            return callerId[index].callingPartyNumber;
        }

        public String getCallingPartyUri(int index)
        {
            return callerId[index].callingPartyUri;
        }

        public String getAlternateCallingPartyNumber(int index)
        {
            return callerId[index].alternateCallingPartyNumber;
        }

        /**
         * The last caller: the one that reached this phone.
         */
        public String getCallingPartyName()
        {
            return getCallingPartyName(callerId.length - 1);
        }

        public String getCallingPartyNumber()
        {
            return getCallingPartyNumber(callerId.length - 1);
        }

        public String getCallingPartyUri()
        {
            return getCallingPartyUri(callerId.length - 1);
        }

        public String getAlternateCallingPartyNumber()
        {
            return getAlternateCallingPartyNumber(callerId.length - 1);
        }

        public boolean isDialByUri()
        {
            return calledParty.partyUri.length() > 0;
        }

        /**
         * Answered or placed on another phone sharing the line: the stand-in server shares no
         * lines.
         */
        public boolean isRemote()
        {
            return false;
        }

        public Object getCallReference()
        {
            return callReference;
        }

        public String getCallDuration()
        {
            return callDuration;
        }

        /**
         * The hunt group the call came through: the stand-in server has none.
         */
        public String getHuntPilotName()
        {
            return "";
        }

        public String getHuntPilotNumber()
        {
            return "";
        }
    }
}
