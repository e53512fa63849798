/*
 * A TextItem whose text comes from Text.getText by resource group and index, placed with the given
 * anchor.
 */
package unnamed;

public final class LocalizedTextItem extends TextItem {
	public LocalizedTextItem(int resourceGroup, int resourceIdx, int anchor) {
        super(Text.getText(resourceGroup, resourceIdx), anchor);
    }
}
