import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's profile, three fields with the name first, kept in one record of the phone's
 * record store.
 */
public final class PlayerProfile {

    private static final String STORE = "profile";
    private static final int FIELDS = 3;

    /**
     * Returns the saved fields, or null when no profile is saved or it cannot be read.
     */
    public static String[] getFields() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, false);
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                String[] fields = new String[FIELDS];
                for (int i = 0; i < FIELDS; i++) {
                    fields[i] = in.readUTF();
                }
                return fields;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the three fields in place of the profile saved before.
     */
    public static void setFields(String[] fields) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < FIELDS; i++) {
                out.writeUTF(fields[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

}
