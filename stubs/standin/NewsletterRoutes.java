/*
 * Part of the stand-in server (see StandIn): the newsletter API of com.dorrerex.allpassnewsletter.Newsletters, on
 * api.newsletters.example. Both calls need "Authorization: Basic <base64 key>" (else 401).
 * GET /v1/apps/<appId>/newsletters answers {"data":{"newsletterId":"<ids>"}} for an app of APPS (else 404).
 * POST /v1/signups takes a flat JSON object and answers {"success":true} when "emailAddress" is a well-formed
 * address (dot-atom local part, dotted domain with a letter TLD) and every id of "newsletters" (comma-separated) is
 * an id of APPS; otherwise {"success":false,"error":...}. A body that is not a JSON object answers 400.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NewsletterRoutes implements Route {
    /** app id -> its newsletter ids. */
    static final Map<String, String> APPS = Map.of(
            "dailybible", "DB-VERSE, DB-DEVOTION",
            "psalms", "PS-WEEKLY");

    private static final Pattern APP = Pattern.compile("/v1/apps/([^/]+)/newsletters");
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

    @Override
    public Response answer(Request request) {
        if (!request.host.equals("api.newsletters.example")) return null;
        String auth = request.headers.getOrDefault("Authorization", java.util.List.of("")).get(0);
        if (!auth.startsWith("Basic ") || auth.length() == "Basic ".length()) {
            return Response.of(401, "application/json", "{\"error\":\"missing API key\"}");
        }
        Matcher app = APP.matcher(request.path);
        if (request.method.equals("GET") && app.matches()) {
            String ids = APPS.get(app.group(1));
            if (ids == null) return Response.of(404, "application/json", "{\"error\":\"unknown app\"}");
            JsonObject data = new JsonObject();
            data.addProperty("newsletterId", ids);
            JsonObject body = new JsonObject();
            body.add("data", data);
            return Response.json(body.toString());
        }
        if (request.method.equals("POST") && request.path.equals("/v1/signups")) {
            JsonObject signup;
            try {
                signup = new Gson().fromJson(new String(request.body, StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException e) {
                signup = null;
            }
            if (signup == null) return Response.of(400, "application/json", "{\"error\":\"not a JSON object\"}");
            String error = null;
            String email = signup.has("emailAddress") ? signup.get("emailAddress").getAsString() : "";
            String ids = signup.has("newsletters") ? signup.get("newsletters").getAsString() : "";
            if (!EMAIL.matcher(email).matches()) error = "malformed email address";
            else if (!Arrays.stream(ids.split(",")).map(String::trim).allMatch(NewsletterRoutes::known)) error = "unknown newsletter";
            JsonObject body = new JsonObject();
            body.addProperty("success", error == null);
            if (error != null) body.addProperty("error", error);
            return Response.json(body.toString());
        }
        return null;
    }

    private static boolean known(String id) {
        return !id.isEmpty() && APPS.values().stream().anyMatch(ids -> Arrays.asList(ids.split(",\\s*")).contains(id));
    }
}
