package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

// SKELETON: bodies to be written
public final class MathUtil {
    public static int random(int n) { return 0; }
    public static int sin(int a) { return 0; }
    public static int cos(int a) { return 0; }
    public static InputStream openResource(String name) throws IOException { return null; }
    public static boolean recordExists(int id) { return false; }
    public static DataInputStream openRecordInput(int id) throws Exception { return null; }
    public static DataOutputStream openRecordOutput(int id) throws Exception { return null; }
    public static void closeRecordOutput() throws Exception { }
}
