/*
 * Stands in for the app's backend service (the code's example hosts backend.example,
 * api-server.example, chat-backend.example, chat-api.example, messenger-api.example,
 * notify-server.example and api.example, which the Volley queue points here) and for YouTube's
 * oEmbed answer. A small HTTP server on the JDK's com.sun.net.httpserver, listening at the host
 * and port of the system property backend.url (default http://127.0.0.1:8089), its state in
 * memory. Where the real service pushes to a phone it hands the data message that the app's
 * Notificacao reads to FirebaseMessaging.deliverToTopic: messages for one person go to the topic
 * user_<id>, changes of a person go to user_friends_<id> (the topics the app subscribes to).
 *
 * POST bodies are form parameters (what Volley's getParams sends); extra parameters are ignored.
 * Answers: JSON, or plain text ("ok", "sucesso"); 404 for an unknown user or path.
 *
 * | Method | Path                          | Parameters                                   | Answer (pushes)
 * |--------|-------------------------------|----------------------------------------------|------------------------------------------------
 * | POST   | /userexist                    | email                                        | [{"quantidade":n}] users with that e-mail
 * | POST   | /logarFirebaseWithLocal       | email, status (optional, 0-3)                | [{"id","uid","nome","foto","frase","cena"}] or 404 (status stored as /updatestatus)
 * | POST   | /logarWithoutLocal            | email                                        | same as above
 * | GET    | /amigos/{id}                  |                                              | [Friends] {"id","name","email","cover","frase","status","foto","uid"}
 * | GET    | /convitescount/{id}           |                                              | {"quantidade":n} invites waiting for {id}
 * | POST   | /updatestatus                 | userId, status (0-3, or "offline" = 3)       | "ok" (status_mudanca id,newStatus to user_friends_<userId> when it changes)
 * | POST   | /frase                        | userId, frase                                | "ok" (user_updated id,frase to user_friends_<userId>)
 * | POST   | /updatefoto                   | userId, foto                                 | the stored foto (user_updated id,foto)
 * | POST   | /usuarios/nome                | userId, nome                                 | "ok" (user_updated id,nome)
 * | POST   | /usuarios/buscas              | userId, valor "1"/"0"                        | "ok" (whether searches find the user)
 * | POST   | /updatescene                  | userId, imagem, name, cor                    | "ok"; cena = {"name","cor","imagem"} (user_updated id,cover=[{cover,frase,foto,status}])
 * | POST   | /denunciar                    | motivo, extras, pessoaId, userId             | "ok" (report kept)
 * | POST   | /deletarcontato               | pessoaId, userId                             | "sucesso" (deletecontato de=userId to user_<pessoaId>)
 * | POST   | /chamaratencao                | userId, tipo (703), para                     | "ok" (nudge de=userId to user_<para>)
 * | POST   | /notificamensagem             | tipo ("sms"/"wink"), data (Mensagens JSON), to | "ok" (tipo,data,de to user_<to>)
 * | GET    | /oembed                       | format=json, url=<link> (last, not encoded)  | {"title","thumbnail_url",...} from the video id, 404 without one
 * For the screens:
 * | POST   | /cadastro                     | nome, email, uid                             | [user] as the login answers; 409 "existe" when the e-mail is taken
 * | GET    | /usuarios/buscas              | userId, nome                                 | [Pessoa] {"id","nome","email","frase","foto","status","cover","amigo"}: names containing nome or the e-mail nome, found-in-searches on, not userId
 * | GET    | /usuarios/{id}                | userId                                       | Pessoa ("amigo" seen from userId) or 404
 * | GET    | /sugestoes/{id}               |                                              | [Pessoa] newest first: not {id}, not friends, no invite between them
 * | GET    | /amigosdapessoa/{id}          | userId                                       | [Pessoa] friends of {id} ("amigo" seen from userId)
 * | GET    | /convites/{id}                | page (1, 2, ...; 10 a page)                  | [FriendsRequest] the inviters (Friends fields) + "idRequest", oldest first
 * | POST   | /convidar                     | userId, pessoaId                             | "sucesso", or "existe" when already friends or invited (adicionar_contato de,nome,foto to user_<pessoaId>)
 * | POST   | /responderconvite             | aceitar "sim"/"nao", userId, userConvidou, requestId (optional) | "sucesso", 404 when no such invite
 *        |                               |                                              | (sim: friendship; aceitou_solicitacao de,nome,foto to user_<userConvidou>)
 *
 * Admin side of the stand-in (for tests and the start command): start(), get(), addUser,
 * addFriendship, addInvite, reports, reset.
 */
