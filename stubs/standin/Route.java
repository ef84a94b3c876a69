/* Part of the stand-in server (see StandIn): one group of the app's remote endpoints. */
package standin;

public interface Route {
    /** The answer to one request, computed from it, or null when this route does not serve the path. */
    Response answer(Request request) throws Exception;

    final class Request {
        public final String method, host, path, query;
        public final byte[] body;
        public final java.util.Map<String, java.util.List<String>> headers;

        public Request(String method, String host, String path, String query, byte[] body,
                       java.util.Map<String, java.util.List<String>> headers) {
            this.method = method; this.host = host; this.path = path; this.query = query == null ? "" : query;
            this.body = body; this.headers = headers;
        }

        /** A query parameter, URL-decoded, or null. */
        public String param(String name) {
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq);
                if (k.equals(name)) return java.net.URLDecoder.decode(eq < 0 ? "" : kv.substring(eq + 1),
                        java.nio.charset.StandardCharsets.UTF_8);
            }
            return null;
        }
    }

    final class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        public static Response of(int status, String type, String body) {
            return new Response(status, type, body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        public static Response json(String body) { return of(200, "application/json; charset=utf-8", body); }
    }
}
