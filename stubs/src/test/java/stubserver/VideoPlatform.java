// Stub of the video platform (part of the stub server): its API under /v1 (the publisher's players,
// one player's settings, a video's transcoding information), answered only for a seeded publisher's
// token, and its media under /hls: each rendition's HLS playlist and MPEG-TS-like segments (whole
// 188-byte packets starting 0x47), the .m3u8e/.tse ones XOR-encrypted with
// "publisherId|entryId|renditionId". Publishers, players and videos come from the seed's "video".
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * register keeps the seed's "video" section in a static field that publisher, api and media all
 * read, so it must run first; PlatformUploads also uses publisher for its token check. api answers
 * every failure, an unknown token included, with HTTP 200 and an {"error":…} body. information
 * adds two fixed thumbnails and a FINISHED rendition for each seeded one. Its duration in
 * milliseconds sums the rounded segment lengths, so segments 5.5 and 4.25 give 5500 + 4250 = 9750.
 * media finds the entry and rendition across all publishers.
 */
public class VideoPlatform {

    private static JsonObject seed;

    static void register(StubServer server) {
        seed = server.seed.getAsJsonObject("video");
        server.route("/v1/", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return api(r);
            }
        });
        server.route("/hls/", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return media(r);
            }
        });
    }

    private static StubServer.Reply error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return StubServer.Reply.json(error);
    }

    /** The seeded publisher whose token this is, or null. */
    static JsonObject publisher(String token) {
        for (JsonElement p : seed.getAsJsonArray("publishers")) {
            if (p.getAsJsonObject().get("token").getAsString().equals(token)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET /v1/players, /v1/players/{id}, /v1/entries/{id}, all with ?token=. */
    private static StubServer.Reply api(StubServer.Request r) {
        JsonObject publisher = publisher(r.param("token"));
        if (publisher == null) {
            return error("invalid token");
        }
        String[] path = r.path.substring("/v1/".length()).split("/");
        if (path.length == 1 && path[0].equals("players")) {
            JsonArray players = new JsonArray();
            for (JsonElement p : publisher.getAsJsonArray("players")) {
                JsonObject player = new JsonObject();
                player.add("id", p.getAsJsonObject().get("id"));
                player.add("name", p.getAsJsonObject().get("name"));
                players.add(player);
            }
            return StubServer.Reply.json(players);
        }
        if (path.length == 2 && path[0].equals("players")) {
            JsonObject player = find(publisher.getAsJsonArray("players"), path[1]);
            return player == null ? error("player not found: " + path[1]) : StubServer.Reply.json(player);
        }
        if (path.length == 2 && path[0].equals("entries")) {
            JsonObject entry = find(publisher.getAsJsonArray("entries"), path[1]);
            return entry == null ? error("entry not found: " + path[1])
                    : StubServer.Reply.json(information(publisher, entry));
        }
        return error("unknown call: " + r.path);
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The transcoding information: the entry, two thumbnails and its finished renditions. */
    private static JsonObject information(JsonObject publisher, JsonObject entry) {
        String id = entry.get("id").getAsString();
        String base = seed.get("mediaHost").getAsString() + "/hls/" + id + "/";
        JsonArray thumbnails = new JsonArray();
        for (int size : new int[] {12000, 48000}) {
            JsonObject t = new JsonObject();
            t.addProperty("id", id + "-t" + size);
            t.addProperty("publisher_id", publisher.get("id").getAsString());
            t.addProperty("entry_id", id);
            t.addProperty("file_size", size);
            t.addProperty("url", base + "thumbnail-" + size + ".jpg");
            thumbnails.add(t);
        }
        JsonArray renditions = new JsonArray();
        for (JsonElement e : entry.getAsJsonArray("renditions")) {
            JsonObject seeded = e.getAsJsonObject();
            boolean encrypted = seeded.has("encrypted") && seeded.get("encrypted").getAsBoolean();
            JsonObject url = new JsonObject();
            url.addProperty("url", base + seeded.get("id").getAsString() + "/playlist"
                    + (encrypted ? ".m3u8e" : ".m3u8"));
            JsonObject urls = new JsonObject();
            urls.add(encrypted ? "m3u8e" : "m3u8", url);
            JsonObject rendition = new JsonObject();
            rendition.add("id", seeded.get("id"));
            rendition.add("name", seeded.get("name"));
            rendition.addProperty("status", "FINISHED");
            rendition.add("urls", urls);
            renditions.add(rendition);
        }
        long duration = 0;
        for (JsonElement s : entry.getAsJsonArray("segments")) {
            duration += Math.round(s.getAsDouble() * 1000);
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.add("title", entry.get("title"));
        item.addProperty("duration", duration);
        item.add("thumbnails", thumbnails);
        item.add("renditions", renditions);
        JsonArray entries = new JsonArray();
        entries.add(item);
        JsonObject information = new JsonObject();
        information.add("title", entry.get("title"));
        information.add("entries", entries);
        return information;
    }

    /** GET /hls/{entryId}/{renditionId}/playlist.m3u8[e] or /hls/{entryId}/{renditionId}/sN.ts[e]. */
    private static StubServer.Reply media(StubServer.Request r) {
        String[] path = r.path.substring("/hls/".length()).split("/");
        if (path.length != 3) {
            return StubServer.Reply.notFound();
        }
        for (JsonElement p : seed.getAsJsonArray("publishers")) {
            JsonObject entry = find(p.getAsJsonObject().getAsJsonArray("entries"), path[0]);
            JsonObject rendition = entry == null ? null : find(entry.getAsJsonArray("renditions"), path[1]);
            if (rendition != null) {
                String key = p.getAsJsonObject().get("id").getAsString() + "|" + path[0] + "|" + path[1];
                return media(entry, rendition, path[2], key);
            }
        }
        return StubServer.Reply.notFound();
    }

    private static StubServer.Reply media(JsonObject entry, JsonObject rendition, String name, String key) {
        boolean encrypted = rendition.has("encrypted") && rendition.get("encrypted").getAsBoolean();
        String segmentType = encrypted ? ".tse" : ".ts";
        JsonArray segments = entry.getAsJsonArray("segments");
        if (name.equals(encrypted ? "playlist.m3u8e" : "playlist.m3u8")) {
            // LF lines: the SDK's local server rewrites them with CRLF, so the length changes.
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
            playlist.append("#EXT-X-TARGETDURATION:6\n#EXT-X-MEDIA-SEQUENCE:0\n");
            for (int i = 0; i < segments.size(); i++) {
                playlist.append("#EXTINF:").append(segments.get(i).getAsString()).append(",\n");
                playlist.append('s').append(i).append(segmentType).append("\n");
            }
            playlist.append("#EXT-X-ENDLIST\n");
            return new StubServer.Reply(200, "application/vnd.apple.mpegurl",
                    playlist.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (!name.startsWith("s") || !name.endsWith(segmentType)) {
            return StubServer.Reply.notFound();
        }
        int index;
        try {
            index = Integer.parseInt(name.substring(1, name.length() - segmentType.length()));
        } catch (NumberFormatException e) {
            return StubServer.Reply.notFound();
        }
        if (index < 0 || index >= segments.size()) {
            return StubServer.Reply.notFound();
        }
        // Segment bytes are a pattern, not video. Each 188-byte packet starts with the sync byte
        // 0x47 and its other bytes hold index*31 + i cut to a byte, so byte 1 of segment 1 is 32.
        // A real TS segment carries decodable streams.
        byte[] data = new byte[188 * rendition.get("packets").getAsInt()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 188 == 0 ? 0x47 : index * 31 + i);
        }
        if (encrypted) {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k[i % k.length];
            }
        }
        return new StubServer.Reply(200, "video/mp2t", data);
    }
}
