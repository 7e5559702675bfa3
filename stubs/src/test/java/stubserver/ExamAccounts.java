// Stub of the exam service's accounts (part of the stub server): sign-in of account, visitor and
// third-party users from the users seeded in stubs/data/seed.json, issuing a token per sign-in;
// sign-up and password reset by phone, with the verification codes it issues (the SMS they stand for
// is the code in the reply, and lastCode below).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the seeded users into memory and routes six exam endpoints to handlers that answer through
 * StubServer.exam with a status code, message and optional result. Sign-in finds a user by
 * opentype:openid, by username and password, or by visitor device id, creating third-party and
 * visitor users the first time they appear. Each successful sign-in stores a fresh dashless UUID
 * token in tokens, which userOfToken looks up. The phone flows must run in order: getCode stores a
 * six-digit code under phone/type, checkCode marks a matching code as checked, and setPassword
 * requires that checked code, removes it, then creates the user (type 1) or updates the password
 * (type 2). All state lives in static maps, so it is shared by every request and is lost when the
 * process ends.
 */
public class ExamAccounts {

    public static class User {
        public String userid;
        public String username;
        public String password;
    }

    /** Users by name; visitors by "visitor:" + device id, third-party users by "opentype:openid". */
    static final Map<String, User> users = new ConcurrentHashMap<String, User>();
    static final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
    private static int nextId = 1000;

    /** A verification of a phone for sign-up (type 1) or reset (type 2): a resend replaces it with a new id and code. */
    static class Code {
        int id;
        String phone;
        int code;
        boolean checked;
    }

    /** Codes by phone + "/" + type. */
    static final Map<String, Code> codes = new ConcurrentHashMap<String, Code>();
    private static int nextCodeId = 500;
    private static final Random random = new Random();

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
        server.route("/exam/httpclient/verloginname.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return users.containsKey(r.param("loginname")) ? StubServer.exam(1051, "用户已存在", null)
                        : StubServer.exam(1050, "用户名可用", null);
            }
        });
        server.route("/exam/httpclient/vercodeget.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return getCode(r.param("phonenum"), r.param("type"));
            }
        });
        server.route("/exam/httpclient/vercodechk.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return checkCode(r.param("phonenum"), r.param("code"), r.param("id"));
            }
        });
        server.route("/exam/httpclient/ureg.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return setPassword(r, "1", 1060, 1061);
            }
        });
        server.route("/exam/httpclient/retrievepwd.ashx", new StubServer.Handler() {
            public StubServer.Reply handle(StubServer.Request r) {
                return setPassword(r, "2", 1390, 1391);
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

    /** The user a token was issued for, or null. */
    public static User userOfToken(String token) {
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
        tokens.put(token, user);
        JsonObject result = new JsonObject();
        result.addProperty("userid", user.userid);
        result.addProperty("token", token);
        result.addProperty("username", user.username);
        return StubServer.exam(1010, "登录成功", result);
    }

    /** The code last sent to the phone for the type, as its SMS would show it, or null. */
    public static String lastCode(String phone, String type) {
        Code c = codes.get(phone + "/" + type);
        return c == null ? null : String.valueOf(c.code);
    }

    private static synchronized StubServer.Reply getCode(String phone, String type) {
        if (!phone.matches("1\\d{10}")) {
            return StubServer.exam(1032, "手机号码不存在", null);
        }
        boolean registered = users.containsKey(phone);
        if (!(type.equals("1") && !registered || type.equals("2") && registered)) {
            return StubServer.exam(1031, "获取验证码失败", null);
        }
        Code c = new Code();
        c.id = ++nextCodeId;
        c.phone = phone;
        c.code = 100000 + random.nextInt(900000);
        codes.put(phone + "/" + type, c);
        JsonObject result = new JsonObject();
        result.addProperty("code", c.code);
        result.addProperty("id", c.id);
        return StubServer.exam(1030, "验证码已发送", result);
    }

    private static synchronized StubServer.Reply checkCode(String phone, String code, String id) {
        for (Code c : codes.values()) {
            if (c.phone.equals(phone) && String.valueOf(c.id).equals(id) && String.valueOf(c.code).equals(code)) {
                c.checked = true;
                return StubServer.exam(1040, "校验成功", null);
            }
        }
        return StubServer.exam(1041, "校验失败", null);
    }

    /** Registers (type 1) or resets (type 2) the checked phone's password; the verification is used up. */
    private static synchronized StubServer.Reply setPassword(StubServer.Request r, String type, int ok, int failed) {
        String phone = r.param("username");
        String password = r.param("password");
        Code c = codes.get(phone + "/" + type);
        if (c == null || !c.checked || password.length() < 6 || users.containsKey(phone) != type.equals("2")) {
            return StubServer.exam(failed, type.equals("1") ? "注册失败" : "更改失败", null);
        }
        codes.remove(phone + "/" + type);
        User user = type.equals("1") ? add(phone, password) : users.get(phone);
        user.password = password;
        JsonObject result = new JsonObject();
        result.addProperty("userid", user.userid);
        return StubServer.exam(ok, type.equals("1") ? "注册成功" : "密码修改成功", result);
    }
}
