package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The string table: the resource /strings.txt (UTF-8), line n is the text of id n. It is read once,
 * on the first lookup. The game has a single table; a text group (LocalizedTextItem) names a table
 * and group 1, the only one the menu table uses, is this table.
 */
public final class Text {
    private static String[] table;

    public static String get(int id) {
        if (table == null) {
            load();
        }
        return table[id];
    }

    /**
     * Text id of a group; every group reads the one table (group 1 is the table itself).
     */
    public static String getText(int group, int id) {
        return get(id);
    }

    /**
     * A button label of the form "#n" (n decimal) is the text of id n; any other label is shown as
     * it is.
     */
    public static String resolve(String text) {
        if (text.length() > 1 && text.charAt(0) == '#') {
            try {
                return get(Integer.parseInt(text.substring(1)));
            } catch (NumberFormatException e) {
                // not a reference: the label itself
            }
        }
        return text;
    }

    /**
     * The lines of text that fit width in the font; see breaks for the rule.
     */
    public static String[] wrap(String text, Font font, int width) {
        int[] b = breaks(text, font, width);
        String[] lines = new String[b[0]];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = text.substring(b[1 + 2 * i], b[2 + 2 * i]);
        }
        return lines;
    }

    /**
     * Line breaks of text as {n, start0, end0, start1, end1, ...}. '\n' ends a line; a line that
     * would pass width breaks after its last space, or, if it has none, before the character that
     * does not fit (a line holds at least one character). Spaces at a break are dropped. An empty
     * text is one empty line.
     */
    static int[] breaks(String text, Font font, int width) {
        int[] out = new int[9];
        int n = 0;
        int len = text.length();
        int start = 0, space = -1, i = 0;
        while (true) {
            boolean end = i == len || text.charAt(i) == '\n';
            int cut = -1, next = -1;
            if (end) {
                cut = i;
                next = i + 1;
            } else if (text.charAt(i) == ' ') {
                space = i;
            } else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
                cut = space > start ? space : i;
                next = space > start ? space + 1 : i;
            }
            if (cut < 0) {
                i++;
                continue;
            }
            while (cut > start && text.charAt(cut - 1) == ' ') {
                cut--;
            }
            if (out.length < 3 + 2 * n) {
                int[] o = new int[out.length * 2];
                System.arraycopy(out, 0, o, 0, out.length);
                out = o;
            }
            out[1 + 2 * n] = start;
            out[2 + 2 * n] = cut;
            n++;
            if (next > len) {
                break;
            }
            start = next;
            while (!end && start < len && text.charAt(start) == ' ') {
                start++;
            }
            space = -1;
            i = start;
        }
        out[0] = n;
        return out;
    }

    /**
     * Reads the table once. A text ending in a newline has no empty last entry; '\r' is dropped.
     */
    private static void load() {
        Vector lines = new Vector();
        try {
            InputStream in = MathUtil.openResource("/strings.txt");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[512];
            int r;
            while ((r = in.read(b)) > 0) {
                buf.write(b, 0, r);
            }
            in.close();
            String all = new String(buf.toByteArray(), "UTF-8");
            int s = 0;
            while (s < all.length()) {
                int e = all.indexOf('\n', s);
                if (e < 0) {
                    e = all.length();
                }
                int t = e > s && all.charAt(e - 1) == '\r' ? e - 1 : e;
                lines.addElement(all.substring(s, t));
                s = e + 1;
            }
        } catch (IOException e) {
            hg.HG.handleError(e, "Text.load");
        }
        table = new String[lines.size()];
        lines.copyInto(table);
    }
}
