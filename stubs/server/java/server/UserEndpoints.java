// Stand-in for the app's backend (stubs/server): accounts (api/gz/user/*, except logout.json), the SMS service
// (api/sms/send) and the personal endpoints, over data.json's users, sessions and thirdAccounts.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

import static server.GzEndpoints.text;
import static server.StubServer.Fail;
import static server.StubServer.Reply;
import static server.StubServer.Req;
import static server.StubServer.ok;
import static server.StubServer.route;

public final class UserEndpoints {
    private UserEndpoints() {}

    private static final Random RANDOM = new Random();

    static void register() {
        route("POST", "api/sms/send", UserEndpoints::sendSms);
        route("POST", "api/gz/user/isNotRegistered.json", UserEndpoints::isNotRegistered);
        route("POST", "api/gz/user/login.json", UserEndpoints::login);
        route("POST", "api/gz/user/loginBySMS.json", UserEndpoints::loginBySms);
        route("POST", "api/gz/user/register.json", UserEndpoints::registerUser);
        route("POST", "api/gz/user/forgetPassword.json", UserEndpoints::forgetPassword);
        route("POST", "api/gz/user/thirdAuths.json", UserEndpoints::thirdAuths);
        route("POST", "api/gz/user/thirdSMSAuths.json", UserEndpoints::thirdSmsAuths);
        route("POST", "api/gz/user/modifyInfo.json", UserEndpoints::modifyInfo);
        route("POST", "api/gz/user/modifyPassword.json", UserEndpoints::modifyPassword);
        route("POST", "api/gz/user/thirdAccountList.json", UserEndpoints::thirdAccountList);
        route("POST", "api/gz/user/thirdAuthsByLogin.json", UserEndpoints::thirdAuthsByLogin);
        route("POST", "api/gz/user/removeThirdAccount.json", UserEndpoints::removeThirdAccount);
        route("GET", "assets/head/{name}", UserEndpoints::headPortrait);
        route("POST", "api/checkOrder", UserEndpoints::orders);
        route("POST", "api/checkorder/detail", UserEndpoints::orderDetail);
    }

    /** The code that server last sent to the phone number (kept in its smsCodes), or null: for tests; a person reads the log. */
    public static String lastSmsCode(StubServer srv, String phone) {
        synchronized (srv) {
            JsonObject c = srv.find("smsCodes", "phone", phone);
            return c == null ? null : text(c, "code");
        }
    }

    // ---------------------------------------------------------------- SMS and accounts

