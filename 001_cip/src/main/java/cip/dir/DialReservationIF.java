/*
 * Contract for a dialing owner: it subscribes and unsubscribes event sinks by message family, and
 * receives busy, complete and error call outcomes.
 */
package cip.dir;

import cip.comp.Component;
import cip.sys.InterfaceProxy;
import cip.sys.MessageFamily;
import cip.sys.MessageSink;

public interface DialReservationIF {
  
  public InterfaceProxy subscribe(MessageFamily family, 
                                  MessageSink sink);
  public void unsubscribe(InterfaceProxy event_proxy);
   

  public void callBusy(Component tag);
  
  public void callComplete();
  
  public void callError();
} /* DialReservationIF */
