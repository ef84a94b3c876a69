package bellanix.dailybible;

public interface XmlListener {
    void onStartTag(String string, String string2);
    void onStartTag(String string);
    void onEndTag(String string);
    void onText(String string, String string2);
    void onFinish();
}