    /** {mobile, type}: makes a 6-digit code for the number and "sends" it (the log line). */
    static Reply sendSms(Req r) {
        String phone = phone(r.json());
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject c = r.srv.find("smsCodes", "phone", phone);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("phone", phone);
            r.srv.table("smsCodes").add(c);
        }
        c.addProperty("code", code);
        StubServer.log("sms to " + phone + " code " + code);
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        return ok(result);
    }

    /** {mobile}: result true when no account has that phone. */
    static Reply isNotRegistered(Req r) {
        JsonObject o = new JsonObject();
        o.addProperty("result", byPhone(r, phone(r.json())) == null);
        return ok(o);
    }

    /** LoginRequest{username, password}: the user with a new token; NO_PASSWORD for an account without one. */
    static Reply login(Req r) {
        JsonObject q = r.json();
        JsonObject user = byPhone(r, text(q, "username"));
        if (user == null) throw new Fail("USER_NOT_FOUND", "账号不存在");
        String password = text(user, "password");
        if (password.isEmpty()) throw new Fail("NO_PASSWORD", "该账号未设置密码");
        if (!password.equals(text(q, "password"))) throw new Fail("PASSWORD_ERROR", "账号或密码错误");
        return ok(loggedIn(r, user));
    }

    /** SMSverifyRequest: a right code logs in (a new phone becomes an account); a wrong one answers verifyCodeResult false. */
    static Reply loginBySms(Req r) {
        JsonObject q = r.json();
        String phone = phone(q);
        JsonObject result = new JsonObject();
        if (!takeCode(r, phone, text(q, "verifyCode"))) {
            result.addProperty("verifyCodeResult", false);
            return ok(result);
        }
        JsonObject user = byPhone(r, phone);
        if (user == null) user = newUser(r, phone, "");
        result.addProperty("verifyCodeResult", true);
        result.add("user", loggedIn(r, user));
        return ok(result);
    }

    /** RegisterRequest{mobile, verifyCode, password}: {registerResult, verifyCodeResult}. */
    static Reply registerUser(Req r) {
        JsonObject q = r.json();
        String phone = phone(q);
        if (byPhone(r, phone) != null) throw new Fail("USER_EXISTS", "该手机号已注册");
        String password = text(q, "password");
        checkPassword(password);
        JsonObject result = new JsonObject();
        boolean codeOk = takeCode(r, phone, text(q, "verifyCode"));
        if (codeOk) newUser(r, phone, password);
        result.addProperty("registerResult", codeOk);
        result.addProperty("verifyCodeResult", codeOk);
        return ok(result);
    }

    /** ForgetRequest{mobile, verifyCode, newPassword}: {verifyCodeResult, modifyResult}. */
    static Reply forgetPassword(Req r) {
        JsonObject q = r.json();
        String phone = phone(q);
        JsonObject user = byPhone(r, phone);
        if (user == null) throw new Fail("USER_NOT_FOUND", "该手机号未注册");
        String password = text(q, "newPassword");
        checkPassword(password);
        boolean codeOk = takeCode(r, phone, text(q, "verifyCode"));
        if (codeOk) user.addProperty("password", password);
        JsonObject result = new JsonObject();
        result.addProperty("verifyCodeResult", codeOk);
        result.addProperty("modifyResult", codeOk);
        return ok(result);
    }

    // ---------------------------------------------------------------- third-party sign-in

    /** ThreePartyLoginRequest: authsResult 0 with the user when the identity is bound, 1 (bind a phone first) otherwise. */
    static Reply thirdAuths(Req r) {
        JsonObject q = r.json();
        JsonObject link = link(r, required(q, "thirdType"), required(q, "thirdKey"));
        JsonObject result = new JsonObject();
        if (link == null) {
            result.addProperty("authsResult", 1);
            return ok(result);
        }
        link.addProperty("thirdMessage", text(q, "thirdMessage"));
        result.addProperty("authsResult", 0);
        result.add("user", loggedIn(r, r.srv.user(link.get("userId").getAsString())));
        return ok(result);
    }

    /** SMSverifyRequest with thirdKey/thirdType: binds the identity to the phone's account (made when new) and logs in. */
    static Reply thirdSmsAuths(Req r) {
        JsonObject q = r.json();
        String phone = phone(q), type = required(q, "thirdType"), key = required(q, "thirdKey");
        JsonObject result = new JsonObject();
        if (!takeCode(r, phone, text(q, "verifyCode"))) {
            result.addProperty("verifyCodeResult", false);
            return ok(result);
        }
        result.addProperty("verifyCodeResult", true);
        JsonObject user = byPhone(r, phone);
        if (user == null) user = newUser(r, phone, "");
        String userId = user.get("id").getAsString();
        JsonObject link = link(r, type, key);
        if (link != null ? !link.get("userId").getAsString().equals(userId) : linkOfUser(r, userId, type) != null) {
            result.addProperty("registResult", 1); // the identity or the account's slot of that type is taken
            return ok(result);
        }
        if (link == null) addLink(r, userId, type, key, "");
        result.addProperty("registResult", 0);
        result.add("user", loggedIn(r, user));
        return ok(result);
    }

    /** ThirdLoginRequest{username}: the logged-in user's linked identities. */
    static Reply thirdAccountList(Req r) {
        String userId = r.requireLogin();
        JsonArray list = new JsonArray();
        for (JsonElement e : r.srv.table("thirdAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("userId").getAsString().equals(userId)) continue;
            JsonObject o = new JsonObject();
            o.add("id", a.get("id"));
            o.add("thirdType", a.get("thirdType"));
            o.add("thirdMessage", a.get("thirdMessage"));
            list.add(o);
        }
        JsonObject result = new JsonObject();
        result.add("accountList", list);
        return ok(result);
    }

    /** BindingThirdAccountRequest{thirdKey, thirdType, thirdMessage}: links the identity to the logged-in user. */
    static Reply thirdAuthsByLogin(Req r) {
        String userId = r.requireLogin();
        JsonObject q = r.json();
        String type = required(q, "thirdType"), key = required(q, "thirdKey");
        JsonObject link = link(r, type, key);
        if (link != null && !link.get("userId").getAsString().equals(userId))
            throw new Fail("THIRD_ACCOUNT_BOUND", "该第三方账号已绑定其他用户");
        if (link == null && linkOfUser(r, userId, type) != null)
            throw new Fail("THIRD_ACCOUNT_BOUND", "已绑定该类型的第三方账号");
        if (link == null) addLink(r, userId, type, key, text(q, "thirdMessage"));
        return ok(null);
    }

    /** RemoveThirdAccountRequest{thirdAccountId}: unlinks one of the logged-in user's identities. */
    static Reply removeThirdAccount(Req r) {
        String userId = r.requireLogin();
        String id = required(r.json(), "thirdAccountId");
        JsonArray table = r.srv.table("thirdAccounts");
        for (int i = 0; i < table.size(); i++) {
            JsonObject a = table.get(i).getAsJsonObject();
            if (a.get("id").getAsString().equals(id) && a.get("userId").getAsString().equals(userId)) {
                table.remove(i);
                return ok(null);
            }
        }
        throw new Fail("NOT_FOUND", "没有该绑定账号");
    }

    // ---------------------------------------------------------------- profile

    /** ModifyInfoRequest{headPortraitBase64, nickname}: stores what is given; the picture is served at assets/head/. */
    static Reply modifyInfo(Req r) {
        JsonObject user = r.srv.user(r.requireLogin());
        JsonObject q = r.json();
        String nickname = text(q, "nickname");
        if (!nickname.isEmpty()) user.addProperty("nickname", nickname);
        String picture = text(q, "headPortraitBase64");
        if (!picture.isEmpty()) {
            try {
                Base64.getMimeDecoder().decode(picture);
            } catch (IllegalArgumentException e) {
                throw new Fail("PARAM_ERROR", "头像不是Base64");
            }
            user.addProperty("headPortraitData", picture);
            user.addProperty("headPortrait", "/head/" + user.get("id").getAsString() + "-" + System.currentTimeMillis() + ".png");
        }
        JsonObject result = new JsonObject();
        String head = text(user, "headPortrait");
        result.addProperty("headPortrait", head);
        result.addProperty("headPortraitAccessUrl", head.isEmpty() ? "" : r.baseUrl() + "assets" + head);
        return ok(result);
    }

    /** GET assets/head/{name}: a user's current avatar picture. */
    static Reply headPortrait(Req r) {
        for (JsonElement e : r.srv.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (("/head/" + r.var("name")).equals(text(u, "headPortrait")) && u.has("headPortraitData"))
                return new Reply(200, "image/png", Base64.getMimeDecoder().decode(u.get("headPortraitData").getAsString()), "file");
        }
        return StubServer.fail("NOT_FOUND", "no such picture").status(404);
    }

    /** ModifyPasswordRequest{oldPassword, newPassword}: modifyResult false when the old one does not match. */
    static Reply modifyPassword(Req r) {
        JsonObject user = r.srv.user(r.requireLogin());
        JsonObject q = r.json();
        String password = text(q, "newPassword");
        checkPassword(password);
        boolean match = text(user, "password").equals(text(q, "oldPassword"));
        if (match) user.addProperty("password", password);
        JsonObject result = new JsonObject();
        result.addProperty("modifyResult", match);
        return ok(result);
    }

    // ---------------------------------------------------------------- orders

    /** Order{userId = account}: the orders the logged-in user saved (ownerId, as PayEndpoints stores them), newest first. */
    static Reply orders(Req r) {
        String owner = ownAccount(r, text(r.json(), "userId"));
        java.util.List<JsonObject> hits = new java.util.ArrayList<>();
        for (JsonElement e : r.srv.table("orders"))
            if (owner.equals(text(e.getAsJsonObject(), "ownerId"))) hits.add(e.getAsJsonObject());
        hits.sort(java.util.Comparator.comparing((JsonObject o) -> text(o, "time")).reversed());
        JsonArray list = new JsonArray();
        hits.forEach(list::add);
        return ok(list);
    }

    /** OrderDetailsRequest{orderNum, userId}: one order of the logged-in user. */
    static Reply orderDetail(Req r) {
        JsonObject q = r.json();
        String owner = ownAccount(r, text(q, "userId"));
        for (JsonElement e : r.srv.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (owner.equals(text(o, "ownerId")) && text(o, "orderNum").equals(text(q, "orderNum"))) return ok(o);
        }
        throw new Fail("NOT_FOUND", "订单不存在");
    }

    /** The logged-in user's id; the account the app names (its phone) must be that user's. */
    static String ownAccount(Req r, String account) {
        String userId = r.requireLogin();
        if (!account.isEmpty() && !account.equals(text(r.srv.user(userId), "phone"))) throw new Fail("NO_PERMISSION", "只能查询本人的订单");
        return userId;
    }

    // ---------------------------------------------------------------- helpers


    static JsonObject byPhone(Req r, String phone) { return r.srv.find("users", "phone", phone); }

    static String phone(JsonObject q) {
        String phone = text(q, "mobile");
        if (!phone.matches("1\\d{10}")) throw new Fail("PARAM_ERROR", "请输入正确的手机号码");
        return phone;
    }

    static String required(JsonObject q, String field) {
        String v = text(q, field);
        if (v.isEmpty()) throw new Fail("PARAM_ERROR", "缺少参数 " + field);
        return v;
    }

    static void checkPassword(String password) {
        if (password.length() < 6 || password.length() > 16) throw new Fail("PARAM_ERROR", "密码长度应为6-16位");
    }

    /** True when code is the one last sent to the phone; a right code is used up. */
    static boolean takeCode(Req r, String phone, String code) {
        JsonObject c = r.srv.find("smsCodes", "phone", phone);
        if (c == null || code.isEmpty() || !code.equals(text(c, "code"))) return false;
        r.srv.table("smsCodes").remove(c);
        return true;
    }

    static JsonObject newUser(Req r, String phone, String password) {
        JsonObject u = new JsonObject();
        u.addProperty("id", r.srv.nextId("users"));
        u.addProperty("phone", phone);
        u.addProperty("password", password);
        u.addProperty("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
        r.srv.table("users").add(u);
        return u;
    }

    static JsonObject link(Req r, String type, String key) {
        for (JsonElement e : r.srv.table("thirdAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (type.equals(text(a, "thirdType")) && key.equals(text(a, "thirdKey"))) return a;
        }
        return null;
    }

    static JsonObject linkOfUser(Req r, String userId, String type) {
        for (JsonElement e : r.srv.table("thirdAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (type.equals(text(a, "thirdType")) && userId.equals(text(a, "userId"))) return a;
        }
        return null;
    }

    static void addLink(Req r, String userId, String type, String key, String message) {
        JsonObject a = new JsonObject();
        a.addProperty("id", r.srv.nextId("thirdAccounts"));
        a.addProperty("userId", Long.parseLong(userId));
        a.addProperty("thirdType", type);
        a.addProperty("thirdKey", key);
        a.addProperty("thirdMessage", message);
        r.srv.table("thirdAccounts").add(a);
    }

    /** A new session for the user and the LoginResult the app keeps; loginTime is the previous login. */
    static JsonObject loggedIn(Req r, JsonObject user) {
        String userId = user.get("id").getAsString();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", r.srv.newSession(userId));
        o.addProperty("username", text(user, "phone"));
        o.addProperty("userId", userId);
        o.addProperty("loginTime", user.has("loginTime") ? text(user, "loginTime") : now);
        for (String f : new String[] {"nickname", "headPortrait", "realName", "certNo", "nation", "registeredAddr", "birthday", "gender", "age"})
            if (user.has(f)) o.add(f, user.get(f));
        user.addProperty("loginTime", now);
        return o;
    }
}
