/*
 * Scans XML-like text for angle brackets and reports tags, attributes and text to an XmlListener,
 * without building a tree or validating. parse builds the parser, whose constructor removes CDATA
 * markers, then runs start. It calls onFinish afterwards, which is reached even when start fails,
 * because start catches its own exceptions.
 */
package bellanix.dailybible;

// Simple XML parser reporting tags and text to a listener
public class XmlParser {
    private String data;
    private XmlListener listener;

    XmlParser(String data, XmlListener listener) {
        this.data = data;
        if (null != this.data) {
            // Removing the markers turns CDATA sections into plain text between tags.
            this.data = this.data.replace("<![CDATA[", "");
            this.data = this.data.replace("]]>", "");
        }
        this.listener = listener;
    }

    public static void parse(String data, XmlListener listener) {
        XmlParser xmlParser = new XmlParser(data, listener);
        xmlParser.start();
        listener.onFinish();
    }

    void setData(String data) {
        this.data = data;
    }

    void start() {
        // This flag stays false only when the data has no '<', and then the whole text is reported
        // once with an empty tag.
        boolean bFoundElement = false;
        try {
            // Line breaks are deleted, not replaced by spaces, so text split across lines is
            // joined directly.
            this.data = this.data.replaceAll("\r","");
            this.data = this.data.replaceAll("\n", "");
            // Parse data...
            String tag = null;
            String endTag = null;
            int textPosition = 0, bracketPosition = 0;

            // textPosition holds the index of the last '>', or 0 at the start. The loop stops when
            // no '<' follows or a '<' had no closing '>'. Example: in "<title>Hi</title>", the
            // second pass finds '<' at 9 after '>' at 6 and reports "Hi" for tag "title".
            while (-1 != (bracketPosition = this.data.indexOf('<', textPosition)) && -1 != textPosition) {
                // Get text...
                if (bracketPosition > (1 + textPosition)) {
                    // After the first tag, text starts just past the '>'. It is labelled with the
                    // last tag read, which after an end tag still carries its leading slash.
                    String text = this.data.substring(0 < textPosition ? 1 + textPosition : textPosition, bracketPosition).trim();
                    if (0 < text.length())
                        listener.onText(text, tag);
                }

                bFoundElement = true;

                // Get tag and attributes...
                textPosition = this.data.indexOf('>', bracketPosition);
                if (-1 != textPosition) {
                    tag = this.data.substring(1 + bracketPosition, textPosition).trim();
                    // Applies to CDATA still left in the data, as with data given through setData.
                    // 8 is the length of "![CDATA[", and the content is reported as text of the
                    // last start tag.
                    if (tag.startsWith("![CDATA[")) {
                        int lastIndex = tag.lastIndexOf("]]");
                        if (-1 != lastIndex && 8 < lastIndex)
                            tag = tag.substring(8, lastIndex);
                        else
                            tag = tag.substring(8);

                        listener.onText(tag, endTag);
                    } else {
                        String attributes = "";
                        // Attributes are everything after the first space, left unparsed: "a
                        // href=x" gives tag "a" and attributes "href=x".
                        int pos = tag.indexOf(' ');
                        if (-1 != pos) {
                            attributes = tag.substring(pos).trim();
                            tag = tag.substring(0, pos);
                        }

                        // Listen...
                        if ('/' == tag.charAt(0))
                            listener.onEndTag(tag.substring(1));
                        else {
                            // Both start-tag callbacks fire for each start tag, the one without
                            // attributes first.
                            listener.onStartTag(tag);
                            listener.onStartTag(tag, attributes);

                            endTag = tag;
                        }
                    }
                }
            }

            // If no element found just text...
            if (!bFoundElement)
                listener.onText(this.data, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
