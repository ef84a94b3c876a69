/*
 * Holds one ad's title and URL, taken either from separate values or split from a "title|url"
 * string.
 */
package bellanix.dailybible;

import java.util.StringTokenizer;

class DBAds {
	String adTitle;
	String adUrl;
	public DBAds(String input) {
		// For example, "A|B" gives title A and url B. Empty tokens are skipped, and input without
		// two tokens throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(input, "|");
		adTitle = st.nextToken();
		adUrl = st.nextToken();
	}
	public DBAds (String title, String url) {
		adTitle = title;
		adUrl = url;
	}
	@Override
	public String toString() {
		return adTitle+" : "+adUrl;
	}
}
