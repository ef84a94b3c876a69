/*
 * Devotion-list row of kind TYPE_AD that carries only an integer owner value.
 */
package bellanix.dailybible.model;

public class AdItem implements DevotionListItem {
    private int mOwner;
    public int getOwner() {
        return mOwner;
    }

    public void setOwner(int owner) {
        mOwner = owner;
    }

    @Override
    public int getListItemType() {
        return TYPE_AD;
    }
}
