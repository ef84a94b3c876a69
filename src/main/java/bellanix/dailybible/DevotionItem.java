/*
 * Plain holder of one devotion entry's text fields, each starting empty.
 */
package bellanix.dailybible;

class DevotionItem{
	String title = "";
	String description = "";
	String strippedDesc = "";
	String url = "";
	String pubDate = "";
	String duration = "";
}
