/*
 * Devotion-list row of kind TYPE_DEVOTION that carries display text, an about text, a
 * DevotionAdapter listener and an integer type.
 */
package bellanix.dailybible.model;

import bellanix.dailybible.adapter.DevotionAdapter;

public class DevotionItem implements DevotionListItem{
    /**
     * Separate from getListItemType, which always returns TYPE_DEVOTION whatever this field holds.
     */
    private int mType;
    private DevotionAdapter.ActionListener mListener;
    private String mText;
    private String mAbout;

    public DevotionAdapter.ActionListener getListener() {
        return mListener;
    }

    public void setListener(DevotionAdapter.ActionListener listener) {
        this.mListener = listener;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getAbout() {
        return mAbout;
    }

    public void setAbout(String about) {
        this.mAbout = about;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    @Override
    public int getListItemType() {
        return TYPE_DEVOTION;
    }
}
