/*
 * Part of the stand-in server (see StandIn): the pages the older screens (DailyBibleFragment through DailyBibleFetcher)
 * read, built from the verses ContentRoutes holds (KJV text for kjv, WEB text for the other versions).
 *   GET https://scripture-app.example/dv/{version}/{yyyy-MM-dd}.htm    the verse of that day as an HTML page
 *   GET http://mobile.biblegateway.com/keyword/?version1=&search=      the verses holding the words, as an HTML page
 *                                                                     (version1: the numeric id of a version, as the app sends it)
 */
package standin;

import java.time.LocalDate;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OlderVerseRoutes implements Route {
    /** The keyword search's version ids, in the order of ChapterRoutes.VERSIONS (the app's DBConstants). */
    private static final int[] IDS = { 31, 49, 8, 9, 50, 45, 47 };
    private static final Pattern DV = Pattern.compile("/dv/([a-z]+)/(\\d{4}-\\d{2}-\\d{2})\\.htm");

    @Override
    public Response answer(Request r) {
        if (r.host.endsWith("scripture-app.example")) {
            Matcher m = DV.matcher(r.path);
            if (!m.matches() || !List.of(ContentRoutes.VERSIONS).contains(m.group(1))) return null;
            String[] v = ContentRoutes.VERSES[(int) Math.floorMod(LocalDate.parse(m.group(2)).toEpochDay(), (long) ContentRoutes.VERSES.length)];
            String audio = String.format("http://stream.esvmedia.org/mp3-play/hw/%02d%03d%03d", Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4]));
            return page("<h2>" + v[0] + " " + v[3] + ":" + v[4] + "</h2><p>" + text(v, m.group(1)) + "</p><a href=\"" + audio + "\">Listen</a>");
        }
        if (r.host.equals("mobile.biblegateway.com") && r.path.equals("/keyword/")) {
            String words = r.param("search"), id = r.param("version1");
            if (words == null || id == null) return null;
            String version = id;
            for (int i = 0; i < IDS.length; i++) if (id.equals(String.valueOf(IDS[i]))) version = ChapterRoutes.VERSIONS[i];
            StringBuilder html = new StringBuilder("<h2>" + words + " (" + version + ")</h2>");
            for (String[] v : ContentRoutes.VERSES) {
                String t = text(v, version.toLowerCase(Locale.ROOT));
                if (!words.isBlank() && t.toLowerCase(Locale.ROOT).contains(words.trim().toLowerCase(Locale.ROOT)))
                    html.append("<p><b>").append(v[0]).append(' ').append(v[3]).append(':').append(v[4]).append("</b> ").append(t).append("</p>");
            }
            return page(html.toString());
        }
        return null;
    }

    private static String text(String[] v, String version) { return version.equals("kjv") ? v[5] : v[6]; }

    private static Response page(String body) {
        return Response.of(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }
}
