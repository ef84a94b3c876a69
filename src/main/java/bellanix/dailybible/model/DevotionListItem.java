/*
 * Kinds of devotion-list row; each implementation returns one of these constants from
 * getListItemType.
 */
package bellanix.dailybible.model;

public interface DevotionListItem {
    int TYPE_DEVOTION = 1;
    int TYPE_AD = 2;
    int TYPE_SETTING = 3;

    int getListItemType();
}
