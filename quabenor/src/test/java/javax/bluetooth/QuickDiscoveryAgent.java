package javax.bluetooth;

/**
 * A discovery agent without a radio: it knows one device, starts no inquiry, and its service
 * search finds the one record and ends before searchServices returns.
 */
public class QuickDiscoveryAgent extends DiscoveryAgent {

    final ServiceRecord record;

    public QuickDiscoveryAgent(ServiceRecord record) {
        super(null);
        this.record = record;
    }

    public RemoteDevice[] retrieveDevices(int option) {
        return option == CACHED ? new RemoteDevice[] {record.getHostDevice()} : null;
    }

    public boolean startInquiry(int accessCode, DiscoveryListener listener) {
        return false;
    }

    public int searchServices(int[] attrSet, UUID[] uuidSet, RemoteDevice device, DiscoveryListener listener) {
        listener.servicesDiscovered(1, new ServiceRecord[] {record});
        listener.serviceSearchCompleted(1, DiscoveryListener.SERVICE_SEARCH_COMPLETED);
        return 1;
    }
}
