/*
 * A menu button that, when enabled, passes its command id and type to HG.handleCommand on
 * activation. When painted it draws a bar behind itself and then its label, in colours chosen by
 * whether it is focused and enabled. paintFrame narrows the shared Menu.drawX and Menu.drawWidth
 * before paintLabel reads them, so code that draws extra content calls the two in that order and
 * moves the same fields in between.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

public class CommandButton extends MenuItem {
    private String label;
    private int commandId, commandType;

    protected int normalStyle = 0;
    /**
     * Only enabled buttons use these six style, font and border fields; disabled buttons get fixed
     * values in paintLabel.
     */
    protected int normalFont = Gfx.color(14);
    protected int normalBorder = Gfx.color(15);

    protected int focusedStyle = 2;
    protected int focusedFont = Gfx.color(19);
    protected int focusedBorder = Gfx.color(20);

    public final void measure() {
        // Height is the height of sprite 1, whatever the label length.
        height = Gfx.spriteHeight(1);
    }

    public CommandButton(int stringId) {
        // Goes through the private two-argument constructor, which ends with command id -1 and
        // command type 0.
        this(stringId, -1);
    }

    public CommandButton() {
        super();
        this.selectable = true;
    }

    private CommandButton(int stringId, int commandId) {
        this(stringId, -1, 0);
    }

    public CommandButton(int stringId, int commandId, int commandType) {
        this(Text.get(stringId), commandId, commandType);
    }

    public CommandButton(String label, int commandId, int commandType) {
        this();
        // Text.resolve runs on every label, including labels that came from Text.get through the
        // int constructor.
        this.label = Text.resolve(label);
        this.commandId = commandId;
        this.commandType = commandType;
    }

    public boolean activate() {
        // When disabled, returns false without sending the command, so the caller can tell whether
        // the press was handled.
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

    protected final void paintFrame(Graphics g) {
        // Draws the bar 8 units wider than the item area on each side, then insets the area by 4
        // on each side. These changes to the Menu statics stay in place for everything drawn next
        // for this item.
        Gfx.drawBar(g, Menu.drawX - 8, Menu.drawY, Menu.drawWidth + 16, 1);
        Menu.drawX += 4;
        Menu.drawWidth -= 8;
        Menu.drawCenterY = Menu.drawY + (Menu.drawHeight/2);
    }

    protected final void paintLabel(Graphics g) {
        int style, font, border;
        if (isFocused()) {
            if (!isEnabled()) {
                // disabled and focused
                style = 0; font = Gfx.color(16); border = 0;
            } else {
                // enabled and focused
                style = focusedStyle; font = focusedFont; border = focusedBorder;
            }
        } else {
            if (!isEnabled()) {
                // disabled, unfocused
                style = 0; font = Gfx.color(17); border = 0;
            } else {
                // enabled, unfocused
                style = normalStyle; font = normalFont; border = normalBorder;
            }
        }

        menu.drawText(g, this.label, 2,
                3, style, font, border, isFocused());
    }
    
}
