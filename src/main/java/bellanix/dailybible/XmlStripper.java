/*
 * Turns a feed's HTML description into plain text for list summaries and shares.
 */
package bellanix.dailybible;

public class XmlStripper {

	/**
	 * Drops every tag, ending a line at line breaks and paragraph ends, and decodes the HTML
	 * entities left in the text: "<p>Grace &amp; peace</p>" gives "Grace & peace".
	 */
	public static String getText(String xml) {
		if (xml == null)
			return "";
		String text = xml.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "");
		return Entities.HTML40.unescape(text).trim();
	}
}
