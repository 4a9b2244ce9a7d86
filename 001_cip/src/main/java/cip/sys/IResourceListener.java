/*
 * Carries the four reservation events to a resource owner's listener as messages. Every Proxy call
 * puts the reservation in slot 1 and the resource in slot 2, and reservationRevoked also puts
 * bySystem, boxed, in slot 3. The Dispatcher reads slots 1 and 2 for every message of this family,
 * then picks the call by id, numbered 1 to 4 in the order the methods are declared.
 */
package cip.sys;

import cip.logger.Level;

/**
 * Told what becomes of a reservation of a Resource. The Proxy carries the calls to the owner's
 * queue.
 */
public interface IResourceListener extends Interface
{
    void resourceAdded(ResourceReservation reservation, Resource resource);

    void resourceRemoved(ResourceReservation reservation, Resource resource);

    void reservationGranted(ResourceReservation reservation, Resource resource);

    /**
     * bySystem: the resource went away rather than to another reservation.
     */
    void reservationRevoked(ResourceReservation reservation, Resource resource, boolean bySystem);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3003;
        }

        public InterfaceProxy createProxy(MessageSink sink)
        {
            return new Proxy(sink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IResourceListener
    {

        public Proxy(MessageSink sink)
        {
            super(sink);
        }

        public void resourceAdded(ResourceReservation reservation, Resource resource)
        {
            send(FAMILY, 1, reservation, resource);
        }

        public void resourceRemoved(ResourceReservation reservation, Resource resource)
        {
            send(FAMILY, 2, reservation, resource);
        }

        public void reservationGranted(ResourceReservation reservation, Resource resource)
        {
            send(FAMILY, 3, reservation, resource);
        }

        public void reservationRevoked(ResourceReservation reservation, Resource resource, boolean bySystem)
        {
            // The boolean is boxed as a Boolean, and the Dispatcher's case 4 unboxes it from slot
            // 3.
            send(FAMILY, 4, reservation, resource, Boolean.valueOf(bySystem));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IResourceListener listener;

        public Dispatcher(IResourceListener listener)
        {
            this.listener = listener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    // A message of this family that is not a ParamMessage throws here; the
                    // exception is traced and the message is still released.
                    ParamMessage params = (ParamMessage)message;
                    // Both casts run before the id is checked, so a wrong parameter type fails
                    // every call, not only the one that uses it.
                    ResourceReservation reservation = (ResourceReservation)params.getParam1();
                    Resource resource = (Resource)params.getParam2();
                    // An id outside 1 to 4 matches no case and does nothing.
                    switch(message.getID())
                    {
                    case 1:
                        listener.resourceAdded(reservation, resource);
                        break;
                    case 2:
                        listener.resourceRemoved(reservation, resource);
                        break;
                    case 3:
                        listener.reservationGranted(reservation, resource);
                        break;
                    case 4:
                        listener.reservationRevoked(reservation, resource, ((Boolean)params.getParam3()).booleanValue());
                        break;
                    }
                }
            }
            catch(Exception e)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(e);
            }
            finally
            {
                // Runs on every path, so a pooled message goes back to its pool even when the
                // listener throws.
                message.release();
            }
        }
    }
}
