package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable button that forwards its command id and type to HG.handleCommand while enabled.
 */
public class CommandButton extends Widget {
    private String label;
    private int commandId, commandType;

    protected int focusedStyle = 0;
    /**
     * Resource values are looked up once, when the button is built.
     */
    protected int focusedFont = Screen.getResource(0 + 14);
    protected int focusedBorder = Screen.getResource(0 + 15);

    protected int selectedStyle = 2;
    protected int selectedFont = Screen.getResource(0 + 19);
    protected int selectedBorder = Screen.getResource(0 + 20);

    public final void measure() {
        // Every button is exactly as tall as image 1.
        height = Screen.getImageHeight(1);
    }

    public CommandButton(int stringId) {
        this(stringId, -1);
    }

    public CommandButton() {
        super();
        this.selectable = true;
    }

    /**
     * The commandId argument is not used; the button always gets id -1 and type 0.
     */
    private CommandButton(int stringId, int commandId) {
        this(stringId, -1, 0);
    }

    public CommandButton(int stringId, int commandId, int commandType) {
        this(StringTable.get(stringId), commandId, commandType);
    }

    public CommandButton(String label, int commandId, int commandType) {
        // Runs this() first so the button is selectable before the label is resolved.
        this();
        this.label = StringTable.resolve(label);
        this.commandId = commandId;
        this.commandType = commandType;
    }

    /**
     * When disabled, returns false and dispatches nothing.
     */
    public boolean activate() {
        if (isEnabled()) {
            HG.handleCommand(this.commandId, this.commandType);
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        paintFrame(g);
        paintLabel(g);
    }

    /**
     * Draws the bar, then narrows the shared Menu item box by 4 on each side. paintLabel and
     * subclasses draw inside that box, so call this first.
     */
    protected final void paintFrame(Graphics g) {
        isFocused();
        Screen.drawBar(g, Menu.itemX - 8, Menu.itemY, Menu.itemWidth + 16, 1);
        Menu.itemX += 4;
        Menu.itemY += 0;
        Menu.itemWidth -= 8;
        Menu.itemCenterY = Menu.itemY + (Menu.itemHeight/2);
    }

    protected final void paintLabel(Graphics g) {
        int style, font, border;
        // Disabled buttons use fixed fonts 16 or 17 with no border, whatever the style fields say.
        if (isFocused()) {
            if (!isEnabled()) {
                // disabled and focused
                style = 0; font = Screen.getResource(0 + 16); border = 0;
            } else {
                // enabled and focused
                style = selectedStyle; font = selectedFont; border = selectedBorder;
            }
        } else {
            if (!isEnabled()) {
                // disabled, unfocused
                style = 0; font = Screen.getResource(0 + 17); border = 0;
            } else {
                // enabled, unfocused
                style = focusedStyle; font = focusedFont; border = focusedBorder;
            }
        }

        menu.drawLabel(g, this.label, 2,
                3, style, font, border, isFocused());
    }
    
}
