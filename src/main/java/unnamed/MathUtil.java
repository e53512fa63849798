package unnamed;

import hg.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Small helpers: random numbers, fixed-point sine and cosine, resources and the record store.
 * Angles use 720 units for a full circle (half degrees); sin and cos return fixed point with
 * 65536 = 1.0. Every record lives in the one record store "td"; record id n is the n-th record
 * of it (ids 1..4 SaveManager's, 5 HG's options). Missing records below n are created empty when
 * n is written; an empty record counts as absent.
 */
public final class MathUtil {
    private static final String STORE = "td";
    private static final Random rnd = new Random();
    // Bytes written since openRecordOutput, and the record they go to on closeRecordOutput.
    private static ByteArrayOutputStream outBytes;
    private static int outRecord;

    /**
     * 0..n-1; 0 when n <= 0.
     */
    public static int random(int n) {
        return n <= 0 ? 0 : rnd.nextInt(n);
    }

    public static int sin(int a) {
        return (int) (Math.sin(a * Math.PI / 360) * 65536);
    }

    public static int cos(int a) {
        return (int) (Math.cos(a * Math.PI / 360) * 65536);
    }

    /**
     * A resource of the MIDlet's jar; a missing one throws IOException.
     */
    public static InputStream openResource(String name) throws IOException {
        InputStream in = MathUtil.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no resource " + name);
        }
        return in;
    }

    /**
     * True when the store holds record id with data. Never throws: a store that cannot be read
     * holds no record.
     */
    public static boolean recordExists(int id) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(STORE, false);
            return id < rs.getNextRecordID() && rs.getRecordSize(id) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            close(rs);
        }
    }

    /**
     * The bytes of record id, read at once; the store is closed again before this returns.
     */
    public static DataInputStream openRecordInput(int id) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(STORE, false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
        } finally {
            close(rs);
        }
    }

    /**
     * A stream over a memory buffer; closeRecordOutput writes what it holds into record id.
     */
    public static DataOutputStream openRecordOutput(int id) throws Exception {
        outRecord = id;
        outBytes = new ByteArrayOutputStream();
        return new DataOutputStream(outBytes);
    }

    public static void closeRecordOutput() throws Exception {
        byte[] data = outBytes.toByteArray();
        outBytes = null;
        RecordStore rs = RecordStore.openRecordStore(STORE, true);
        try {
            while (rs.getNextRecordID() <= outRecord) {
                rs.addRecord(new byte[0], 0, 0);
            }
            rs.setRecord(outRecord, data, 0, data.length);
        } finally {
            close(rs);
        }
    }

    private static void close(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
                HG.handleError(e, "MathUtil.close");
            }
        }
    }
}
