// Stub of the exam service's lists (part of the stub server): industry news, public classes and the
// signed-in user's classes, seeded in the "lists" section of stubs/data/seed.json. Each call answers
// only a token ExamAccounts issued; lists page by pageindex (from 1) and pagesize. My lessons are
// those whose commodityid the user bought; none on a page is 1431.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ExamLessons {

    private static JsonObject lists;

    static void register(StubServer server) {
        lists = server.seed.getAsJsonObject("lists");
        route(server, "industrytype", (r, user) ->
                StubServer.exam(1300, "获取成功", types("industries", "industryid", "industryname")));
        route(server, "industry", (r, user) ->
                StubServer.exam(1310, "获取成功", itemsOf("industries", "industryid", "news", r)));
        route(server, "vfreelesson", (r, user) ->
                StubServer.exam(1350, "获取公开课分类成功", types("freelessons", "vlessonid", "vlessonname", "vlessonorder")));
        route(server, "vmyfreelesson", (r, user) ->
                StubServer.exam(1360, "获取公开课成功", itemsOf("freelessons", "vlessonid", "sections", r)));
        route(server, "vlesson", (r, user) -> StubServer.exam(1370, "获取成功", lists.get("vlesson")));
        route(server, "vmylessontype", (r, user) -> {
            JsonArray types = new JsonArray();
            for (JsonElement e : lists.getAsJsonArray("lessontypes")) {
                if (e.getAsJsonObject().get("vmylessonid").getAsString().equals(r.param("vmylessonid"))) {
                    types.add(pick(e.getAsJsonObject(), "lessonid", "lessonname", "lessonsortid"));
                }
            }
            return StubServer.exam(1380, "获取课程分类成功", types);
        });
        route(server, "vmylesson", (r, user) -> {
            JsonObject type = find(lists.getAsJsonArray("lessontypes"), "lessonid", r.param("lessonid"));
            JsonArray bought = lists.getAsJsonObject("purchases").getAsJsonArray(user.username);
            JsonArray mine = new JsonArray();
            if (type != null && bought != null) {
                for (JsonElement e : type.getAsJsonArray("lessons")) {
                    if (bought.contains(e.getAsJsonObject().get("commodityid"))) {
                        mine.add(e);
                    }
                }
            }
            JsonArray page = page(mine, r);
            return page.size() == 0 ? StubServer.exam(1431, "没有课程", null)
                    : StubServer.exam(1430, "获取课程成功", page);
        });
    }

    interface Answer {
        StubServer.Reply answer(StubServer.Request r, ExamAccounts.User user);
    }

    /** Routes /exam/httpclient/NAME.ashx to the answer, for a token issued to the given userid only. */
    static void route(StubServer server, String name, Answer answer) {
        server.route("/exam/httpclient/" + name + ".ashx", r -> {
            ExamAccounts.User user = ExamAccounts.userOfToken(r.param("token"));
            if (user == null || !user.userid.equals(r.param("userid"))) {
                return StubServer.exam(1021, "用户未登录或登录已失效", null);
            }
            return answer.answer(r, user);
        });
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The types of a seeded list with the given fields. */
    private static JsonArray types(String list, String... keys) {
        JsonArray types = new JsonArray();
        for (JsonElement e : lists.getAsJsonArray(list)) {
            types.add(pick(e.getAsJsonObject(), keys));
        }
        return types;
    }

    /** The asked page of the items of the type whose idKey the request names. */
    private static JsonArray itemsOf(String list, String idKey, String items, StubServer.Request r) {
        JsonObject type = find(lists.getAsJsonArray(list), idKey, r.param(idKey));
        return page(type == null ? null : type.getAsJsonArray(items), r);
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            o.add(k, from.get(k));
        }
        return o;
    }

    /** Items (pageindex - 1) * pagesize up to pagesize of them; none past the end or for a bad request. */
    private static JsonArray page(JsonArray items, StubServer.Request r) {
        JsonArray page = new JsonArray();
        int index;
        int size;
        try {
            index = Integer.parseInt(r.param("pageindex"));
            size = Integer.parseInt(r.param("pagesize"));
        } catch (NumberFormatException e) {
            return page;
        }
        for (int i = Math.max(0, (index - 1) * size); items != null && size > 0 && i < Math.min(items.size(), index * size); i++) {
            page.add(items.get(i));
        }
        return page;
    }
}
