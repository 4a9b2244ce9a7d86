package cip.setg;

import cip.callagent.LineProperty;
import cip.cfg.DeviceLines;
import cip.cfg.PropertyNames;
import cip.logger.Level;
import cip.props.Property;
import cip.props.PropertyFormatException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;

/**
 * This class implements the Line Ring Property, holding one ring id per line.
 *
 */
public final class LineRingProperty
    extends Property 
{
    //Private class constants.........................................
    private static final int PROPERTY_VERSION        = 1;
    private static final int PERSONALIZATION_VERSION = 2;

    /**
     * The line count is fixed when the class loads. The array holds MAX_LINES + 1 entries, indices
     * 0 to MAX_LINES.
     */
    private static final int MAX_LINES =
	DeviceLines.getMaxLineCount ();
    
    
    //Public Class constants........................................
    /**
     * This property name as assigned to PROPERTY_NAME
     */
    public  static final String PROPERTY_NAME = 
	PropertyNames.RING_LINES;
    
    
    //Instance fields...............................................
    private final int[] theRings = new int[MAX_LINES + 1];
              
    //Public Methods...................................................
    /**
     * Construct and initialize this property object
     */
    public LineRingProperty ()
    {
	// Every ring id starts at 0, which is also the value that setToDefault restores.
	for (int i = 0; i <= MAX_LINES; i++)
	    theRings[ i ] = 0;
    }
    /**
     *
     * Set the ring id of a line
     * @param line to set the ring_id
     * @param ring_id id of the ring for the line
     */
    public final void set (int line, int ring_id)
    {
	// A line outside 0 to MAX_LINES throws ArrayIndexOutOfBoundsException.
	theRings[ line ] = ring_id;
	setPropertyChanged ();
    }
    
    /**
     *
     * Get the ring id of a line
     * @param line to get the ring_id 
     * @return the ring_id
     */
    public final int get (int line)
    {
	return theRings[ line ];
    }
     
    /**
     *
     * Get the ring ids of all lines
     * @return the ring ids
     */
    public final int [] get ()
    {
	// This returns the backing array itself. Changes made through it are not flagged with
	// setPropertyChanged.
	return theRings;
    }
     
    /**
     * Write the property data to the output stream.
     * @param out The DataOutput stream to write to.
     * @exception IOException The exception thrown on error.
     */
    public final void writeAttributes( DataOutput out) throws IOException
    {
	// The count comes first and then each id. For example, with MAX_LINES 6 this writes 7 and then
	// seven ints.
	out.writeInt( MAX_LINES + 1 );
	
	for (int i=0; i <= MAX_LINES; i++)
	    out.writeInt( theRings[ i ] );

    }
    
    /**
     * Read the data values from the input stream and set the value.
     * @param in The DataInput stream to read from.
     * @exception IOException The exception thrown on EOF or input error.
     */
    public final void readAttributes (DataInput in )
	throws EOFException, IOException
    {
        int length = in.readInt ();
        	
	// Only the first theRings.length stored values are read. A shorter or negative count leaves
	// the remaining entries at 0.
	if ( theRings.length < length )
	    length = theRings.length;

	int i=0;
	for (; i < length; i++)
	    theRings[ i ]  = in.readInt ();

	for (; i < theRings.length; i++)
	    theRings[ i ] =  0;
    }

    /**
     * Remove version handling. Decides whether a stored property
     * of a mismatching version is removed.
     */
    public boolean removeOnVersionMismatch()
    {
	if ( TraceDefaults.checkLevel (Level.INFO) )
		TraceDefaults.traceInterface.info( this.getClass().getName(),
					   "?",
					   "LineRingProp:removeOnVersionMismatch() stored: "
					   + getVersion() + 
					   "  current:  " + 
					   getClassVersion()  );
	// No integer lies strictly between 1 and 2, so this always returns false and stored data is
	// kept.
	if ( getVersion() > PROPERTY_VERSION &&
	     getVersion() < PERSONALIZATION_VERSION)
	    return true;
	else
	    return false;
    }
      
    /**
     * Get the current class version
     */
    public final int getClassVersion ()
    {   return PERSONALIZATION_VERSION;  }

    /**
     *
     * Reset the ring id of a line
     * @param line to set the ring_id to zero
     */
    public void setToDefault (int line)
    {
	theRings[ line ] = 0;
    	setPropertyChanged ();
    }

    /**
     *
     * Reset the ring ids of all lines
     */
    public void setToDefault ()
    {
	for (int i = 0; i <= MAX_LINES; i++) {
	    theRings[ i ] = 0;
	}
    	setPropertyChanged ();
    }

    /**
     *
     * @param desiredRingerID the ring_id to count
     * @return number of lines using the ring_id
     */
    public int getNumberUsingRing (int desiredRingerID)
    {
	//Check if ringer_id is already set to some line
	int num = 0;
	// Index 0 is counted too. Because unset lines hold 0, counting ring id 0 includes them.
	for (int i = 0; i <= MAX_LINES; i++) {
	    if (theRings[ i ] == desiredRingerID) num++;
	}
	return num;
    }

    /**
     *
     * @param desiredRingerID the ring_id to count
     * @param onlyCountExistingLines lines whose LineProperty does not exist are skipped if set
     * @return number of (existing) lines using the ring_id
     */
    public int getNumberUsingRing (int desiredRingerID, 
				   boolean onlyCountExistingLines)
    {
	//Check if ringer_id is already set to some line
	int num = 0;
	for (int i = 0; i <= MAX_LINES; i++) {
	    // With onlyCountExistingLines, lines whose LineProperty does not exist are skipped.
	    if (onlyCountExistingLines && 
		! Property.propertyExists(LineProperty.createPropertyName(i))) continue;
	    if (theRings[ i ] == desiredRingerID) num++;
	}
	return num;
    }

    /**
     * Parsing the property from a string is not supported; always throws.
     */
    public void fromString (String str)
	throws PropertyFormatException
    {
	throw new PropertyFormatException("fromString not supported");
    }


}
