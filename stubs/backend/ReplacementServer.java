// Stand-in replacement for the app's backend server, used by tests and the start command.
// Serves /client-api/**, /api/challengeAuth/**, /api/eventWithImage, /api/v1/incidents and the
// generated media (see Media) on 127.0.0.1, from the class-path resource backend/data.json.
// Users, tokens, login challenges, playlists, progress, bookmarks and play counts live in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ReplacementServer {
    static final Gson GSON = new Gson();
    static final int PAGE = 20;
    static final List<String> PLAYLISTS = List.of("favorites", "history", "listened");
    static final List<String> STREAMS = List.of("hls", "free", "ad", "preview");
    private static final String C = "/client-api";
    private static final long HOUR = 3_600_000L, DAY = 24 * HOUR;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String base;
    private final Media media = new Media(this);
    private final long started = System.currentTimeMillis();
    private final SecureRandom rnd = new SecureRandom();
    private final JsonObject data;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>(), people = new LinkedHashMap<>(),
            genres = new LinkedHashMap<>(), collections = new LinkedHashMap<>(), groups = new HashMap<>();
    private final List<Route> routes = new ArrayList<>();
    // In-memory state, guarded by this.
    private final Map<String, User> tokens = new HashMap<>(), siteUsers = new HashMap<>(), siteTokens = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Map<Integer, Integer> plays = new HashMap<>();
    private final List<long[]> recent = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private final java.util.Set<String> failing = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private long seq = 1;

    static final class User {
        final long id;
        final String merchant = UUID.randomUUID().toString();
        String username, adToken;
        boolean site, push = true;
        long position, subscribedUntil;
        final Map<String, LinkedList<Integer>> lists = new HashMap<>();
        final Map<Integer, JsonObject> progress = new LinkedHashMap<>();
        final Map<Integer, List<JsonObject>> marks = new HashMap<>();
        final List<JsonObject> offers = new ArrayList<>();

        User(long id) {
            this.id = id;
        }

        LinkedList<Integer> list(String name) {
            return lists.computeIfAbsent(name, k -> new LinkedList<>());
        }
    }

    static final class Challenge {
        String code, username, siteToken;
        long created, expires;
        boolean completed;
    }

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String code) {
            super(code, null, false, false);
            this.status = status;
        }
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    record Route(String method, String[] parts, boolean auth, Handler h) {}

    static final class Req {
        final HttpExchange ex;
        final Map<String, String> q;
        final List<String> args = new ArrayList<>();
        String body;
        User user;

        Req(HttpExchange ex) {
            this.ex = ex;
            this.q = form(ex.getRequestURI().getRawQuery());
        }

        int i(int k) {
            return Integer.parseInt(args.get(k));
        }

        String q(String k) {
            return q.get(k);
        }

        int qi(String k, int def) {
            String v = q.get(k);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }

        JsonElement json() {
            return JsonParser.parseString(body);
        }
    }

    private ReplacementServer(int port) throws IOException {
        try (InputStream in = ReplacementServer.class.getResourceAsStream("/backend/data.json")) {
            if (in == null) throw new IOException("resource backend/data.json not found");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        index("books", books);
        index("people", people);
        index("genres", genres);
        index("collections", collections);
        index("groups", groups);
        // Numbered reading lists after the listed collections, enough for the collections list to
        // page: list n holds the n-th and next audiobook.
        List<Integer> audio = bookIds("audiobooks");
        for (int n = 1; n <= data.get("reading_lists").getAsInt(); n++) {
            int id = collections.size() + 1;
            collections.put(id, obj("id", id, "title", "Reading List " + n, "series", false, "description", "<p>Two listens in turn.</p>",
                    "books", List.of(audio.get(n % audio.size()), audio.get((n + 1) % audio.size()))));
        }
        // One person's numbered letters, enough for an author's book list to page; no genre, so
        // no chart or genre page lists them.
        JsonObject letters = data.getAsJsonObject("letters");
        for (int n = 1; n <= letters.get("volumes").getAsInt(); n++) {
            int id = 300 + n;
            books.put(id, obj("id", id, "title", "Letters, Volume " + n, "product_type", "audiobooks", "genres", List.of(),
                    "authors", List.of(letters.get("person")), "readers", List.of(letters.get("person")), "duration", 60,
                    "publish", "Letterbox Press", "age", 0, "plays", 0, "description", "<p>A week's letters.</p>",
                    "chapters", List.of(List.of("Letter", "00:00:00"))));
        }
        books.values().forEach(b -> plays.put(b.get("id").getAsInt(), b.get("plays").getAsInt()));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        routes();
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static ReplacementServer start(int port) throws IOException {
        return new ReplacementServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example "http://127.0.0.1:41234/". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * Replacement-only: marks a login challenge completed and binds it to the site account of the
     * challenge's username (created on first use). Returns the siteAuthToken, or null when the code
     * is unknown or expired.
     */
    public synchronized String completeChallenge(String code) {
        Challenge c = challenges.get(code);
        if (c == null || (!c.completed && c.expires < System.currentTimeMillis())) return null;
        if (!c.completed) {
            User u = siteUsers.computeIfAbsent(c.username, k -> new User(seq++));
            u.site = true;
            u.username = c.username;
            c.siteToken = token();
            c.completed = true;
            siteTokens.put(c.siteToken, u);
        }
        return c.siteToken;
    }

    /** Replacement-only: the store's report of a purchase; the token's user is subscribed until the time given (ms). */
    public synchronized void subscribe(String token, long until) {
        tokens.get(token).subscribedUntil = until;
    }

    /** Replacement-only: requests for exactly these paths with query are answered 503 (a host that fails); none clears. */
    public void failMedia(String... pathsAndQueries) {
        failing.clear();
        failing.addAll(List.of(pathsAndQueries));
    }

    /** Paths received by the sink endpoints (stats, ads, push, device, feedback, events), oldest first. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, path.substring(1).split("/"), auth, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (failing.contains(ex.getRequestURI().toString())) {
                json(ex, 503, error("unavailable"));
                return;
            }
            if (path.startsWith("/img/") || path.startsWith("/media/") || path.startsWith("/files/")) {
                media.serve(ex, path);
                return;
            }
            int status = 200;
            JsonElement out;
            try {
                Req r = new Req(ex);
                Route route = match(ex.getRequestMethod(), path.substring(1).split("/"), r.args);
                if (route == null) throw new ApiError(404, "not_found");
                r.body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                if (isForm(ex)) r.q.putAll(form(r.body));
                synchronized (this) {
                    String t = ex.getRequestHeaders().getFirst("X-AUTH-TOKEN");
                    r.user = t == null ? null : tokens.get(t);
                    if (route.auth && r.user == null) throw new ApiError(401, "not_authorized");
                    Object o = route.h.run(r);
                    out = o instanceof JsonElement e ? e : GSON.toJsonTree(o);
                }
            } catch (ApiError e) {
                status = e.status;
                out = error(e.getMessage());
            } catch (RuntimeException e) {
                status = 400;
                out = error("bad_request");
            } catch (Exception e) {
                status = 500;
                out = error("server_error");
            }
            json(ex, status, out);
        } finally {
            ex.close();
        }
    }

    private Route match(String method, String[] parts, List<String> args) {
        for (Route r : routes) {
            if (!r.method.equals(method) || r.parts.length != parts.length) continue;
            args.clear();
            boolean ok = true;
            for (int i = 0; i < parts.length && ok; i++) {
                if (r.parts[i].equals("*")) args.add(URLDecoder.decode(parts[i], UTF_8));
                else ok = r.parts[i].equals(parts[i]);
            }
            if (ok) return r;
        }
        return null;
    }

    private static boolean isForm(HttpExchange ex) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        return ct != null && ct.startsWith("application/x-www-form-urlencoded");
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] b = GSON.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** A JSON object from key/value pairs; null values are left out when written. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("success", true);
        obj(kv).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    static JsonObject error(String code) {
        return obj("success", false, "code", code);
    }

    private String token() {
        byte[] b = new byte[16];
        rnd.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String iso(long ms) {
        return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    // ---- catalogue ----

    private void index(String key, Map<Integer, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(key)) into.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) l.add(e.getAsInt());
        return l;
    }

    /** A book by id string, or null. Used by Media. */
    synchronized JsonObject book(String id) {
        try {
            return books.get(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <T> T found(T v) {
        if (v == null) throw new ApiError(404, "not_found");
        return v;
    }

    static List<String> formats(JsonObject book) {
        return isEbook(book) ? List.of("epub") : List.of("hls_bundle", "mp3");
    }

    static boolean isEbook(JsonObject b) {
        return b.get("product_type").getAsString().equals("ebooks");
    }

    /** product_type: missing or "any" matches everything; anything but "ebooks" means audiobooks. */
    static boolean ofType(JsonObject b, String type) {
        return type == null || type.isEmpty() || type.equals("any") || isEbook(b) == type.equals("ebooks");
    }

    private List<Integer> bookIds(String type) {
        return books.values().stream().filter(b -> ofType(b, type)).map(b -> b.get("id").getAsInt()).collect(Collectors.toList());
    }

    String names(JsonObject book) {
        return ints(book, "authors").stream().map(this::fullName).collect(Collectors.joining(", "));
    }

    private String fullName(int person) {
        JsonObject p = people.get(person);
        return p.get("first_name").getAsString() + " " + p.get("last_name").getAsString();
    }

    private JsonArray images(String kind, int id, String... types) {
        JsonArray a = new JsonArray();
        for (String t : types) a.add(obj("type", t, "url", base + "img/" + kind + "/" + id + "/" + t + ".png"));
        return a;
    }

    /** Books where the person has the role ("author" or "reader"; null for either). */
    private List<Integer> booksBy(int person, String role) {
        List<Integer> l = new ArrayList<>();
        for (JsonObject b : books.values()) {
            if ((role == null || role.equals("author")) && ints(b, "authors").contains(person)
                    || (role == null || role.equals("reader")) && ints(b, "readers").contains(person)) {
                l.add(b.get("id").getAsInt());
            }
        }
        return l;
    }

    private JsonObject person(int id, String role) {
        JsonObject p = people.get(id);
        return obj("id", id, "first_name", p.get("first_name"), "last_name", p.get("last_name"),
                "description", p.get("bio"), "bio", p.get("bio"),
                "role", obj("name", role.equals("author") ? "Author" : "Reader", "abbr", role),
                "books_number", booksBy(id, role).size(), "images", images("author", id, "image_206", "image_750"));
    }

    private JsonObject bookJson(int id) {
        JsonObject b = books.get(id);
        JsonArray authors = new JsonArray(), series = new JsonArray(), formats = new JsonArray();
        for (int a : ints(b, "authors")) authors.add(person(a, "author"));
        for (int a : ints(b, "readers")) authors.add(person(a, "reader"));
        for (JsonObject c : collections.values()) {
            if (c.get("series").getAsBoolean() && ints(c, "books").contains(id)) series.add(collectionJson(c, false));
        }
        for (String f : formats(b)) formats.add(obj("abbr", f, "size", media.file(b, f).length, "last_mod", Media.LAST_MOD));
        int age = b.get("age").getAsInt();
        return obj("id", id, "title", b.get("title"), "images", images("book", id, "image_120", "image_360", "image_750", "card_1242"),
                "authors", authors, "description", b.get("description"), "publish", b.get("publish"), "duration", b.get("duration"),
                "age_rating", obj("abbr", age + "+", "name", age + "+", "age", age), "purchased", false,
                "free_period_end", b.has("free") ? started + b.get("free").getAsLong() * DAY : 0,
                "series_collections", series, "product_type", b.get("product_type"), "m4b_file_size", 0,
                "published", true, "downloadable_formats", formats);
    }

    private JsonArray booksJson(List<Integer> ids) {
        JsonArray a = new JsonArray();
        ids.forEach(id -> a.add(bookJson(id)));
        return a;
    }

    private JsonObject collectionJson(JsonObject c, boolean withBooks) {
        List<Integer> ids = ints(c, "books");
        int id = c.get("id").getAsInt();
        boolean ebooks = ids.stream().allMatch(b -> isEbook(books.get(b)));
        JsonObject o = obj("id", id, "title", c.get("title"), "name", c.get("title"), "description", c.get("description"),
                "is_series", c.get("series"), "product_type", ebooks ? "ebooks" : "audiobooks", "books_number", ids.size(),
                "images", images("collection", id, "image_360", "card_1242"));
        if (withBooks) o.add("books", booksJson(ids.subList(0, Math.min(6, ids.size()))));
        return o;
    }

    private boolean collectionHas(JsonObject c, String type) {
        return ints(c, "books").stream().anyMatch(b -> ofType(books.get(b), type));
    }

    private Set<Integer> genreTree(int g) {
        Set<Integer> s = new HashSet<>(List.of(g));
        for (JsonObject x : genres.values()) if (x.get("parent").getAsInt() == g) s.addAll(genreTree(x.get("id").getAsInt()));
        return s;
    }

    private List<Integer> booksIn(int genre, String type) {
        Set<Integer> tree = genreTree(genre);
        return bookIds(type).stream().filter(b -> ints(books.get(b), "genres").stream().anyMatch(tree::contains)).collect(Collectors.toList());
    }

    private JsonObject genreJson(JsonObject g, String type) {
        int id = g.get("id").getAsInt();
        List<Integer> in = chart(booksIn(id, type), false);
        JsonObject grp = groups.get(g.get("group").getAsInt());
        return obj("id", id, "name", g.get("name"), "books_number", in.size(),
                "have_subgenres", genres.values().stream().anyMatch(x -> x.get("parent").getAsInt() == id),
                "group", obj("id", grp.get("id"), "name", grp.get("name")),
                "images", images("genre", id, "icon_240", "image_360"), "books", booksJson(in.subList(0, Math.min(6, in.size()))));
    }

    private JsonObject genre(Req r) {
        return found(genres.get(r.i(0)));
    }

    private List<JsonObject> subgenres(int parent, String type) {
        return genres.values().stream().filter(g -> g.get("parent").getAsInt() == parent)
                .filter(g -> !booksIn(g.get("id").getAsInt(), type).isEmpty()).collect(Collectors.toList());
    }

    // ---- counts, charts, recommendations ----

    private void count(int book) {
        long now = System.currentTimeMillis();
        plays.merge(book, 1, Integer::sum);
        recent.removeIf(e -> e[1] < now - HOUR);
        recent.add(new long[] {book, now});
    }

    /** Orders by plays in the last hour ("now") or all-time plays ("popular"), then by id. */
    private List<Integer> chart(Collection<Integer> ids, boolean now) {
        long cut = System.currentTimeMillis() - HOUR;
        Map<Integer, Long> last = new HashMap<>();
        for (long[] e : recent) if (e[1] >= cut) last.merge((int) e[0], 1L, Long::sum);
        Comparator<Integer> byPlays = Comparator.comparing(b -> -plays.getOrDefault(b, 0));
        Comparator<Integer> cmp = now ? Comparator.<Integer, Long>comparing(b -> -last.getOrDefault(b, 0L)).thenComparing(byPlays) : byPlays;
        return ids.stream().sorted(cmp.thenComparing(b -> b)).collect(Collectors.toList());
    }

    /** Shared genres count twice, shared authors/readers once. */
    private int related(int a, int b) {
        JsonObject x = books.get(a), y = books.get(b);
        int s = 0;
        for (int g : ints(x, "genres")) if (ints(y, "genres").contains(g)) s += 2;
        Set<Integer> px = new HashSet<>(ints(x, "authors")), py = new HashSet<>(ints(y, "authors"));
        px.addAll(ints(x, "readers"));
        py.addAll(ints(y, "readers"));
        px.retainAll(py);
        return s + px.size();
    }

    /** Books related to any of the seeds, best first; without seeds, the popular chart. */
    private List<Integer> recommend(Collection<Integer> seeds, String type) {
        List<Integer> all = chart(bookIds(type), false);
        if (seeds.isEmpty()) return all;
        Map<Integer, Integer> score = new HashMap<>();
        for (int b : all) if (!seeds.contains(b)) for (int s : seeds) score.merge(b, related(b, s), Integer::sum);
        return all.stream().filter(b -> score.getOrDefault(b, 0) > 0)
                .sorted(Comparator.comparing(b -> -score.get(b))).collect(Collectors.toList());
    }

    private <T> JsonObject paged(Req r, String key, List<T> all, Function<List<T>, JsonArray> f) {
        int p = Math.max(0, r.qi("p", 0)), l = r.qi("l", PAGE);
        if (l <= 0) l = PAGE;
        int from = (int) Math.min(all.size(), (long) p * l), to = Math.min(all.size(), from + l);
        return ok(key, f.apply(all.subList(from, to)), "paging", obj("page", p, "count_all", all.size(), "total", all.size()));
    }

    private JsonObject pagedBooks(Req r, List<Integer> ids) {
        return paged(r, "books", ids, this::booksJson);
    }

    // ---- per-user state ----

    private JsonObject userJson(User u) {
        String t = token();
        tokens.put(t, u);
        return ok("token", t, "merchant_id", u.merchant, "site_account", u.site, "username", u.username);
    }

    private LinkedList<Integer> playlist(Req r) {
        if (!PLAYLISTS.contains(r.args.get(0))) throw new ApiError(404, "playlist_not_found");
        return r.user.list(r.args.get(0));
    }

    private List<Integer> playlistOf(Req r) {
        return playlist(r).stream().filter(b -> ofType(books.get(b), r.q("product_type"))).collect(Collectors.toList());
    }

    private JsonObject challengeJson(Challenge c) {
        return obj("code", c.code, "dateCreated", iso(c.created), "dateExpire", iso(c.expires),
                "message", "The code was sent to " + c.username, "completed", c.completed, "siteAuthToken", c.siteToken);
    }

    private static JsonObject challengeError(String code) {
        return obj("success", false, "challenge", obj("code", code));
    }

    private List<JsonObject> marks(Req r) {
        found(books.get(r.i(0)));
        return r.user.marks.computeIfAbsent(r.i(0), k -> new ArrayList<>());
    }

    private JsonObject mark(JsonElement e) {
        JsonObject m = e.getAsJsonObject();
        long id = m.has("id") && !m.get("id").isJsonNull() ? m.get("id").getAsLong() : seq++;
        seq = Math.max(seq, id + 1);
        return obj("id", id, "progress", m.has("progress") ? m.get("progress").getAsDouble() : 0.0, "name", m.get("name"), "data", m.get("data"));
    }

    private JsonObject sink(Req r) {
        events.add(r.ex.getRequestMethod() + " " + r.ex.getRequestURI().getPath());
        return ok();
    }

    private JsonObject stats(Req r) {
        for (JsonElement e : r.json().getAsJsonArray()) {
            int id = e.getAsJsonObject().get("product_id").getAsInt();
            if (books.containsKey(id)) count(id);
        }
        return sink(r);
    }

    private JsonObject subscriptionStatus(Req r) {
        return ok("subscription_status",
                obj("active", r.user.subscribedUntil > System.currentTimeMillis(), "end", r.user.subscribedUntil), "show_subs", true,
                "subscription_info", obj("auto_renewing", false, "trial_used", false), "merchant_id", r.user.merchant);
    }

    private JsonObject audiobook(Req r) {
        JsonObject b = found(books.get(r.i(0)));
        if (isEbook(b)) throw new ApiError(400, "not_audiobook");
        return b;
    }

    // ---- routes (specific paths before wildcard ones) ----

    private void routes() {
        on("GET", C + "/collections/recent", false, r -> ok("collections", collections.values().stream()
                .filter(c -> collectionHas(c, r.q("product_type"))).sorted(Comparator.comparing(c -> -c.get("id").getAsInt()))
                .map(c -> collectionJson(c, "1".equals(r.q("show_books")))).collect(Collectors.toList())));
        on("GET", C + "/collections/*/books", false, r -> pagedBooks(r, ints(found(collections.get(r.i(0))), "books")));
        on("GET", C + "/collections/*", false, r -> ok("collection", collectionJson(found(collections.get(r.i(0))), true)));
        on("GET", C + "/collections", false, r -> paged(r, "collections",
                collections.values().stream().filter(c -> collectionHas(c, r.q("product_type"))).collect(Collectors.toList()),
                l -> GSON.toJsonTree(l.stream().map(c -> collectionJson(c, true)).collect(Collectors.toList())).getAsJsonArray()));
        on("GET", C + "/books/editorschoice", false, r -> {
            JsonObject ec = data.getAsJsonObject("editors_choice");
            String t = r.q("product_type");
            List<Integer> ids = new ArrayList<>();
            if (!"ebooks".equals(t)) ids.addAll(ints(ec, "audiobooks"));
            if (t == null || t.isEmpty() || t.equals("any") || t.equals("ebooks")) ids.addAll(ints(ec, "ebooks"));
            JsonObject o = pagedBooks(r, ids);
            o.addProperty("title", "Editors' choice");
            return o;
        });
        on("GET", C + "/books/recommendations", false, r -> {
            Set<Integer> seeds = new HashSet<>();
            if (r.user != null) {
                r.user.lists.values().forEach(seeds::addAll);
                seeds.addAll(r.user.progress.keySet());
            }
            JsonObject o = pagedBooks(r, recommend(seeds, r.q("product_type")));
            o.addProperty("title", seeds.isEmpty() ? "Popular" : "Recommended for you");
            return o;
        });
        on("GET", C + "/books/*/recommendations", false, r -> pagedBooks(r, recommend(Set.of(found(books.get(r.i(0))).get("id").getAsInt()), r.q("product_type"))));
        on("GET", C + "/books/*/chapters", false, r -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : found(books.get(r.i(0))).getAsJsonArray("chapters")) {
                a.add(obj("name", e.getAsJsonArray().get(0), "timecode", e.getAsJsonArray().get(1)));
            }
            return ok("chapters", a);
        });
        on("GET", C + "/books/*", false, r -> ok("book", bookJson(found(books.get(r.i(0))).get("id").getAsInt())));
        on("GET", C + "/author/*/books", false, r -> {
            found(people.get(r.i(0)));
            return pagedBooks(r, booksBy(r.i(0), null).stream().filter(b -> ofType(books.get(b), r.q("product_type"))).collect(Collectors.toList()));
        });
        on("GET", C + "/author/*", false, r -> {
            int id = r.i(0);
            found(people.get(id));
            JsonObject a = person(id, booksBy(id, "author").isEmpty() ? "reader" : "author");
            a.add("books", booksJson(booksBy(id, null)));
            return ok("author", a);
        });
        on("GET", C + "/genres", false, r -> paged(r, "genres", subgenres(0, r.q("product_type")),
                l -> GSON.toJsonTree(l.stream().map(g -> genreJson(g, r.q("product_type"))).collect(Collectors.toList())).getAsJsonArray()));
        on("GET", C + "/genres/*/subgenres", false, r -> paged(r, "genres", subgenres(genre(r).get("id").getAsInt(), r.q("product_type")),
                l -> GSON.toJsonTree(l.stream().map(g -> genreJson(g, r.q("product_type"))).collect(Collectors.toList())).getAsJsonArray()));
        on("GET", C + "/genres/*/collections", false, r -> {
            Set<Integer> in = new HashSet<>(booksIn(genre(r).get("id").getAsInt(), r.q("product_type")));
            return paged(r, "collections", collections.values().stream().filter(c -> ints(c, "books").stream().anyMatch(in::contains))
                    .collect(Collectors.toList()), l -> GSON.toJsonTree(l.stream().map(c -> collectionJson(c, true)).collect(Collectors.toList())).getAsJsonArray());
        });
        on("GET", C + "/genres/*/books/chart/*", false, r -> {
            if (!List.of("popular", "now").contains(r.args.get(1))) throw new ApiError(404, "not_found");
            return pagedBooks(r, chart(booksIn(genre(r).get("id").getAsInt(), r.q("product_type")), r.args.get(1).equals("now")));
        });
        on("GET", C + "/playlist/*/paged", true, r -> {
            JsonObject o = pagedBooks(r, playlistOf(r));
            JsonObject meta = o.getAsJsonObject("paging").deepCopy();
            meta.addProperty("limit", r.qi("l", PAGE));
            o.add("meta", meta);
            return o;
        });
        on("GET", C + "/playlist/*/products", true, r -> ok("playlist", obj("books", booksJson(playlistOf(r)))));
        on("GET", C + "/playlist/*/list", true, r -> ok("ids", playlistOf(r)));
        on("POST", C + "/playlist/*/add/*", true, r -> {
            int id = found(books.get(r.i(1))).get("id").getAsInt();
            LinkedList<Integer> l = playlist(r);
            l.remove(Integer.valueOf(id));
            l.addFirst(id);
            return ok();
        });
        on("DELETE", C + "/playlist/*/remove/*", true, r -> {
            playlist(r).remove(Integer.valueOf(r.i(1)));
            return ok();
        });
        for (String prefix : new String[] {"", "/prefix"}) {
            boolean pre = !prefix.isEmpty();
            on("GET", C + "/search/*" + prefix, false, r -> {
                String s = r.q.getOrDefault("search_string", "").trim().toLowerCase(Locale.ROOT), kind = r.args.get(0);
                if (kind.equals("book")) {
                    return pagedBooks(r, chart(bookIds(r.q("product_type")).stream().filter(b -> matches(books.get(b).get("title").getAsString(), s, pre)
                            || !pre && ints(books.get(b), "authors").stream().anyMatch(a -> matches(fullName(a), s, false))).collect(Collectors.toList()), false));
                }
                if (!kind.equals("author") && !kind.equals("reader")) throw new ApiError(404, "not_found");
                List<Integer> ids = people.keySet().stream().filter(p -> !booksBy(p, kind).isEmpty() && matches(fullName(p), s, pre)).collect(Collectors.toList());
                return paged(r, "authors", ids, l -> GSON.toJsonTree(l.stream().map(p -> person(p, kind)).collect(Collectors.toList())).getAsJsonArray());
            });
        }
        on("POST", C + "/auth/createNewUser", false, r -> userJson(new User(seq++)));
        on("POST", C + "/auth/externalToken", false, r -> {
            User u = siteTokens.get(r.q.getOrDefault("externalToken", ""));
            if (u == null) throw new ApiError(400, "account_not_found");
            return userJson(u);
        });
        on("POST", C + "/auth/playInAppLogin", false, r -> {
            throw new ApiError(400, "account_not_found");
        });
        on("POST", "/api/challengeAuth/newChallenge", false, r -> {
            JsonElement b = r.body.isBlank() ? null : r.json();
            JsonElement name = b != null && b.isJsonObject() ? b.getAsJsonObject().get("username") : null;
            // Without a username the code is entered on the site by the account that is logged in there.
            if (name != null && !name.isJsonNull() && name.getAsString().isBlank()) return challengeError("user_not_found");
            Challenge c = new Challenge();
            do c.code = String.valueOf(100000 + rnd.nextInt(900000)); while (challenges.containsKey(c.code));
            c.username = name == null || name.isJsonNull() ? "site-" + c.code : name.getAsString().trim();
            c.created = System.currentTimeMillis();
            c.expires = c.created + 10 * 60_000L;
            challenges.put(c.code, c);
            return ok("challenge", challengeJson(c));
        });
        on("GET", "/api/challengeAuth/info/*", false, r -> {
            Challenge c = challenges.get(r.args.get(0));
            if (c == null) return challengeError("challenge_not_found");
            if (!c.completed && c.expires < System.currentTimeMillis()) return challengeError("challenge_expired");
            return ok("challenge", challengeJson(c));
        });
        on("POST", "/api/challengeAuth/complete/*", false, r -> {
            if (completeChallenge(r.args.get(0)) == null) throw new ApiError(404, "challenge_not_found");
            return ok("challenge", challengeJson(challenges.get(r.args.get(0))));
        });
        on("POST", C + "/push/track", true, this::sink);
        on("POST", C + "/device/register", false, this::sink);
        on("GET", C + "/settings", true, r -> obj("success", true, "object", obj("receive_push_notifications", r.user.push, "merchant_id", r.user.merchant)));
        on("POST", C + "/settings", true, r -> {
            JsonElement v = r.json().getAsJsonObject().get("receive_push_notifications");
            if (v != null && !v.isJsonNull()) r.user.push = v.getAsBoolean();
            return obj("success", true, "object", obj("receive_push_notifications", r.user.push, "merchant_id", r.user.merchant));
        });
        on("GET", C + "/settings/progress/all", true, r -> ok("progresses", new ArrayList<>(r.user.progress.values())));
        on("POST", C + "/settings/progress/multi", true, r -> {
            for (JsonElement e : r.json().getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                int id = e.getAsJsonObject().get("product_id").getAsInt();
                if (!books.containsKey(id)) continue;
                r.user.progress.put(id, obj("product_id", id, "progress", e.getAsJsonObject().get("progress").getAsDouble(),
                        "timestamp", System.currentTimeMillis()));
                count(id);
            }
            return ok();
        });
        on("GET", C + "/settings/progress/*", true, r -> ok("progress", r.user.progress.get(found(books.get(r.i(0))).get("id").getAsInt())));
        on("GET", C + "/settings/bookmarks/*", true, r -> ok("bookmarks", marks(r)));
        on("POST", C + "/settings/bookmarks/*/add", true, r -> {
            JsonObject m = r.json().getAsJsonObject();
            m.remove("id");
            marks(r).add(mark(m));
            return ok("bookmarks", marks(r));
        });
        on("POST", C + "/settings/bookmarks/*/update", true, r -> {
            JsonObject m = mark(r.json());
            List<JsonObject> l = marks(r);
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i).get("id").equals(m.get("id"))) {
                    l.set(i, m);
                    return ok();
                }
            }
            throw new ApiError(404, "bookmark_not_found");
        });
        on("POST", C + "/settings/bookmarks/*/replace", true, r -> {
            List<JsonObject> l = marks(r);
            l.clear();
            for (JsonElement e : r.json().getAsJsonArray()) if (e.isJsonObject()) l.add(mark(e));
            return ok("bookmarks", l);
        });
        on("DELETE", C + "/settings/bookmarks/*/delete", true, r -> {
            long id = Long.parseLong(r.q.getOrDefault("id", ""));
            List<JsonObject> l = marks(r);
            l.removeIf(m -> m.get("id").getAsLong() == id);
            return ok("bookmarks", l);
        });
        on("GET", C + "/requestUrl/stream/*/*/get", true, r -> {
            JsonObject b = audiobook(r);
            if (!STREAMS.contains(r.args.get(1))) throw new ApiError(400, "unknown_stream_type");
            count(b.get("id").getAsInt());
            String url = base + "media/" + r.i(0) + "/" + r.args.get(1) + "/index.m3u8";
            return ok("url", url, "alternative_urls", List.of(url + "?alt=1"), "expire_sec", 3600, "ready", true);
        });
        on("GET", C + "/requestUrl/download/*/*/get", true, r -> {
            JsonObject b = found(books.get(r.i(0)));
            if (!formats(b).contains(r.args.get(1))) throw new ApiError(404, "format_not_found");
            return ok("url", base + "files/" + r.i(0) + "/" + r.args.get(1), "expire_sec", 3600);
        });
        on("GET", C + "/requestUrl/streamEbook/*/getAdToken", true, r -> {
            if (!isEbook(found(books.get(r.i(0))))) throw new ApiError(400, "not_ebook");
            return ok("token", token(), "expire_sec", 3600);
        });
        on("POST", "/api/eventWithImage", false, this::sink);
        on("POST", C + "/ad/track", true, this::sink);
        on("GET", C + "/ad/token", true, r -> {
            if (r.user.adToken == null) r.user.adToken = token();
            return ok("data", r.user.adToken);
        });
        on("POST", C + "/ad/stat/bulk", true, this::stats);
        on("POST", C + "/stat/writeDuration/bulk", true, this::stats);
        on("GET", C + "/firebase-contraflow/events", true, r -> ok("list", new JsonArray()));
        on("PUT", C + "/firebase-contraflow/position", true, r -> {
            r.user.position = Long.parseLong(r.q.getOrDefault("position", "0"));
            return ok();
        });
        on("POST", C + "/feedback/post", false, this::sink);
        on("POST", C + "/offers/bookCompleted/*", true, r -> {
            found(books.get(r.i(0)));
            // A finished book earns the user the yearly offer (one at a time), valid for two days.
            if (r.user.offers.isEmpty()) r.user.offers.add(obj("unique_offer_id", "year-" + r.user.id, "target_url", base + "offers/year",
                    "valid_to", System.currentTimeMillis() + 172800000L, "display_config",
                    obj("term", "YEAR", "term_count", 1, "promo_term_price", 1490.0, "regular_term_price", 2990.0)));
            return ok("list", r.user.offers);
        });
        on("GET", C + "/offers/list", true, r -> ok("list", r.user.offers));
        on("GET", C + "/subscription/list", false, r -> ok("subscriptions", data.get("subscriptions")));
        on("GET", C + "/subscription/status", true, this::subscriptionStatus);
        on("POST", C + "/inapp/sync/play", true, r -> {
            sink(r);
            return subscriptionStatus(r);
        });
        on("GET", C + "/sales/completed", true, r -> ok("sales", new JsonArray()));
        on("GET", C + "/config/adModel", false, r -> ok("enabled", true));
        on("GET", "/reader-bundle/version.json", false, r -> data.get("reader_bundle"));
        on("GET", "/api/v1/incidents", false, r -> obj("data", new JsonArray()));
    }

    private static boolean matches(String text, String s, boolean prefix) {
        String t = text.toLowerCase(Locale.ROOT);
        return !s.isEmpty() && (prefix ? t.startsWith(s) || t.contains(" " + s) : t.contains(s));
    }
}
