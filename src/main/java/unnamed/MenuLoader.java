package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds a menu from its record of Menu's table. After the menu type byte (read by Menu) comes an
 * item count byte, then per item a type byte, a size byte and size - 3 big-endian ints:
 * 1 [text] title; 2 / 3 [label, command, arg] left / right soft key (label 0 no, 1 yes/ok, 2 back,
 * 3 delete); 101 [text, command, arg] CommandButton; 105 [text, anchor] TextItem;
 * 110 [text, anchor, group] LocalizedTextItem; 109 [height, n] blank spacer; 106 [text, sprite,
 * frame, n] icon left of the text; 107 [frame, text, anchor] icon of sprite 2 left of the text;
 * 108 [option, min, max, step, n, text] SliderItem. The n values are not used. Text values are
 * string ids. Other types are skipped.
 */
public final class MenuLoader {
    public static void load(Menu menu, DataInputStream in) throws IOException {
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            int type = in.readUnsignedByte();
            int[] v = new int[in.readUnsignedByte() - 3];
            for (int j = 0; j < v.length; j++) {
                v[j] = in.readInt();
            }
            switch (type) {
                case 1:
                    menu.setTitle(Text.get(v[0]));
                    break;
                case 2:
                    menu.leftCommandType = v[0];
                    menu.leftCommand = v[1];
                    menu.leftCommandArg = v[2];
                    break;
                case 3:
                    menu.rightCommandType = v[0];
                    menu.rightCommand = v[1];
                    menu.rightCommandArg = v[2];
                    break;
                case 101:
                    menu.addItem(new CommandButton(v[0], v[1], v[2]));
                    break;
                case 105:
                    menu.addItem(new TextItem(Text.get(v[0]), v[1]));
                    break;
                case 106:
                    menu.addItem(new TextItem(Text.get(v[0]), 4, v[1], v[2], 0));
                    break;
                case 107:
                    menu.addItem(new TextItem(Text.get(v[1]), v[2], 2, v[0], 0));
                    break;
                case 108:
                    menu.addItem(new SliderItem(v[0], v[1], v[2], v[3], Text.get(v[5])));
                    break;
                case 109:
                    menu.addItem(new TextItem(null, 0, -1, 0, v[0]));
                    break;
                case 110:
                    menu.addItem(new LocalizedTextItem(v[2], v[0], v[1]));
                    break;
            }
        }
    }
}
