/*
 * Part of the stand-in server (see StandIn): the devotion feed list and the RSS feeds it names.
 * GET /devo/feed on devotions.example (DailyDevotionsFragment) or www.devotionhub.example (DailyBibleFragment)
 * answers {"devotions":[...],"podcasts":[...]} built from FEEDS; each feedUrl is https://devotions.example/rss/<slug>,
 * which answers the feed's items as RSS 2.0 in the form DailyBiblePodcastActivity's scanner reads (title first in
 * each item, HTML descriptions entity-escaped rather than in CDATA, podcast audio as <enclosure url>), and each
 * devotion item's link /devo/<slug>/<n> answers that entry as a page. A listed feed that holds no items (taken
 * down) answers 404. The texts are from the World English Bible (public domain).
 */
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

public final class FeedRoutes implements Route {
    /** id, podcast?, name, host, default?, slug; then per item: title, text, day (of 2024), minutes (podcasts). */
    record Feed(int id, boolean podcast, String name, String host, boolean isDefault, String slug, Item[] items) {}
    record Item(String title, String text, int day, int minutes) {}

    static final Feed[] FEEDS = {
        new Feed(1, true, "Psalms at Dawn", "Grace Chapel", true, "psalms-at-dawn", new Item[] {
            new Item("Psalm 23: The Lord Is My Shepherd", "<p>Yahweh is my shepherd: I shall lack nothing.</p>", 10, 12),
            new Item("Psalm 46: Be Still", "<p>Be still, and know that I am God.</p>", 24, 9),
            new Item("Psalm 121: My Help", "<p>My help comes from Yahweh, who made heaven and earth.</p>", 17, 15),
        }),
        new Feed(2, true, "Gospel Walk", "Hope Fellowship", true, "gospel-walk", new Item[] {
            new Item("Sermon on the Mount", "<p>Blessed are the poor in spirit.</p>", 3, 31),
            new Item("The Good Samaritan", "<p>Go and do likewise.</p>", 5, 27),
        }),
        new Feed(3, true, "Letters &amp; Lamps", "Riverside Church", false, "letters-and-lamps", new Item[] {
            new Item("Faith, Hope &amp; Love", "<p>But now faith, hope, and love remain.</p>", 8, 20),
        }),
        new Feed(4, true, "Quiet Hour", "Old Mill Chapel", true, "quiet-hour", null),
        new Feed(11, false, "Morning Light", "Daily Bible", true, "morning-light", new Item[] {
            new Item("A Lamp to My Feet", "<p>Your word is a lamp to my feet, and a light for my path.</p>", 12, 0),
            new Item("New Every Morning", "<p>His compassion doesn't fail. It is new every morning.</p>", 14, 0),
            new Item("Trust", "<p>Trust in Yahweh with all your heart, and don't lean on your own understanding.</p>", 13, 0),
        }),
        new Feed(12, false, "Evening Rest", "Daily Bible", true, "evening-rest", new Item[] {
            new Item("Come to Me", "<p>Come to me, all you who labor and are heavily burdened, and I will give you rest.</p>", 6, 0),
        }),
    };

    private static final String HOST = "devotions.example";
    private static final DateTimeFormatter RFC822 = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    @Override
    public Response answer(Request request) {
        if (request.path.equals("/devo/feed") && (request.host.equals(HOST) || request.host.equals("www.devotionhub.example")))
            return Response.json(list());
        if (!request.host.equals(HOST)) return null;
        String[] p = request.path.split("/");
        if (p.length == 3 && p[1].equals("rss")) {
            Feed feed = find(p[2]);
            return feed == null || feed.items == null ? null : Response.of(200, "application/rss+xml; charset=UTF-8", rss(feed));
        }
        if (p.length == 4 && p[1].equals("devo") && p[3].matches("\\d+")) {
            Feed feed = find(p[2]);
            int n = Integer.parseInt(p[3]);
            if (feed == null || feed.items == null || n >= feed.items.length) return null;
            Item item = feed.items[n];
            return Response.of(200, "text/html; charset=UTF-8", "<html><body><h3>" + item.title + "</h3>" + item.text + "</body></html>");
        }
        return null;
    }

    private static Feed find(String slug) {
        for (Feed f : FEEDS) if (f.slug.equals(slug)) return f;
        return null;
    }

    private static String list() {
        StringBuilder devotions = new StringBuilder(), podcasts = new StringBuilder();
        int sequence = 0;
        for (Feed f : FEEDS) {
            StringBuilder to = f.podcast ? podcasts : devotions;
            if (to.length() > 0) to.append(',');
            to.append("{\"id\":").append(f.id)
              .append(f.podcast ? ",\"podcastName\":\"" : ",\"devotionName\":\"").append(f.name.replace("&amp;", "&"))
              .append("\",\"hostName\":\"").append(f.host)
              .append("\",\"feedUrl\":\"https://").append(HOST).append("/rss/").append(f.slug)
              .append("\",\"default\":").append(f.isDefault).append(",\"sequence\":").append(++sequence).append('}');
        }
        return "{\"devotions\":[" + devotions + "],\"podcasts\":[" + podcasts + "]}";
    }

    /** Items in the order held (not newest first); the app sorts them by pubDate. */
    private static String rss(Feed feed) {
        StringBuilder s = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\""
                + " xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n<title>" + feed.name
                + "</title>\n<link>https://" + HOST + "/devo/" + feed.slug + "</link>\n<description>" + feed.host + "</description>\n");
        for (int i = 0; i < feed.items.length; i++) {
            Item item = feed.items[i];
            s.append("<item>\n<title>").append(item.title).append("</title>\n<description>")
             .append(item.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</description>\n")
             .append("<pubDate>").append(RFC822.format(LocalDate.of(2024, 1, 1).plusDays(item.day - 1).atTime(6, 0))).append("</pubDate>\n");
            if (feed.podcast)
                s.append("<itunes:duration>").append(item.minutes).append(":00</itunes:duration>\n<enclosure url=\"https://content.swncdn.com/")
                 .append(feed.slug).append('/').append(i).append(".mp3\" type=\"audio/mpeg\"/>\n");
            else
                s.append("<link>https://").append(HOST).append("/devo/").append(feed.slug).append('/').append(i).append("</link>\n");
            s.append("</item>\n");
        }
        return s.append("</channel>\n</rss>\n").toString();
    }
}
