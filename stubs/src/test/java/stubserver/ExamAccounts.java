// Stub of the exam service's accounts (part of the stub server): sign-in of account, visitor and
// third-party users from the users seeded in stubs/data/seed.json, issuing a token per sign-in.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExamAccounts {

    public static class User {
        public String userid;
        public String username;
        public String password;
    }

    /** Users by name; visitors by "visitor:" + device id, third-party users by "opentype:openid". */
    static final Map<String, User> users = new ConcurrentHashMap<String, User>();
    static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private static int nextId = 1000;

    static void register(StubServer server) {
        for (JsonElement e : server.seed.getAsJsonObject("exam").getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            add(u.get("username").getAsString(), u.get("password").getAsString());
        }
        server.route("/exam/httpclient/vlogin.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return login(r);
            }
        });
    }

    static synchronized User add(String key, String password) {
        User user = new User();
        user.userid = String.valueOf(++nextId);
        user.username = key;
        user.password = password;
        users.put(key, user);
        return user;
    }

    /** The user id a token was issued for, or null. */
    public static String userIdOfToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    static boolean validName(String name) {
        return name.matches("1\\d{10}") || name.matches("[A-Za-z0-9]{6,}");
    }

    private static StubServer.Reply login(StubServer.Request r) {
        User user;
        if (r.params.containsKey("opentype")) {
            String key = r.param("opentype") + ":" + r.param("openid");
            if (r.param("openid").isEmpty()) {
                return StubServer.exam(1013, "错误的输入参数", null);
            }
            user = users.get(key);
            if (user == null) {
                user = add(key, "");
                user.username = r.param("username");
            }
        } else if (r.params.containsKey("password")) {
            String name = r.param("username");
            String password = r.param("password");
            if (!validName(name) || password.length() < 6) {
                return StubServer.exam(1013, "错误的输入参数。用户名称应为手机号码或6个字母与数字的组合。密码应至少为6位", null);
            }
            user = users.get(name);
            if (user == null) {
                return StubServer.exam(1012, "用户名不存在", null);
            }
            if (!user.password.equals(password)) {
                return StubServer.exam(1014, "用户名和密码不匹配", null);
            }
        } else if (!r.param("uniqueid").isEmpty()) {
            String key = "visitor:" + r.param("uniqueid");
            user = users.get(key);
            if (user == null) {
                user = add(key, "");
                user.username = "游客";
            }
        } else {
            return StubServer.exam(1000, "未知错误", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.userid);
        JsonObject result = new JsonObject();
        result.addProperty("userid", user.userid);
        result.addProperty("token", token);
        result.addProperty("username", user.username);
        return StubServer.exam(1010, "登录成功", result);
    }
}
