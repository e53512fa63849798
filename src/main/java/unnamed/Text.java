package unnamed;

import javax.microedition.lcdui.Font;

// SKELETON: bodies to be written
public final class Text {
    public static String get(int id) { return ""; }
    public static String getText(int group, int id) { return ""; }
    public static String resolve(String text) { return text; }
    public static String[] wrap(String text, Font font, int width) { return new String[0]; }
}
