/*
 * Row model for the devotion settings list: a text, an about text, a checked flag and a
 * DevotionSettingsAdapter listener. Unlike the other list rows, it does not implement
 * DevotionListItem.
 */
package bellanix.dailybible.model;

import bellanix.dailybible.adapter.DevotionSettingsAdapter;

public class DevotionSettingListItem{
    private String mText;
    private String mAbout;
    private boolean mIsChecked;
    /**
     * Package-private, unlike the other fields; other packages reach it through the public getter
     * and setter.
     */
    DevotionSettingsAdapter.ActionListener mListener;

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

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.mIsChecked = isChecked;
    }

    public DevotionSettingsAdapter.ActionListener getListener() {
        return mListener;
    }

    public void setListener(DevotionSettingsAdapter.ActionListener listener) {
        this.mListener = listener;
    }
}
