/*
 * Part of the stand-in server (see StandIn): the sermon pages the older SermonWebActivity reads
 * (www.sermonaudio.com/android/...): topic and speaker lists, the sermons of one topic or speaker, and each
 * sermon's detail page with its mp3 link and title. Built from the small sermon table below.
 */
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

final class SermonRoutes implements Route {
    /** id, title, topic, speaker */
    private static final String[][] SERMONS = {
            {"101", "Grace Abounding", "Grace", "John Bunyan"},
            {"102", "The Throne of Grace", "Grace", "Charles Spurgeon"},
            {"103", "Praying Always", "Prayer", "E. M. Bounds"},
            {"104", "The Lord's Prayer Opened", "Prayer", "Charles Spurgeon"},
            {"105", "The Pilgrim's Hope", "Faith", "John Bunyan"},
    };

    @Override
    public Response answer(Request r) {
        if (!r.host.equals("www.sermonaudio.com") || !r.path.startsWith("/android/")) return null;
        String page = r.path.substring("/android/".length());
        switch (page) {
            case "topiclist.asp": return list("Topics", 2, "topic");
            case "speakerlist.asp": return list("Speakers", 3, "speaker");
            case "sermons.asp": {
                String topic = r.param("topic"), speaker = r.param("speaker");
                StringBuilder b = new StringBuilder();
                for (String[] s : SERMONS) {
                    if (s[2].equals(topic) || s[3].equals(speaker)) {
                        b.append("<li><a href=\"http://www.sermonaudio.com/android/sermoninfo.asp?SID=").append(s[0])
                                .append("\">").append(s[1]).append("</a> - ").append(s[3]).append("</li>");
                    }
                }
                if (b.length() == 0) return null;
                return html(topic != null ? topic : speaker, "<ul>" + b + "</ul>");
            }
            case "sermoninfo.asp":
                for (String[] s : SERMONS) {
                    if (s[0].equals(r.param("SID"))) {
                        return html(s[1], "<h2>" + s[1] + "</h2><p>" + s[3] + "</p>"
                                + "<a href=\"http://mp3.sermonaudio.com/sermons/" + s[0] + ".mp3\">MP3</a>");
                    }
                }
                return null;
            default:
                return null;
        }
    }

    private static Response list(String title, int column, String param) {
        Set<String> names = new LinkedHashSet<>();
        for (String[] s : SERMONS) names.add(s[column]);
        StringBuilder b = new StringBuilder("<ul>");
        for (String n : names) {
            b.append("<li><a href=\"http://www.sermonaudio.com/android/sermons.asp?").append(param).append('=')
                    .append(n.replace(" ", "+")).append("\">").append(n).append("</a></li>");
        }
        return html(title, b.append("</ul>").toString());
    }

    private static Response html(String title, String body) {
        return Response.of(200, "text/html; charset=utf-8", "<html><head><title>" + title + "</title>"
                + "<script>function resetlist(){}</script></head><body>" + body + "</body></html>");
    }
}
