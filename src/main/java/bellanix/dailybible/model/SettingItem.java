/*
 * Devotion-list row of kind TYPE_SETTING that carries display text, an about text and a
 * DevotionAdapter listener. It matches DevotionItem except that it has no separate type field.
 */
package bellanix.dailybible.model;

import bellanix.dailybible.adapter.DevotionAdapter;

public class SettingItem implements DevotionListItem {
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

    @Override
    public int getListItemType() {
        return TYPE_SETTING;
    }
}
