/*
 * Part of the stand-in server (see StandIn): the link shortener that Util.shorten asks first, on api.bit.ly.
 *   GET http://api.bit.ly/v3/shorten?longUrl=&domain=&format=txt    the short link, as plain text: http://<domain>/<code>
 * The code is the base-36 CRC-32 of the long url, so one long url always gets the same short link.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

final class ShortenerRoutes implements Route {
    @Override
    public Response answer(Request r) {
        if (!r.host.equals("api.bit.ly") || !r.path.equals("/v3/shorten")) return null;
        String longUrl = r.param("longUrl"), domain = r.param("domain");
        if (longUrl == null || longUrl.isBlank()) return null;
        CRC32 crc = new CRC32();
        crc.update(longUrl.trim().getBytes(StandardCharsets.UTF_8));
        String host = domain == null || domain.isBlank() ? "bit.ly" : domain;
        return Response.of(200, "text/plain; charset=utf-8", "http://" + host + "/" + Long.toString(crc.getValue(), 36) + "\n");
    }
}
