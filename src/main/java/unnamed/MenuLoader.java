package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// SKELETON: bodies to be written
public final class MenuLoader {
    public static void load(Menu menu, DataInputStream in) throws IOException { }
}
