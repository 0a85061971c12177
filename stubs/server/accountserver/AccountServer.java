/*
 * Stand-in for the game's account server (a game's server is not rebuilt here): a small HTTP
 * server on this machine's loopback that does for real what AccountRequestManager asks. Users,
 * their linked accounts, tokens, verification codes and game info keys are held in memory.
 * Verification codes are written to its log, as the SMS or mail gateway would send them.
 *
 * Every request is a JSON POST; the logged-in user's token comes in the "token" header. Every
 * answer is {code, msg, data} or {code, msg, value}; code "0" is success, "-2" a wrong code, "-3"
 * an expired code, "-4" an account linked to another user, "-5" an unknown token, "-6" nothing to
 * find or remove.
 */
package accountserver;

import com.common.account.utils.LoginFormat;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

public class AccountServer {
    private static final Logger LOG = Logger.getLogger("AccountServer");
    private static final int TYPE_TOURIST = LoginFormat.TU.getType();
    private static final int TYPE_THIRD_PARTY = LoginFormat.GOOGLE.getType();

    /** How long a verification code stays valid, in ms. */
    public long codeLifetimeMs = 5 * 60 * 1000;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private HttpServer server;

    static class Account {
        int type;
        int subType;
        String openId;
        String unionId;

        boolean is(int type, int subType, String openId) {
            return this.type == type && this.subType == subType && this.openId.equals(openId);
        }
    }

    static class User {
        final String userId = UUID.randomUUID().toString().substring(0, 8);
        final List<Account> accounts = new ArrayList<>();
        final Map<String, String> gameInfo = new HashMap<>();
    }

    static class Code {
        String value;
        long expiresAt;
    }

    static class Failure extends Exception {
        final String code;

        Failure(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** Starts on a free loopback port; returns the address to point the client at. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the gateway last sent to that phone number or mail address, or null. */
    public synchronized String lastCodeSentTo(String account) {
        for (Map.Entry<String, Code> entry : codes.entrySet()) {
            if (entry.getKey().endsWith(":" + account)) {
                return entry.getValue().value;
            }
        }
        return null;
    }

    /** The user that account is linked to, or null. */
    public synchronized String userOf(int type, int subType, String openId) {
        User user = find(type, subType, openId);
        return user == null ? null : user.userId;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject params = gson.fromJson(in, JsonObject.class);
            String token = exchange.getRequestHeaders().getFirst("token");
            synchronized (this) {
                answer = route(exchange.getRequestURI().getPath(), params, token);
            }
            answer.addProperty("code", "0");
            answer.addProperty("msg", "ok");
        } catch (Failure failure) {
            answer.addProperty("code", failure.code);
            answer.addProperty("msg", failure.getMessage());
        }
        LOG.info(exchange.getRequestURI().getPath() + " -> " + answer.get("code").getAsString());
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject route(String path, JsonObject params, String token) throws Failure {
        switch (path) {
            case "/code":
                sendCode(params.get("type").getAsInt(), params.get("openId").getAsString());
                return new JsonObject();
            case "/login":
                return userData(login(params, token));
            case "/login/token":
                return userData(userOfToken(string(params, "token")));
            case "/bind":
                return userData(link(userOfToken(token), params, false));
            case "/change":
                return userData(link(userOfToken(token), params, true));
            case "/unbind":
                return userData(unbind(userOfToken(token), params));
            case "/logout":
                userOfToken(token);
                tokens.remove(token);
                return new JsonObject();
            case "/cancel":
                User gone = userOfToken(token);
                users.remove(gone.userId);
                tokens.values().removeIf(gone.userId::equals);
                return new JsonObject();
            case "/gameinfo/upload":
                userOfToken(token).gameInfo.put(string(params, "key"), string(params, "value"));
                return new JsonObject();
            case "/gameinfo/query":
                String value = userOfToken(token).gameInfo.get(string(params, "key"));
                if (value == null) {
                    throw new Failure("-6", "no value for key");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("value", value);
                return answer;
            default:
                throw new Failure("-6", "unknown request " + path);
        }
    }

    private static String string(JsonObject params, String name) {
        return params.has(name) && !params.get(name).isJsonNull() ? params.get(name).getAsString() : "";
    }

    private void sendCode(int type, String account) {
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1000000));
        code.expiresAt = System.currentTimeMillis() + codeLifetimeMs;
        codes.put(type + ":" + account, code);
        LOG.info("verification code for " + account + ": " + code.value);
    }

