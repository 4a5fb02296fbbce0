package com.valteno.android.whitelabel.gui;

/**
 * Where a page's item stands in the config: its section and its index in that section.
 */
public class ItemPosition implements java.io.Serializable {

    public final int section;
    public final int index;

    public ItemPosition(int section, int index) {
        this.section = section;
        this.index = index;
    }
}
