/*
 * Thin wrappers over the MIDP record store that turn every exception into a neutral result: null,
 * -1, an empty string or nothing at all. Record data is handled as strings, stored as the platform
 * default-charset bytes of the text.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreHelper
{
	public static RecordStore openStore(String storeName) {
		try {
			// The true flag creates the store when it does not exist yet.
			return RecordStore.openRecordStore(storeName, true);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		}
		catch (Exception ex) {
		}
	}

	public static int addRecord(RecordStore store, String data) {
		try {
			return store.addRecord(data.getBytes(), 0, data.getBytes().length);
		}
		catch (Exception ex) {
			return -1;
		}
	}

	public static void setRecord(RecordStore store, String data, int recordId) {
		try {
			store.setRecord(recordId, data.getBytes(), 0, data.getBytes().length);
		}
		catch (Exception ex) {
		}
	}

	public static int getNextRecordId(RecordStore store) {
		try {
			return store.getNextRecordID();
		}
		catch (Exception ex) {
			return -1;
		}
	}

	public static String readRecord(RecordStore store, int recordId) {
		try {
			byte[] arr = store.getRecord(recordId);
			if(arr == null) {
				return "";
			}
			return new String(arr);
		}
		catch (Exception ex) {
			return "";
		}
	}
}
