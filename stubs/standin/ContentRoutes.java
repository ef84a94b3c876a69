/*
 * Part of the stand-in server (see StandIn): the daily verse, reading plan and search endpoints of the app's content
 * servers. Every answer is computed from the request and from the small public-domain data set below (King James
 * Version and World English Bible text). The kjv version answers with KJV text; the other versions, whose text is not
 * public domain, answer with WEB text, so two versions differ by text.
 *   GET https://www.versefeed.example/dv/{version}/{yyyy-MM-dd}.json   the verse of that day
 *   GET https://www.versefeed.example/dp/esv/{plan}/{yyyy-MM-dd}[.json] that day's passage of the plan (HTML or JSON)
 *   GET https://bst-api.dorrerex.com/search/count?q=&version=           {"payload":hits}
 *   GET https://bst-api.dorrerex.com/search?q=&version=&page=           {"payload":[hits of that page]}, or for a
 *                                                                        reference such as "John 3:16" {"payload":hit}
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentRoutes implements Route {
    static final int PAGE_SIZE = 20;
    static final String[] PLANS = { "esv-study-bible", "every-day-in-the-word", "one-year-tract", "through-the-bible",
            "bcp", "chronological", "lsb", "outreach", "outreach-nt" };
    static final String[] VERSIONS = { "esv", "kjv", "nkjv", "nas", "asv", "niv", "rvr" };

    /** book, code, book number, chapter, verse, KJV text, WEB text */
    static final String[][] VERSES = {
        { "Genesis", "ge", "1", "1", "1", "In the beginning God created the heaven and the earth.",
          "In the beginning, God created the heavens and the earth." },
        { "Genesis", "ge", "1", "1", "2", "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
          "The earth was formless and empty. Darkness was on the surface of the deep and God's Spirit was hovering over the surface of the waters." },
        { "Genesis", "ge", "1", "1", "3", "And God said, Let there be light: and there was light.",
          "God said, \"Let there be light,\" and there was light." },
        { "Genesis", "ge", "1", "1", "4", "And God saw the light, that it was good: and God divided the light from the darkness.",
          "God saw the light, and saw that it was good. God divided the light from the darkness." },
        { "Genesis", "ge", "1", "1", "5", "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day.",
          "God called the light \"day\", and the darkness he called \"night\". There was evening and there was morning, the first day." },
        { "Joshua", "jos", "6", "1", "9", "Have not I commanded thee? Be strong and of a good courage; be not afraid, neither be thou dismayed: for the LORD thy God is with thee whithersoever thou goest.",
          "Haven't I commanded you? Be strong and courageous. Don't be afraid. Don't be dismayed, for Yahweh your God is with you wherever you go." },
        { "Psalms", "ps", "19", "23", "1", "The LORD is my shepherd; I shall not want.",
          "Yahweh is my shepherd: I shall lack nothing." },
        { "Psalms", "ps", "19", "23", "2", "He maketh me to lie down in green pastures: he leadeth me beside the still waters.",
          "He makes me lie down in green pastures. He leads me beside still waters." },
        { "Psalms", "ps", "19", "23", "3", "He restoreth my soul: he leadeth me in the paths of righteousness for his name's sake.",
          "He restores my soul. He guides me in the paths of righteousness for his name's sake." },
        { "Psalms", "ps", "19", "23", "4", "Yea, though I walk through the valley of the shadow of death, I will fear no evil: for thou art with me; thy rod and thy staff they comfort me.",
          "Even though I walk through the valley of the shadow of death, I will fear no evil, for you are with me. Your rod and your staff, they comfort me." },
        { "Psalms", "ps", "19", "23", "5", "Thou preparest a table before me in the presence of mine enemies: thou anointest my head with oil; my cup runneth over.",
          "You prepare a table before me in the presence of my enemies. You anoint my head with oil. My cup runs over." },
        { "Psalms", "ps", "19", "23", "6", "Surely goodness and mercy shall follow me all the days of my life: and I will dwell in the house of the LORD for ever.",
          "Surely goodness and loving kindness shall follow me all the days of my life, and I will dwell in Yahweh's house forever." },
        { "Psalms", "ps", "19", "119", "105", "Thy word is a lamp unto my feet, and a light unto my path.",
          "Your word is a lamp to my feet, and a light for my path." },
        { "Proverbs", "pr", "20", "3", "5", "Trust in the LORD with all thine heart; and lean not unto thine own understanding.",
          "Trust in Yahweh with all your heart, and don't lean on your own understanding." },
        { "Isaiah", "isa", "23", "40", "31", "But they that wait upon the LORD shall renew their strength; they shall mount up with wings as eagles; they shall run, and not be weary; and they shall walk, and not faint.",
          "But those who wait for Yahweh will renew their strength. They will mount up with wings like eagles. They will run, and not be weary. They will walk, and not faint." },
        { "Jeremiah", "jer", "24", "29", "11", "For I know the thoughts that I think toward you, saith the LORD, thoughts of peace, and not of evil, to give you an expected end.",
          "For I know the thoughts that I think toward you, says Yahweh, thoughts of peace, and not of evil, to give you hope and a future." },
        { "Matthew", "mt", "40", "5", "3", "Blessed are the poor in spirit: for theirs is the kingdom of heaven.",
          "Blessed are the poor in spirit, for theirs is the Kingdom of Heaven." },
        { "Matthew", "mt", "40", "5", "4", "Blessed are they that mourn: for they shall be comforted.",
          "Blessed are those who mourn, for they shall be comforted." },
        { "Matthew", "mt", "40", "5", "5", "Blessed are the meek: for they shall inherit the earth.",
          "Blessed are the gentle, for they shall inherit the earth." },
        { "Matthew", "mt", "40", "5", "6", "Blessed are they which do hunger and thirst after righteousness: for they shall be filled.",
          "Blessed are those who hunger and thirst after righteousness, for they shall be filled." },
        { "Matthew", "mt", "40", "5", "7", "Blessed are the merciful: for they shall obtain mercy.",
          "Blessed are the merciful, for they shall obtain mercy." },
        { "Matthew", "mt", "40", "5", "8", "Blessed are the pure in heart: for they shall see God.",
          "Blessed are the pure in heart, for they shall see God." },
        { "Matthew", "mt", "40", "5", "9", "Blessed are the peacemakers: for they shall be called the children of God.",
          "Blessed are the peacemakers, for they shall be called children of God." },
        { "Matthew", "mt", "40", "11", "28", "Come unto me, all ye that labour and are heavy laden, and I will give you rest.",
          "Come to me, all you who labor and are heavily burdened, and I will give you rest." },
        { "John", "joh", "43", "3", "16", "For God so loved the world, that he gave his only begotten Son, that whosoever believeth in him should not perish, but have everlasting life.",
          "For God so loved the world, that he gave his one and only Son, that whoever believes in him should not perish, but have eternal life." },
        { "John", "joh", "43", "3", "17", "For God sent not his Son into the world to condemn the world; but that the world through him might be saved.",
          "For God didn't send his Son into the world to judge the world, but that the world should be saved through him." },
        { "John", "joh", "43", "14", "6", "Jesus saith unto him, I am the way, the truth, and the life: no man cometh unto the Father, but by me.",
          "Jesus said to him, \"I am the way, the truth, and the life. No one comes to the Father, except through me.\"" },
        { "Romans", "ro", "45", "8", "28", "And we know that all things work together for good to them that love God, to them who are the called according to his purpose.",
          "We know that all things work together for good for those who love God, for those who are called according to his purpose." },
        { "Philippians", "php", "50", "4", "13", "I can do all things through Christ which strengtheneth me.",
          "I can do all things through Christ, who strengthens me." },
    };

    private static final Pattern DV = Pattern.compile("/dv/([a-z]+)/(\\d{4}-\\d{2}-\\d{2})\\.json");
    private static final Pattern DP = Pattern.compile("/dp/esv/([a-z-]+)/(\\d{4}-\\d{2}-\\d{2})(\\.json)?");
    private static final Pattern REF = Pattern.compile("(?i)\\s*(\\w+)\\s+(\\d+):(\\d+)\\s*");

    @Override
    public Response answer(Request r) throws Exception {
        if (r.host.endsWith("versefeed.example")) {
            Matcher m = DV.matcher(r.path);
            if (m.matches()) return verse(m.group(1), LocalDate.parse(m.group(2)));
            m = DP.matcher(r.path);
            if (m.matches()) return plan(m.group(1), LocalDate.parse(m.group(2)), m.group(3) != null);
        } else if (r.host.equals("bst-api.dorrerex.com")) {
            String q = r.param("q"), version = r.param("version");
            if (q == null || version == null || !known(VERSIONS, version)) return null;
            if (r.path.equals("/search/count")) return Response.json("{\"payload\":" + search(q, version).size() + "}");
            if (r.path.equals("/search")) return page(q, version, Integer.parseInt(r.param("page")));
        }
        return null;
    }

    /** The day's verse: one of VERSES, picked by the day, in the version's text. */
    private static Response verse(String version, LocalDate day) {
        if (!known(VERSIONS, version)) return null;
        String[] v = VERSES[(int) Math.floorMod(day.toEpochDay(), (long) VERSES.length)];
        String title = ref(v), text = text(v, version);
        String shareUrl = "https://www.versefeed.example/dv/" + version + "/" + day;
        return Response.json("{" + str("title", title) + "," + str("book", v[0]) + "," + str("bookCode", v[1]) + ","
                + str("chapter", v[3]) + "," + str("translation", translation(version)) + ","
                + str("audioUrl", audio(v, v)) + "," + str("shareUrl", shareUrl) + "," + str("shareText", text) + ","
                + str("facebookShareUrl", "https://www.facebook.com/dialog/feed?link=" + enc(shareUrl)) + ","
                + str("twitterShareUrl", "https://twitter.com/home?status=" + enc(text + " " + shareUrl) + "#Daily Bible " + title) + ","
                + str("facebookAppId", "") + ",\"verses\":[{\"verseNum\":" + v[4] + "," + str("text", text) + "}]}");
    }

    /** The plan's passage of the day: one chapter of VERSES, the plan and the day choosing which. */
    private static Response plan(String slug, LocalDate day, boolean json) {
        int plan = List.of(PLANS).indexOf(slug);
        if (plan < 0) return null;
        List<List<String[]>> passages = new ArrayList<>();
        for (String[] v : VERSES) {
            List<String[]> last = passages.isEmpty() ? null : passages.get(passages.size() - 1);
            if (last != null && last.get(0)[1].equals(v[1]) && last.get(0)[3].equals(v[3])) last.add(v);
            else passages.add(new ArrayList<>(List.of(new String[][] { v })));
        }
        List<String[]> p = passages.get((int) Math.floorMod(day.toEpochDay() + 5L * plan, (long) passages.size()));
        String[] first = p.get(0), end = p.get(p.size() - 1);
        String title = ref(first) + (p.size() > 1 ? "-" + end[4] : "");
        StringBuilder html = new StringBuilder("<div class=\"esv\"><h2>" + title + "</h2><p>");
        for (String[] v : p) html.append("<span class=\"verse-num\">").append(v[4]).append("&nbsp;</span>").append(v[6]).append(' ');
        html.append("</p></div>");
        if (!json) return Response.of(200, "text/html; charset=utf-8", html.toString());
        String name = slug.substring(0, 1).toUpperCase(Locale.ROOT) + slug.substring(1).replace('-', ' ');
        String share = "https://www.versefeed.example/dp/esv/" + slug + "/" + day;
        return Response.json("{" + str("date", day.toString()) + "," + str("planCode", slug) + "," + str("planName", name) + ","
                + str("translation", "World English Bible") + "," + str("audioUrl", audio(first, end)) + ","
                + str("shareLink", share) + ","
                + str("facebookShareUrl", "http://www.facebook.com/dialog/feed?link=" + enc(share) + "&name=" + enc(title)) + ","
                + str("twitterShareUrl", "https://twitter.com/home?status=" + enc(title + " " + share)) + ","
                + str("facebookAppId", "") + "," + str("passageHtml", html.toString()) + "}");
    }

    /** The verses whose text in the version holds the words, or the one verse a reference names. */
    private static List<String[]> search(String q, String version) {
        List<String[]> hits = new ArrayList<>();
        Matcher m = REF.matcher(q);
        String words = q.trim().toLowerCase(Locale.ROOT);
        for (String[] v : VERSES) {
            if (m.matches() ? v[0].toLowerCase(Locale.ROOT).startsWith(m.group(1).toLowerCase(Locale.ROOT))
                    && v[3].equals(m.group(2)) && v[4].equals(m.group(3))
                    : !words.isEmpty() && text(v, version).toLowerCase(Locale.ROOT).contains(words))
                hits.add(v);
        }
        return hits;
    }

    private static Response page(String q, String version, int page) {
        List<String[]> hits = search(q, version);
        if (REF.matcher(q).matches() && hits.size() == 1) return Response.json("{\"payload\":" + item(hits.get(0), version) + "}");
        StringBuilder out = new StringBuilder("{\"payload\":[");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(hits.size(), page * PAGE_SIZE); i++) {
            if (out.charAt(out.length() - 1) != '[') out.append(',');
            out.append(item(hits.get(i), version));
        }
        return Response.json(out.append("]}").toString());
    }

    private static String item(String[] v, String version) {
        String chapterHref = "https://bst-api.dorrerex.com/chapters/" + version + "/" + v[1] + "/" + v[3];
        String bookHref = "https://bst-api.dorrerex.com/books/" + version + "/" + v[1];
        int bookNo = Integer.parseInt(v[2]), chapter = Integer.parseInt(v[3]);
        return "{\"id\":" + v[4] + "," + str("text", text(v, version)) + "," + str("title", ref(v)) + "," + str("bookCode", v[1]) + ","
                + str("nextChapter", "https://bst-api.dorrerex.com/chapters/" + version + "/" + v[1] + "/" + (chapter + 1)) + ","
                + str("previousChapter", chapter > 1 ? "https://bst-api.dorrerex.com/chapters/" + version + "/" + v[1] + "/" + (chapter - 1) : "") + ","
                + str("href", chapterHref) + ",\"chapterId\":" + (bookNo * 1000 + chapter) + ","
                + "\"book\":{" + str("categoryCode", bookNo < 40 ? "ot" : "nt") + "," + str("chapterCount", "") + ","
                + str("code", v[1]) + "," + str("href", bookHref) + "," + str("prefixTitle", "") + ",\"sequence\":" + bookNo + ","
                + str("testament", bookNo < 40 ? "Old Testament" : "New Testament") + "," + str("title", v[0]) + "},"
                + "\"chapter\":{" + str("href", chapterHref) + ",\"id\":" + (bookNo * 1000 + chapter) + "," + str("title", v[0] + " " + v[3]) + "}}";
    }

    private static String text(String[] v, String version) { return version.equals("kjv") ? v[5] : v[6]; }

    private static String translation(String version) {
        return version.equals("kjv") ? "King James Version" : "World English Bible (" + version.toUpperCase(Locale.ROOT) + ")";
    }

    private static String ref(String[] v) { return v[0] + " " + v[3] + ":" + v[4]; }

    private static String audio(String[] from, String[] to) {
        return "https://stream.esvmedia.org/mp3-play/hw/" + id(from) + (from == to ? "" : "-" + id(to));
    }

    private static String id(String[] v) { return String.format("%02d%03d%03d", Integer.parseInt(v[2]), Integer.parseInt(v[3]), Integer.parseInt(v[4])); }

    private static boolean known(String[] names, String name) { return List.of(names).contains(name); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    private static String str(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
