/*
 * Part of the stand-in server (see StandIn): the passage pages the older screens read through DailyBibleFetcher:
 * www.esvapi.org's passage query (q=<Book><chapter>) and reading-plan query (reading-plan, date), and
 * www.biblestudytools.com's search page (t=<version>, q=<Book><chapter>). Each page is built from the chapters
 * ChapterRoutes holds; a reading plan's passage for a date is picked from the plan's name and the date.
 */
package standin;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EsvRoutes implements Route {
    private static final Pattern PASSAGE = Pattern.compile("(.*?)\\s*(\\d+)(?::\\d+)?");

    @Override
    public Response answer(Request r) {
        boolean esv = r.host.endsWith("esvapi.org");
        String[] text;
        if (esv && r.path.equals("/v2/rest/readingPlanQuery")) {
            String plan = r.param("reading-plan"), date = r.param("date");
            if (plan == null || date == null) return null;
            text = ChapterRoutes.TEXT[Math.floorMod((plan + date).hashCode(), ChapterRoutes.TEXT.length)];
        } else if (esv && r.path.equals("/v2/rest/query") || r.host.endsWith("biblestudytools.com") && r.path.equals("/search/")) {
            text = find(r.param("q"));
        } else {
            return null;
        }
        if (text == null) return null;
        int book = Arrays.asList(ChapterRoutes.CODES).indexOf(text[0]), ref = (book + 1) * 1000000 + Integer.parseInt(text[1]) * 1000;
        StringBuilder html = new StringBuilder("<div class=\"esv\"><h2>").append(ChapterRoutes.TITLES[book]).append(' ').append(text[1]);
        if (esv) {
            html.append(String.format(" <small class=\"audio\">(<a href=\"http://stream.esvmedia.org/mp3-play/hw/%08d-%08d\">Listen</a>)</small>",
                    ref + 1, ref + text.length - 2));
        }
        html.append("</h2><div class=\"esv-text\"><p>");
        for (int v = 2; v < text.length; v++) {
            html.append("<span class=\"verse-num\">").append(v - 1).append("&nbsp;</span>").append(text[v]).append(' ');
        }
        html.append("</p></div></div>");
        String page = esv ? html.toString() : "<html><head><title>" + r.param("t") + "</title></head><body>" + html + "</body></html>";
        return Response.of(200, "text/html; charset=utf-8", page);
    }

    /** The chapter that a query such as "Genesis1" or "John 3:16" names, or null. */
    private static String[] find(String q) {
        Matcher m = q == null ? null : PASSAGE.matcher(q.trim());
        if (m == null || !m.matches()) return null;
        for (int b = 0; b < ChapterRoutes.TITLES.length; b++) {
            if (!ChapterRoutes.TITLES[b].equalsIgnoreCase(m.group(1))) continue;
            for (String[] t : ChapterRoutes.TEXT) {
                if (t[0].equals(ChapterRoutes.CODES[b]) && t[1].equals(m.group(2))) return t;
            }
        }
        return null;
    }
}
