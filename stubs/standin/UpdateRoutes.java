/*
 * Stand-in route for the app's remote update file (GET https://www.scripture-app.example/db_<a>_<b>.txt, read by
 * Util.refresh): "KEY:field:..." lines, '#' for comments. The lines are held below; each answer fills in, from
 * the time of the request, the end of the daily-verse window ({end}: now + 3 days, in ms), the version of the
 * verse pages ({ver}: days since the epoch, so it changes each day) and today's date ({today}, for the alert).
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateRoutes implements Route {
    static final String[] LINES = {
        "# Daily Bible update file",
        "DV:esv:{ver}:{end}:www.versefeed.example/dv/esv/",
        "DV:kjv:{ver}:{end}:www.versefeed.example/dv/kjv/",
        "DV:asv:{ver}:{end}:www.versefeed.example/dv/asv/",
        "PDN:30:90:<show>:yes:no:Your support keeps Daily Bible free for everyone",
        "PALERT:{today}:{today}:Verse of the day is ready:<p>Open Daily Bible to read today's verse.</p>",
        "APSH:true",
        "FB:https://www.facebook.com/sharer/sharer.php?u=",
        "TW:https://twitter.com/intent/tweet?text=",
        "SERT:https://www.sermonaudio.com/topics",
        "SERS:https://www.sermonaudio.com/speakers",
    };

    @Override
    public Response answer(Request request) {
        if (!request.host.endsWith("scripture-app.example") || !request.path.matches("/db_\\d+_\\d+\\.txt")) return null;
        long now = System.currentTimeMillis();
        StringBuilder body = new StringBuilder();
        for (String line : LINES) {
            body.append(line.replace("{end}", String.valueOf(now + 3L * 24 * 60 * 60 * 1000))
                    .replace("{ver}", String.valueOf(now / (24L * 60 * 60 * 1000)))
                    .replace("{today}", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)))).append("\n");
        }
        return Response.of(200, "text/plain; charset=utf-8", body.toString());
    }
}
