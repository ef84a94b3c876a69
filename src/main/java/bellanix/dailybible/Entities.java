/*
 * Named entity sets with unescape(String), as the feed parsers call them (Entities.XML for the five
 * XML entities and numeric references, Entities.HTML40 for the HTML 4.0 named entities as well);
 * the work is done by commons-lang3's translators.
 */
package bellanix.dailybible;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;

@SuppressWarnings("deprecation")
public class Entities {
	public static final Entities XML = new Entities(StringEscapeUtils.UNESCAPE_XML);
	public static final Entities HTML40 = new Entities(StringEscapeUtils.UNESCAPE_HTML4);

	private final CharSequenceTranslator translator;

	private Entities(CharSequenceTranslator translator) {
		this.translator = translator;
	}

	/**
	 * Replaces the entities of this set by their characters; unknown entities stay as they are.
	 */
	public String unescape(String str) {
		return translator.translate(str);
	}
}
