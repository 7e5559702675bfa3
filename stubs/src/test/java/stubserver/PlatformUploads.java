// Stub of the video platform's upload endpoint (part of the stub server): POST /v1/uploads?token=…
// with a multipart/form-data body of the entry's fields and its "file" part. It keeps each upload
// in memory under a new entry id and answers {"id":…}; a token no seeded publisher holds, or a
// missing file part, gets {"error":…}.
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The exact path /v1/uploads wins in StubServer's lookup over VideoPlatform's /v1/ prefix route.
 * upload checks the token with VideoPlatform.publisher. It puts CRLF in front of the body so the
 * first boundary matches the same delimiter as the rest, then walks the parts by byte search until
 * the closing "--". Repeated field names are joined with commas, a later file part replaces an
 * earlier one, and ids count up from entry-5001.
 */
public class PlatformUploads {

    /** One stored upload: its form fields (tags joined by ",") and the file's bytes. */
    public static class Upload {
        public final Map<String, String> fields = new ConcurrentHashMap<String, String>();
        public byte[] file;
    }

    static final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
    private static final AtomicInteger nextId = new AtomicInteger(5000);
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    static void register(StubServer server) {
        server.route("/v1/uploads", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return upload(r);
            }
        });
    }

    /** The upload stored under the entry id the endpoint answered, or null. */
    public static Upload get(String id) {
        return uploads.get(id);
    }

    private static StubServer.Reply upload(StubServer.Request r) {
        String type = r.headers.containsKey("content-type") ? r.headers.get("content-type") : "";
        int b = type.indexOf("boundary=");
        boolean publisher = VideoPlatform.publisher(r.param("token")) != null;
        if (!publisher || !r.method.equals("POST") || b < 0) {
            return error(publisher ? 400 : 401, "a POST of multipart/form-data with a publisher's token is required");
        }
        // Every part follows CRLF "--boundary"; the body's first delimiter has no CRLF before it.
        byte[] delimiter = ("\r\n--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = new byte[r.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(r.body, 0, body, 2, r.body.length);
        Upload upload = new Upload();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= body.length && body[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headEnd < 0 || next < headEnd) {
                return error(400, "malformed multipart body");
            }
            Matcher name = NAME.matcher(new String(body, start, headEnd - start, StandardCharsets.UTF_8));
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
            if (!name.find()) {
                return error(400, "a part without a name");
            } else if (name.group(1).equals("file")) {
                upload.file = content;
            } else {
                String value = new String(content, StandardCharsets.UTF_8);
                upload.fields.merge(name.group(1), value, (old, added) -> old + "," + added);
            }
            at = next;
        }
        if (upload.file == null) {
            return error(400, "no file part");
        }
        String id = "entry-" + nextId.incrementAndGet();
        uploads.put(id, upload);
        JsonObject reply = new JsonObject();
        reply.addProperty("id", id);
        return StubServer.Reply.json(reply);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static StubServer.Reply error(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", message);
        return new StubServer.Reply(status, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }
}
