/*
 * Callbacks that XmlParser makes while scanning a document.
 */
package bellanix.dailybible;

public interface XmlListener {
    void onStartTag(String tag, String attributes);
    void onStartTag(String tag);
    void onEndTag(String tag);
    void onText(String text, String tag);
    void onFinish();
}