    /** Phone and email accounts need the code last sent to them; third parties need none. */
    private void checkCode(int type, String account, String value) throws Failure {
        if (type == TYPE_THIRD_PARTY) {
            return;
        }
        Code code = codes.get(type + ":" + account);
        if (code == null || !code.value.equals(value)) {
            throw new Failure("-2", "wrong verification code");
        }
        if (System.currentTimeMillis() > code.expiresAt) {
            throw new Failure("-3", "verification code expired");
        }
        codes.remove(type + ":" + account);
    }

    private User find(int type, int subType, String openId) {
        for (User user : users.values()) {
            for (Account account : user.accounts) {
                if (account.is(type, subType, openId)) {
                    return user;
                }
            }
        }
        return null;
    }

    private User userOfToken(String token) throws Failure {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null || !users.containsKey(userId)) {
            throw new Failure("-5", "token invalid");
        }
        return users.get(userId);
    }

    private static Account account(int type, int subType, String openId, String unionId) {
        Account account = new Account();
        account.type = type;
        account.subType = subType;
        account.openId = openId;
        account.unionId = unionId;
        return account;
    }

    /**
     * A tourist is a new user; other accounts log in to their user, or to a new one. A logged-in
     * user that logs in with an account of another user without the account switch mark is
     * refused with "-4".
     */
    private User login(JsonObject params, String token) throws Failure {
        int type = params.get("type").getAsInt();
        int subType = params.get("subType").getAsInt();
        User user = new User();
        if (type == TYPE_TOURIST) {
            user.accounts.add(account(type, subType, user.userId, ""));
        } else {
            String openId = string(params, "openId");
            checkCode(type, openId, string(params, "unionPassword"));
            User known = find(type, subType, openId);
            if (known != null && !params.get("switchAccount").getAsBoolean() && tokens.containsKey(token)
                    && !tokens.get(token).equals(known.userId)) {
                throw new Failure("-4", "account of another user");
            }
            if (known != null) {
                return known;
            }
            user.accounts.add(account(type, subType, openId, string(params, "unionId")));
        }
        users.put(user.userId, user);
        return user;
    }

    /**
     * Links the account in params to the user; replace first drops the user's account of that
     * type (a change of phone or email).
     */
    private User link(User user, JsonObject params, boolean replace) throws Failure {
        int type = params.get("type").getAsInt();
        int subType = params.get("subType").getAsInt();
        String openId = string(params, "openId");
        checkCode(type, openId, string(params, "unionPassword"));
        User linked = find(type, subType, openId);
        if (linked != null && linked != user) {
            throw new Failure("-4", "account linked to another user");
        }
        if (replace) {
            user.accounts.removeIf(account -> account.type == type && account.subType == subType);
        }
        if (replace || linked == null) {
            user.accounts.add(account(type, subType, openId, string(params, "unionId")));
        }
        return user;
    }

    private User unbind(User user, JsonObject params) throws Failure {
        int type = params.get("type").getAsInt();
        int subType = params.get("subType").getAsInt();
        if (!user.accounts.removeIf(account -> account.is(type, subType, string(params, "openId")))) {
            throw new Failure("-6", "account not linked");
        }
        return user;
    }

    /** The user with a new token. */
    private JsonObject userData(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.userId);
        List<Map<String, String>> accountInfo = new ArrayList<>();
        for (Account account : user.accounts) {
            Map<String, String> info = new LinkedHashMap<>();
            for (LoginFormat format : LoginFormat.values()) {
                if (format.getType() == account.type && format.getSubType() == account.subType) {
                    info.put("loginType", format.getLoginType());
                }
            }
            info.put("openId", account.openId);
            info.put("unionId", account.unionId);
            accountInfo.add(info);
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", user.userId);
        data.addProperty("token", token);
        data.add("accountInfo", gson.toJsonTree(accountInfo));
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }
}
