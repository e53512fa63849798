/*
 * A button tied to one game option. Mode 0 works as a checkbox that flips the option between its
 * value and 0. Any other mode works as a radio choice: it sets the option and zeroes the other
 * options of the same mode in the menu. It paints a two-frame toggle image to the left of its
 * label.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

public final class OptionToggle extends CommandButton {
	private byte optionId, mode, value;

	public OptionToggle(int label, byte optionId, byte mode, byte value) {
		super(label);
		this.optionId = optionId;
		this.mode = mode;
		this.value = value;
	}

	private boolean isSelected() {
		return HG.getOption(optionId) == value;
	}

	public final boolean activate() {
		if ( mode == 0 ) 
			HG.setOption( optionId, (isSelected() ? 0 : value) );
		else if ( !isSelected() ) {
			HG.setOption(optionId, value);
			// unset all other toggles of this mode
			for ( int idx = menu.getItemCount(); --idx >= 0; ) {
				if ( !(menu.getItem( idx ) instanceof OptionToggle) )
					continue;
				OptionToggle toggle = (OptionToggle)menu.getItem( idx );
				// Toggles that share this optionId are skipped, because writing the value already
				// deselects them.
				if ( toggle.mode == this.mode && toggle.optionId != this.optionId )
					HG.setOption(toggle.optionId, 0);
			}
		}
		return true;
	}

	public final void paint(Graphics g) {
		// width of the toggle image
		int ofs = Gfx.spriteWidth(2);

		paintFrame(g);

		Gfx.drawSprite(g, Menu.drawX + 5 + ofs / 2, Menu.drawCenterY, 10, isSelected() ? 1 : 0, 3);

		// Moves the label start past the image and 10 units of spacing.
		Menu.drawX += ofs + 10;
		Menu.drawWidth -= ofs + 10;

		paintLabel(g);
	}
}
