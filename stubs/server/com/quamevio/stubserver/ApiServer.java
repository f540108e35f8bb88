package com.quamevio.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the app's web API, which can't be had here. It serves the endpoints the app calls
 * (api.stridebeat.example and api.musicapp.example), the partner sign-in page
 * (partner-auth.example), the partner's promo-code page (fitness-app.example and quamevio.com) and
 * the images and audio (media.example), on this machine's loopback, on
 * the ports the app's addresses use (HTTPS 443, HTTP 80). Host names reach it through a hosts file
 * and its certificate through a trust store, both given to the JVM as settings.
 *
 * It works from its data file (the catalogue of mixes, DJs, tags, tracks, comments and ratings)
 * and keeps what the app sends it: users it registers and logs in, favourites, ratings it
 * averages, play logs, preferences, cohorts and purchases.
 */
public final class ApiServer {

    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("API_USER:API_PASSWORD".getBytes(StandardCharsets.UTF_8));

    private final File dir;
    private final JSONObject catalogue;
    private final Map<Integer, JSONObject> mixes = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<Integer, JSONObject> preferences = new HashMap<>();
    private final Map<String, String> oauthCodes = new HashMap<>();
    private final Map<Integer, List<Integer>> ratings = new HashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private final List<Map<String, String>> playLogs = new ArrayList<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private final List<Map<String, String>> fitnessLogs = new ArrayList<>();
    private int nextUserId = 1;

