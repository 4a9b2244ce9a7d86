package cip.sys;

import cip.logger.Level;

/**
 * Told what becomes of a reservation of a Resource. The Proxy carries the calls to the owner's
 * queue.
 */
public interface IResourceListener extends Interface
{
    void resourceAdded(ResourceReservation resourcereservation, Resource resource);

    void resourceRemoved(ResourceReservation resourcereservation, Resource resource);

    void reservationGranted(ResourceReservation resourcereservation, Resource resource);

    /**
     * bySystem: the resource went away rather than to another reservation.
     */
    void reservationRevoked(ResourceReservation resourcereservation, Resource resource, boolean bySystem);

    public static final MessageFamily FAMILY = new MessageFamily() {

        public short getID()
        {
            return 3003;
        }

        public InterfaceProxy createProxy(MessageSink messagesink)
        {
            return new Proxy(messagesink);
        }
    };

    public static final class Proxy extends InterfaceProxy
        implements IResourceListener
    {

        public Proxy(MessageSink messagesink)
        {
            super(messagesink);
        }

        public void resourceAdded(ResourceReservation resourcereservation, Resource resource)
        {
            send(FAMILY, 1, resourcereservation, resource);
        }

        public void resourceRemoved(ResourceReservation resourcereservation, Resource resource)
        {
            send(FAMILY, 2, resourcereservation, resource);
        }

        public void reservationGranted(ResourceReservation resourcereservation, Resource resource)
        {
            send(FAMILY, 3, resourcereservation, resource);
        }

        public void reservationRevoked(ResourceReservation resourcereservation, Resource resource, boolean flag)
        {
            send(FAMILY, 4, resourcereservation, resource, Boolean.valueOf(flag));
        }
    }

    public static final class Dispatcher
        implements MessageSink
    {

        private final IResourceListener listener;

        public Dispatcher(IResourceListener iresourcelistener)
        {
            listener = iresourcelistener;
        }

        public void sinkMessage(Message message)
        {
            try
            {
                if(message.getFamily().getID() == FAMILY.getID())
                {
                    ParamMessage parammessage = (ParamMessage)message;
                    ResourceReservation reservation = (ResourceReservation)parammessage.getParam1();
                    Resource resource = (Resource)parammessage.getParam2();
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
                        listener.reservationRevoked(reservation, resource, ((Boolean)parammessage.getParam3()).booleanValue());
                        break;
                    }
                }
            }
            catch(Exception exception)
            {
                if(TraceDefaults.checkLevel(Level.ERROR))
                    TraceDefaults.traceInterface.printStackTrace(exception);
            }
            finally
            {
                message.release();
            }
        }
    }
}
