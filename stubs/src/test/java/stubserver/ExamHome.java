// Stub of the exam service's home page data (part of the stub server): vindexads.ashx answers a
// signed-in user's token with the ads and the live-classroom URL seeded in stubs/data/seed.json.
package stubserver;

import com.google.gson.JsonObject;

public class ExamHome {

    static void register(final StubServer server) {
        ExamLessons.route(server, "vindexads", (r, user) -> {
            JsonObject home = server.seed.getAsJsonObject("home");
            JsonObject result = new JsonObject();
            result.add("adverlist", home.get("adverlist"));
            result.add("onlinevideo", home.get("onlinevideo"));
            return StubServer.exam(1020, "获取成功", result);
        });
    }
}