    private ApiServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        JSONArray list = catalogue.getJSONArray("mixes");
        for (int i = 0; i < list.length(); i++) {
            JSONObject mix = list.getJSONObject(i);
            mixes.put(mix.getInt("mix_id"), mix);
            plays.put(mix.getInt("mix_id"), mix.getInt("weekly_plays"));
        }
        JSONArray given = catalogue.getJSONArray("ratings");
        for (int i = 0; i < given.length(); i++) {
            rate(given.getJSONObject(i).getInt("mix_id"), given.getJSONObject(i).getInt("rating"));
        }
    }

    /**
     * Starts the server once for this JVM, from the folder in the "stub.server.dir" setting (by
     * default stubs/server), with the key store in "javax.net.ssl.trustStore". A test with its own
     * Robolectric sandbox loads this class again; the server already listening serves it too.
     */
    public static void start() throws Exception {
        if (System.getProperties().putIfAbsent("stub.server.listening", "true") == null) {
            new ApiServer(new File(System.getProperty("stub.server.dir", "stubs/server"))).listen();
        }
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        SSLServerSocket https = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(443, 50, loopback);
        ServerSocket http = new ServerSocket(80, 50, loopback);
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-api");
            t.setDaemon(true);
            return t;
        });
        for (ServerSocket server : new ServerSocket[]{https, http}) {
            workers.execute(() -> {
                while (true) {
                    try {
                        Socket client = server.accept();
                        workers.execute(() -> serve(client));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
    }

    /**
     * One request per connection. The request line is taken as it comes, since the app sends
     * characters such as "|" unencoded.
     */
    private void serve(Socket client) {
        try (Socket socket = client) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int off = 0, n; off < body.length && (n = in.read(body, off, body.length - off)) > 0; ) {
                off += n;
            }
            String target = requestLine.split(" ")[1];
            Response response = handle(headers, target, body);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + response.type + "\r\nContent-Length: " + response.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
            out.flush();
        } catch (Exception e) {
            // A client that goes away mid-request gets nothing more.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        int c = in.read();
        if (c == -1) {
            return null;
        }
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (; c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Response handle(Map<String, String> headers, String target, byte[] body) throws IOException {
        try {
            String host = headers.getOrDefault("host", "").replaceAll(":\\d+$", "");
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? null : target.substring(q + 1));
            if (headers.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (host.equals("media.example")) {
                File file = new File(new File(dir, "media"), new File(path).getName());
                return file.isFile() ? new Response(200, path.endsWith(".png") ? "image/png" : "audio/aac", Files.readAllBytes(file.toPath()))
                        : new Response(404, "text/plain", "not found");
            }
            if (host.equals("partner-auth.example")) {
                return new Response(200, "text/html", authorizePage(params));
            }
            if (host.equals("fitness-app.example") || host.equals("quamevio.com")) {
                synchronized (this) {
                    return new Response(200, "text/html", redeemPage(params));
                }
            }
            if (!AUTHORIZATION.equals(headers.get("authorization"))) {
                return new Response(401, "application/json", error("Unauthorized"));
            }
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Object answer;
            synchronized (this) {
                answer = answer(endpoint, params, body);
            }
            return answer == null ? new Response(404, "application/json", error("Unknown endpoint " + path))
                    : new Response(200, "application/json", answer.toString());
        } catch (Exception e) {
            return new Response(500, "application/json", error(String.valueOf(e)));
        }
    }

    private Object answer(String endpoint, Map<String, String> p, byte[] body) throws JSONException {
        switch (endpoint) {
            case "mix_id_list": return new JSONObject().put("mix_id", join(sortedMixIds(p.get("sortby"))));
            case "mix_info_newtable": return keyed(mixIds(p.get("mix_id")), this::mixJson);
            case "mix_tags": return keyed(mixIds(p.get("mix_id")), id -> mixes.get(id).getJSONArray("tags"));
            case "mix_stats": return keyed(new ArrayList<>(mixes.keySet()), this::stats);
            case "dj_id_list": return new JSONObject().put("dj_id", join(djIds()));
            case "dj_info": return djInfo(p.get("dj_id"));
            case "feature_toggle": return new JSONObject().put("feature_list", catalogue.getJSONArray("features"));
            case "app_versions": return new JSONArray().put(new JSONObject().put("build", catalogue.getInt("app_build")));
            case "station_play_order": return playOrder(Integer.parseInt(p.get("mix_id")));
            case "mix_comment": return comments(Integer.parseInt(p.get("mix_id")));
            case "recommended_mixes": return new JSONObject().put("mix_id", join(recommended(p)));
            case "user_info": return userInfo(Integer.parseInt(p.get("user_id")));
            case "user_login": return login(p);
            case "user_registration": return register(p.get("username"), p.get("email"), p.get("first_name"), p.get("password"), p.get("reg_source"));
            case "ifit_oauth": return partnerUser(p.get("code"));
            case "forgot_password": return forgotPassword(p.get("email"));
            case "user_cohort": return addCohort(Integer.parseInt(p.get("user_id")), p.get("cohort_id"));
            case "user_preferences": return savePreferences(Integer.parseInt(p.get("user_id")), new JSONObject(new String(body, StandardCharsets.UTF_8)));
            case "subscription_info": return purchase(p);
            case "mix_access": return mixAccess(p);
            case "mix_rating": return rateMix(Integer.parseInt(p.get("mix_id")), Integer.parseInt(p.get("rating")));
            case "mix_log": return playLog(p);
            case "fitness_data_log": fitnessLogs.add(p); return new JSONObject().put("status", "saved");
            default: return null;
        }
    }

    // ---- catalogue ----

    private JSONObject mixJson(int id) throws JSONException {
        JSONObject m = mixes.get(id);
        JSONObject dj = dj(m.getInt("mix_dj_id"));
        JSONObject out = new JSONObject();
        for (String key : new String[]{"mix_id", "mix_title", "mix_genres", "mix_dj_id", "mix_bpm", "mix_bpm_class", "mix_length",
                "mix_length_class", "technical_mix_length", "mix_description", "explicitlyrics", "station"}) {
            out.put(key, m.get(key));
        }
        out.put("mix_file", "http://media.example/audio/mix" + id + ".aac");
        out.put("mix_stream_file", "https://media.example/audio/mix" + id + ".mp3");
        out.put("mix_art", "images/mix" + id + ".png");
        out.put("mix_art_hires", "images/mix" + id + ".png");
        out.put("mix_dj", dj.getString("dj_name"));
        out.put("mix_downloads", downloads(id));
        out.put("subscription_level", 1);
        out.put("mix_rating", average(id));
        out.put("number_votes", votes(id));
        out.put("mix_tracklisting", m.getJSONArray("tracks"));
        out.put("user_tags", m.getJSONArray("tags"));
        return out;
    }

    private JSONObject stats(int id) throws JSONException {
        return new JSONObject().put("rating", (int) Math.round(average(id))).put("number_votes", votes(id)).put("mix_downloads", downloads(id));
    }

    private JSONObject dj(int djId) throws JSONException {
        JSONArray djs = catalogue.getJSONArray("djs");
        for (int i = 0; i < djs.length(); i++) {
            if (djs.getJSONObject(i).getInt("dj_id") == djId) {
                return djs.getJSONObject(i);
            }
        }
        throw new JSONException("No DJ " + djId);
    }

    private List<Integer> djIds() throws JSONException {
        List<Integer> ids = new ArrayList<>();
        JSONArray djs = catalogue.getJSONArray("djs");
        for (int i = 0; i < djs.length(); i++) {
            ids.add(djs.getJSONObject(i).getInt("dj_id"));
        }
        return ids;
    }

    private JSONObject djInfo(String ids) throws JSONException {
        JSONObject out = new JSONObject();
        for (String id : ids.split("\\|")) {
            JSONObject dj = dj(Integer.parseInt(id.trim()));
            out.put(id.trim(), dj);
        }
        return out;
    }

    private List<Integer> sortedMixIds(String sortBy) {
        List<Integer> ids = new ArrayList<>(mixes.keySet());
        if ("created".equals(sortBy)) {
            ids.sort((a, b) -> mixes.get(b).optString("created").compareTo(mixes.get(a).optString("created")));
        } else if ("weekly_plays".equals(sortBy)) {
            ids.sort((a, b) -> plays.get(b) - plays.get(a));
        } else if ("rating".equals(sortBy)) {
            ids.sort((a, b) -> Double.compare(average(b), average(a)));
        }
        return ids;
    }

    private List<Integer> mixIds(String param) {
        List<Integer> ids = new ArrayList<>();
        if (param == null || param.isEmpty()) {
            ids.addAll(mixes.keySet());
        } else {
            for (String id : param.split("[|,]")) {
                if (mixes.containsKey(Integer.parseInt(id.trim()))) {
                    ids.add(Integer.parseInt(id.trim()));
                }
            }
        }
        return ids;
    }

    private JSONArray comments(int mixId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = catalogue.getJSONArray("comments");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("mix_id") == mixId) {
                out.put(all.getJSONObject(i));
            }
        }
        return out;
    }

    /** How many of the two mixes' tags and genres they share. */
    private int likeness(int a, int b) throws JSONException {
        int score = mixes.get(a).getString("mix_genres").equals(mixes.get(b).getString("mix_genres")) ? 2 : 0;
        JSONArray ta = mixes.get(a).getJSONArray("tags"), tb = mixes.get(b).getJSONArray("tags");
        for (int i = 0; i < ta.length(); i++) {
            for (int j = 0; j < tb.length(); j++) {
                if (ta.getJSONObject(i).getString("tag").equalsIgnoreCase(tb.getJSONObject(j).getString("tag"))) {
                    score++;
                }
            }
        }
        return score;
    }

    private List<Integer> similar(int mixId) throws JSONException {
        Map<Integer, Integer> score = new LinkedHashMap<>();
        for (int id : mixes.keySet()) {
            int likeness = id == mixId ? 0 : likeness(mixId, id);
            if (likeness > 0) {
                score.put(id, likeness);
            }
        }
        List<Integer> ids = new ArrayList<>(score.keySet());
        ids.sort((a, b) -> score.get(b) - score.get(a));
        return ids;
    }

    private JSONArray playOrder(int mixId) throws JSONException {
        JSONArray order = new JSONArray().put(mixId);
        for (int id : similar(mixId)) {
            order.put(id);
        }
        return order;
    }

    /**
     * Similar to a mix when one is named; otherwise, for a user, mixes like their favourites and
     * chosen genres that they do not have yet; the best rated fill the rest.
     */
    private List<Integer> recommended(Map<String, String> p) throws JSONException {
        int limit = Integer.parseInt(p.getOrDefault("limit", "20"));
        List<Integer> ids = new ArrayList<>();
        if (p.containsKey("mix_id")) {
            ids.addAll(similar(Integer.parseInt(p.get("mix_id"))));
        } else {
            JSONObject user = p.containsKey("user_id") ? users.get(Integer.parseInt(p.get("user_id"))) : null;
            List<Integer> favourites = user == null ? new ArrayList<>() : split(user.getString("subscription_downloads"));
            JSONObject chosen = user == null ? null : preferences.get(user.getInt("user_id"));
            JSONArray genres = chosen == null || chosen.optJSONObject("user_favorites") == null ? new JSONArray()
                    : chosen.getJSONObject("user_favorites").optJSONArray("genre");
            for (int id : sortedMixIds("rating")) {
                if (!favourites.contains(id) && genres != null && genres.toString().contains("\"" + mixes.get(id).getString("genre_code") + "\"")) {
                    ids.add(id);
                }
            }
            for (int favourite : favourites) {
                for (int id : similar(favourite)) {
                    if (!ids.contains(id) && !favourites.contains(id)) {
                        ids.add(id);
                    }
                }
            }
            for (int id : sortedMixIds("rating")) {
                if (!ids.contains(id) && !favourites.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids.subList(0, Math.min(limit, ids.size()));
    }

    private JSONObject rateMix(int mixId, int rating) throws JSONException {
        rate(mixId, rating);
        return new JSONObject().put("rating", average(mixId)).put("number_votes", votes(mixId));
    }

    private void rate(int mixId, int rating) {
        ratings.computeIfAbsent(mixId, k -> new ArrayList<>()).add(rating);
    }

    private double average(int mixId) {
        List<Integer> given = ratings.getOrDefault(mixId, new ArrayList<>());
        return given.isEmpty() ? 0 : given.stream().mapToInt(Integer::intValue).average().getAsDouble();
    }

    private int votes(int mixId) {
        return ratings.getOrDefault(mixId, new ArrayList<>()).size();
    }

    private int downloads(int mixId) throws JSONException {
        int count = 0;
        for (JSONObject user : users.values()) {
            count += split(user.getString("subscription_downloads")).contains(mixId) ? 1 : 0;
        }
        return count;
    }

    private JSONObject playLog(Map<String, String> p) throws JSONException {
        playLogs.add(p);
        plays.merge(Integer.parseInt(p.get("mix_id")), 1, Integer::sum);
        return new JSONObject().put("status", "saved");
    }

    // ---- users ----

    private JSONObject userInfo(int userId) throws JSONException {
        JSONObject user = users.get(userId);
        if (user == null) {
            return new JSONObject(error("No such user"));
        }
        user.put("last_visit_date", now("yyyy-MM-dd HH:mm:ss"));
        return user;
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        for (JSONObject user : users.values()) {
            if (value != null && value.equalsIgnoreCase(user.getString(key))) {
                return user;
            }
        }
        return null;
    }

    /**
     * A username (or email) and password, or for a Facebook or Google login the email of an
     * account registered from there.
     */
    private JSONObject login(Map<String, String> p) throws JSONException {
        String name = p.get("username");
        String source = p.getOrDefault("login_source", "email");
        JSONObject user = findUser("username", name);
        if (user == null) {
            user = findUser("email", name);
        }
        boolean ok;
        if (source.equals("email")) {
            ok = user != null && !passwords.get(user.getInt("user_id")).isEmpty()
                    && passwords.get(user.getInt("user_id")).equals(p.get("password"));
        } else {
            ok = user != null && source.equals(user.getString("reg_source"));
        }
        if (!ok) {
            return new JSONObject(error("Incorrect username or password"));
        }
        int id = user.getInt("user_id");
        return new JSONObject().put("user_id", id)
                .put("result", "<user_id>" + id + "</user_id><reg_source>" + user.getString("reg_source") + "</reg_source>");
    }

    private JSONObject register(String username, String email, String firstName, String password, String source) throws JSONException {
        if (username == null || username.isEmpty() || email == null || email.isEmpty()) {
            return new JSONObject(error("A username and an email are needed"));
        }
        if (findUser("username", username) != null) {
            return new JSONObject(error("That username is taken"));
        }
        if (findUser("email", email) != null) {
            return new JSONObject(error("An account with that email already exists"));
        }
        int id = nextUserId++;
        String today = now("yyyy-MM-dd");
        JSONObject user = new JSONObject().put("user_id", id).put("username", username).put("email", email)
                .put("first_name", firstName == null ? "" : firstName).put("last_name", "").put("Gender", "")
                .put("payment_type", "").put("prepaid_months", 0).put("subscription_id", 1).put("sub_months", 0)
                .put("mix_access", "").put("subscription_downloads", "").put("cohorts", "")
                .put("start_date", today).put("expire_date", today)
                .put("register_date", now("yyyy-MM-dd HH:mm:ss")).put("last_visit_date", now("yyyy-MM-dd HH:mm:ss"))
                .put("reg_source", source == null ? "android" : source);
        users.put(id, user);
        passwords.put(id, password == null ? "" : password);
        return user;
    }

    private JSONObject forgotPassword(String email) throws JSONException {
        return findUser("email", email) == null ? new JSONObject(error("No account uses that email address"))
                : new JSONObject().put("status", "sent");
    }

    private JSONObject addCohort(int userId, String cohort) throws JSONException {
        JSONObject user = users.get(userId);
        if (user == null) {
            return new JSONObject(error("No such user"));
        }
        List<String> cohorts = new ArrayList<>();
        for (String c : user.getString("cohorts").split(",")) {
            if (!c.trim().isEmpty()) {
                cohorts.add(c.trim());
            }
        }
        if (!cohorts.contains(cohort)) {
            cohorts.add(cohort);
        }
        user.put("cohorts", String.join(",", cohorts));
        return new JSONObject().put("status", "saved");
    }

    private JSONObject savePreferences(int userId, JSONObject prefs) throws JSONException {
        if (!users.containsKey(userId)) {
            return new JSONObject(error("No such user"));
        }
        preferences.put(userId, prefs);
        return new JSONObject().put("status", "saved");
    }

    /** Adds a mix to, or removes it from, a user's favourites. */
    private JSONObject mixAccess(Map<String, String> p) throws JSONException {
        JSONObject user = users.get(Integer.parseInt(p.get("user_id")));
        if (user == null) {
            return new JSONObject(error("No such user"));
        }
        int mixId = Integer.parseInt(p.get("mix_id"));
        for (String key : new String[]{"mix_access", "subscription_downloads"}) {
            List<Integer> ids = split(user.getString(key));
            ids.remove(Integer.valueOf(mixId));
            if ("add".equals(p.get("action"))) {
                ids.add(mixId);
            }
            user.put(key, join(ids));
        }
        return new JSONObject().put("status", "saved");
    }

    /** Records a store purchase and makes its buyer a premium subscriber for the months paid. */
    private JSONObject purchase(Map<String, String> p) throws JSONException {
        JSONObject user = users.get(Integer.parseInt(p.get("user_id")));
        if (user == null) {
            return new JSONObject(error("No such user"));
        }
        JSONObject receipt = new JSONObject(new String(Base64.getMimeDecoder().decode(p.get("receipt_data")), StandardCharsets.UTF_8));
        purchases.add(p);
        int months = Integer.parseInt(p.getOrDefault("months", "1"));
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, months);
        user.put("subscription_id", 2).put("sub_months", months).put("payment_type", "googleplay")
                .put("start_date", now("yyyy-MM-dd"))
                .put("expire_date", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()));
        return new JSONObject().put("status", 100).put("subscription_id", 2).put("product_id", receipt.getString("productId"));
    }

    // ---- promo codes ----

    /**
     * The partner's redemption page: a form for a code, which, when the code is one of the data
     * file's promo codes, gives the user premium for the code's months.
     */
    private String redeemPage(Map<String, String> p) throws JSONException {
        String form = "<form method=\"post\" action=\"partner.php?userid=" + p.get("userid") + "\">"
                + "<input name=\"code\"/><button type=\"submit\">Redeem</button></form>";
        if (!p.containsKey("code")) {
            return "<html><body><h1>Redeem a code</h1>" + form + "</body></html>";
        }
        JSONObject user = users.get(Integer.parseInt(p.get("userid")));
        JSONObject codes = catalogue.getJSONObject("promo_codes");
        if (user == null || !codes.has(p.get("code").trim())) {
            return "<html><body><p id=\"result\">That code is not valid.</p>" + form + "</body></html>";
        }
        int months = codes.getInt(p.get("code").trim());
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.MONTH, months);
        user.put("subscription_id", 2).put("sub_months", months).put("payment_type", "promo")
                .put("start_date", now("yyyy-MM-dd")).put("expire_date", new SimpleDateFormat("yyyy-MM-dd").format(expiry.getTime()));
        return "<html><body><p id=\"result\">Code accepted: enjoy " + months + " months of premium.</p></body></html>";
    }

    // ---- partner sign-in ----

    private String authorizePage(Map<String, String> p) {
        String code = UUID.randomUUID().toString();
        oauthCodes.put(code, p.getOrDefault("login_hint", "partner.runner@partner-auth.example"));
        String redirect = p.getOrDefault("redirect_uri", "quamevio://register_success");
        return "<html><body><h1>Partner sign-in</h1><p>Allow Quamevio to use your partner account?</p>"
                + "<a id=\"allow\" href=\"" + redirect + "?code=" + code + "\">Allow</a> "
                + "<a id=\"deny\" href=\"" + redirect + "?error=access_denied\">Deny</a></body></html>";
    }

    private synchronized JSONObject partnerUser(String code) throws JSONException {
        String email = oauthCodes.remove(code);
        if (email == null) {
            return new JSONObject(error("Invalid code"));
        }
        JSONObject user = findUser("email", email);
        return user != null ? user : register(email.substring(0, email.indexOf('@')), email, "", "", "ifit");
    }

    // ---- helpers ----

    private interface ById {
        Object get(int id) throws JSONException;
    }

    private static JSONObject keyed(List<Integer> ids, ById value) throws JSONException {
        JSONObject out = new JSONObject();
        for (int id : ids) {
            out.put(String.valueOf(id), value.get(id));
        }
        return out;
    }

    private static List<Integer> split(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String id : csv.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Integer.parseInt(id.trim()));
            }
        }
        return ids;
    }

    private static String join(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            sb.append(sb.length() == 0 ? "" : ",").append(id);
        }
        return sb.toString();
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    private static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