package backend;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final int PAGE_SIZE = 10;
    private static final Pattern VIDEO_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/shorts/|/v/)([A-Za-z0-9_-]{6,})");

    private static BackendServer running;

    private final HttpServer server;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Set<Integer>> friendships = new HashMap<>();
    private final List<Invite> invites = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int nextUserId = 1;
    private int nextInviteId = 1;

    private static class User {
        int id, status = 3;
        String nome, email, uid, foto = "1", frase = "", cena = "";
        boolean inSearches = true;
    }

    private static class Invite {
        int id, de, para;
    }

    private static class Reply {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private BackendServer() throws IOException {
        URI base = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8089"));
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort() == -1 ? 80 : base.getPort()), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        // The dispatcher thread takes the daemon flag of the thread that starts it, so a daemon
        // starter lets the JVM end while the server runs.
        Thread starter = new Thread(server::start, "backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                running = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in cannot listen", e);
            }
        }
        return running;
    }

    public static BackendServer get() {
        return running;
    }

    // ---- admin side ----

    /** Creates a user (as /cadastro does) and returns its id. */
    public synchronized int addUser(String nome, String email, String uid) {
        User u = new User();
        u.id = nextUserId++;
        u.nome = nome;
        u.email = email;
        u.uid = uid;
        users.put(u.id, u);
        return u.id;
    }

    public synchronized void addFriendship(int a, int b) {
        friends(a).add(b);
        friends(b).add(a);
    }

    /** An invite from de to para, without a push; returns the request id. */
    public synchronized int addInvite(int de, int para) {
        Invite i = new Invite();
        i.id = nextInviteId++;
        i.de = de;
        i.para = para;
        invites.add(i);
        return i.id;
    }

    /** The reports that /denunciar received, each as its form parameters. */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    /** Forgets every user, friendship, invite and report. */
    public synchronized void reset() {
        users.clear();
        friendships.clear();
        invites.clear();
        reports.clear();
        nextUserId = 1;
        nextInviteId = 1;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            URI uri = ex.getRequestURI();
            Map<String, String> p = form(uri.getRawQuery());
            p.putAll(form(body));
            reply = route(ex.getRequestMethod(), uri.getPath(), p, uri.getRawQuery());
        } catch (RuntimeException e) {
            reply = text(400, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.type + "; charset=UTF-8");
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private synchronized Reply route(String method, String path, Map<String, String> p, String rawQuery) {
        String[] s = path.replaceAll("^/+|/+$", "").split("/");
        String arg = s.length > 1 ? s[1] : null;
        switch (method + " " + s[0]) {
            case "POST userexist":
                return json("[{\"quantidade\":" + users.values().stream().filter(u -> u.email.equalsIgnoreCase(p.get("email"))).count() + "}]");
            case "POST logarFirebaseWithLocal":
            case "POST logarWithoutLocal": {
                User u = byEmail(p.get("email"));
                if (u == null) return text(404, "");
                if (p.containsKey("status")) setStatus(u, p.get("status"));
                return json(loginArray(u));
            }
            case "POST cadastro": {
                if (byEmail(p.get("email")) != null) return text(409, "existe");
                User u = users.get(addUser(p.get("nome"), p.get("email"), p.get("uid")));
                return json(loginArray(u));
            }
            case "GET amigos": {
                JsonArray a = new JsonArray();
                for (int f : friends(Integer.parseInt(arg))) if (users.containsKey(f)) a.add(friendJson(users.get(f)));
                return json(a.toString());
            }
            case "GET convitescount":
                return json("{\"quantidade\":" + invites.stream().filter(i -> i.para == Integer.parseInt(arg)).count() + "}");
            case "POST updatestatus":
                return withUser(p, u -> setStatus(u, p.get("status")));
            case "POST frase":
                return withUser(p, u -> {
                    u.frase = p.getOrDefault("frase", "");
                    pushUpdate(u, "frase", u.frase);
                });
            case "POST updatefoto": {
                User u = user(p.get("userId"));
                if (u == null) return text(404, "");
                u.foto = p.get("foto");
                pushUpdate(u, "foto", u.foto);
                return text(200, u.foto);
            }
            case "POST updatescene":
                return withUser(p, u -> {
                    JsonObject scene = new JsonObject();
                    scene.addProperty("name", p.get("name"));
                    try {
                        scene.addProperty("cor", Integer.parseInt(p.get("cor")));
                    } catch (NumberFormatException e) {
                        scene.addProperty("cor", p.get("cor"));
                    }
                    scene.addProperty("imagem", p.get("imagem"));
                    u.cena = scene.toString();
                    JsonObject o = new JsonObject();
                    o.addProperty("cover", u.cena);
                    o.addProperty("frase", u.frase);
                    o.addProperty("foto", u.foto);
                    o.addProperty("status", u.status);
                    JsonArray a = new JsonArray();
                    a.add(o);
                    pushUpdate(u, "cover", a.toString());
                });
            case "POST usuarios":
                if ("nome".equals(arg)) return withUser(p, u -> {
                    u.nome = p.get("nome");
                    pushUpdate(u, "nome", u.nome);
                });
                if ("buscas".equals(arg)) return withUser(p, u -> u.inSearches = "1".equals(p.get("valor")));
                break;
            case "GET usuarios": {
                int me = num(p.get("userId"));
                if ("buscas".equals(arg)) {
                    String nome = p.getOrDefault("nome", "").toLowerCase();
                    JsonArray a = new JsonArray();
                    for (User u : users.values())
                        if (u.inSearches && u.id != me && (u.nome != null && u.nome.toLowerCase().contains(nome) || nome.equalsIgnoreCase(u.email))) a.add(pessoaJson(u, me));
                    return json(a.toString());
                }
                User u = user(arg);
                return u == null ? text(404, "") : json(pessoaJson(u, me).toString());
            }
            case "GET sugestoes": {
                int me = Integer.parseInt(arg);
                JsonArray a = new JsonArray();
                List<User> all = new ArrayList<>(users.values());
                for (int i = all.size() - 1; i >= 0; i--) {
                    User u = all.get(i);
                    if (u.id != me && !friends(me).contains(u.id) && findInvite(me, u.id) == null && findInvite(u.id, me) == null)
                        a.add(pessoaJson(u, me));
                }
                return json(a.toString());
            }
            case "GET amigosdapessoa": {
                int me = num(p.get("userId"));
                JsonArray a = new JsonArray();
                for (int f : friends(Integer.parseInt(arg))) if (users.containsKey(f)) a.add(pessoaJson(users.get(f), me));
                return json(a.toString());
            }
            case "GET convites": {
                int me = Integer.parseInt(arg);
                int page = Math.max(1, num(p.getOrDefault("page", "1")));
                JsonArray a = new JsonArray();
                invites.stream().filter(i -> i.para == me && users.containsKey(i.de))
                        .skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(i -> {
                            JsonObject o = friendJson(users.get(i.de));
                            o.addProperty("idRequest", i.id);
                            a.add(o);
                        });
                return json(a.toString());
            }
            case "POST convidar": {
                User from = user(p.get("userId")), to = user(p.get("pessoaId"));
                if (from == null || to == null) return text(404, "");
                if (from.id == to.id || friends(from.id).contains(to.id) || findInvite(from.id, to.id) != null || findInvite(to.id, from.id) != null)
                    return text(200, "existe");
                addInvite(from.id, to.id);
                push("user_" + to.id, "adicionar_contato", "de", String.valueOf(from.id), "nome", from.nome, "foto", from.foto);
                return text(200, "sucesso");
            }
            case "POST responderconvite": {
                int me = num(p.get("userId")), inviter = num(p.get("userConvidou"));
                Invite inv = null;
                for (Invite i : invites)
                    if (p.containsKey("requestId") ? i.id == num(p.get("requestId")) && i.para == me : i.para == me && i.de == inviter) inv = i;
                if (inv == null) return text(404, "");
                invites.remove(inv);
                if ("sim".equals(p.get("aceitar"))) {
                    addFriendship(inv.de, inv.para);
                    User u = users.get(me);
                    push("user_" + inv.de, "aceitou_solicitacao", "de", String.valueOf(me), "nome", p.getOrDefault("nome", u.nome), "foto", u.foto);
                }
                return text(200, "sucesso");
            }
            case "POST denunciar":
                reports.add(new HashMap<>(p));
                return text(200, "ok");
            case "POST deletarcontato": {
                int me = num(p.get("userId")), other = num(p.get("pessoaId"));
                friends(me).remove(other);
                friends(other).remove(me);
                push("user_" + other, "deletecontato", "de", String.valueOf(me));
                return text(200, "sucesso");
            }
            case "POST chamaratencao":
                push("user_" + p.get("para"), "nudge", "de", p.get("userId"));
                return text(200, "ok");
            case "POST notificamensagem": {
                String de = "";
                try {
                    JsonElement from = JsonParser.parseString(p.get("data")).getAsJsonObject().get("de");
                    if (from != null) de = from.getAsString();
                } catch (RuntimeException ignored) {
                    // a body that is not a message object still goes out, without "de"
                }
                push("user_" + p.get("to"), p.get("tipo"), "data", p.get("data"), "de", de);
                return text(200, "ok");
            }
            case "GET oembed":
                return oembed(rawQuery);
        }
        return text(404, "");
    }

    // ---- helpers ----

    private interface UserChange {
        void apply(User u);
    }

    private Reply withUser(Map<String, String> p, UserChange change) {
        User u = user(p.get("userId"));
        if (u == null) return text(404, "");
        change.apply(u);
        return text(200, "ok");
    }

    private void setStatus(User u, String value) {
        int status = "offline".equalsIgnoreCase(value) ? 3 : Integer.parseInt(value);
        if (u.status == status) return;
        u.status = status;
        push("user_friends_" + u.id, "status_mudanca", "id", String.valueOf(u.id), "newStatus", String.valueOf(status));
    }

    private void pushUpdate(User u, String key, String value) {
        push("user_friends_" + u.id, "user_updated", "id", String.valueOf(u.id), key, value == null ? "" : value);
    }

    private static void push(String topic, String tipo, String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        data.put("tipo", tipo);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2)
            if (keysAndValues[i + 1] != null) data.put(keysAndValues[i], keysAndValues[i + 1]);
        FirebaseMessaging.deliverToTopic(topic, data);
    }

    private Reply oembed(String rawQuery) {
        int at = rawQuery == null ? -1 : rawQuery.indexOf("url=");
        Matcher m = VIDEO_ID.matcher(at < 0 ? "" : rawQuery.substring(at + 4));
        if (!m.find()) return text(404, "Not Found");
        String id = m.group(1);
        JsonObject o = new JsonObject();
        o.addProperty("type", "video");
        o.addProperty("provider_name", "YouTube");
        o.addProperty("title", "Video " + id);
        o.addProperty("thumbnail_url", "https://i.ytimg.com/vi/" + id + "/hqdefault.jpg");
        o.addProperty("thumbnail_width", 480);
        o.addProperty("thumbnail_height", 360);
        return json(o.toString());
    }

    private Set<Integer> friends(int id) {
        return friendships.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private Invite findInvite(int de, int para) {
        for (Invite i : invites) if (i.de == de && i.para == para) return i;
        return null;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private User user(String id) {
        try {
            return users.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String loginArray(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("uid", u.uid);
        o.addProperty("nome", u.nome);
        o.addProperty("foto", u.foto);
        o.addProperty("frase", u.frase);
        o.addProperty("cena", u.cena);
        JsonArray a = new JsonArray();
        a.add(o);
        return a.toString();
    }

    private static JsonObject friendJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.nome);
        o.addProperty("email", u.email);
        if (!u.cena.isEmpty()) o.addProperty("cover", u.cena);
        o.addProperty("frase", u.frase);
        o.addProperty("status", u.status);
        o.addProperty("foto", u.foto);
        o.addProperty("uid", u.uid);
        return o;
    }

    private JsonObject pessoaJson(User u, int viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nome", u.nome);
        o.addProperty("email", u.email);
        o.addProperty("frase", u.frase);
        o.addProperty("foto", u.foto);
        o.addProperty("status", u.status);
        if (!u.cena.isEmpty()) o.addProperty("cover", u.cena);
        o.addProperty("amigo", friendships.getOrDefault(viewer, Set.of()).contains(u.id));
        return o;
    }

    private static Reply json(String body) {
        return new Reply(200, "application/json", body);
    }

    private static Reply text(int code, String body) {
        return new Reply(code, "text/plain", body);
    }
}
