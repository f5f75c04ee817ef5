/*
 * Stand-in for the centre's remote back end (the content proxy, the product search, the gift-card
 * SOAP service, the map server, the sign-in service's account calls and the web pages its views open), which no
 * registry serves: one HTTP server on loopback that answers the app's calls from the mall data files in a data folder
 * (stubs/backend/data), and the geolocation socket (PositionSocket) on the next port.
 *
 * Data conventions, applied to every JSON answer:
 *   "${base}"           in a string becomes this server's own address (http://<Host header>)
 *   "@+N" / "@-N HH:mm" a date N days from today (at 00:00 or HH:mm), served as yyyyMMdd'T'HHmmss
 *   {"fr": .., "en": ..} an object keyed by the centre's languages is served in the request's lang
 *   "_key"              data-only fields (links, flags), never served
 *   "_preview": true    an element only served to a simulation request (simul=1)
 */
package com.pritalia.standin;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MallBackend {

    private static final Logger LOGGER = Logger.getLogger(MallBackend.class.getName());
    public static final String DEFAULT_DATA_DIR = "stubs/backend/data";
    static final DateTimeFormatter WS_DATE = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss");
    private static final Pattern RELATIVE_DATE = Pattern.compile("@([+-]?\\d+)(?: (\\d{1,2}):(\\d{2}))?");

    private final File mDataDir;
    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final Map<String, List<JsonObject>> mReceived = new ConcurrentHashMap<>();
    private final CenterContent mContent = new CenterContent(this);
    private final ProductSearch mSearch = new ProductSearch(this);
    private final GiftCardSoap mGiftCards = new GiftCardSoap(this);
    private final Media mMedia = new Media(this);
    private final OrchestratorApi mOrchestrator = new OrchestratorApi(this);
    private final WebPages mPages = new WebPages(this);
    private final PositionSocket mPositions = new PositionSocket(this, customerId -> mOrchestrator.contactsOf(customerId));

    private MallBackend(int port, File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "mall-backend");
            thread.setDaemon(true);
            return thread;
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", new Router());
    }

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one). Its threads are daemons, so it ends
     * with the JVM that started it.
     */
    public static MallBackend start(int port, File dataDir) throws IOException {
        final MallBackend backend = new MallBackend(port, dataDir);
        // The dispatcher thread takes the daemon state of the thread that starts the server
        final AtomicReference<RuntimeException> failure = new AtomicReference<>();
        Thread starter = new Thread(() -> {
            try {
                backend.mServer.start();
            } catch (RuntimeException e) {
                failure.set(e);
            }
        }, "mall-backend-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure.get() != null) {
            throw new IOException("Back end not started", failure.get());
        }
        // The position socket (conf_pritalia_websocket_host) on the next port: the HTTP server can't upgrade
        try {
            backend.mPositions.start(backend.getPort() + 1);
        } catch (IOException e) {
            backend.stop();
            throw e;
        }
        LOGGER.info("Mall back end on " + backend.getBaseUrl() + ", data " + dataDir.getAbsolutePath());
        return backend;
    }

    public static MallBackend start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA_DIR));
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
        mPositions.stop();
    }

    /** The bodies posted so far to a recording endpoint ("logger", "customer"), oldest first. */
    public List<JsonObject> getReceived(String kind) {
        List<JsonObject> received = mReceived.get(kind);
        if (received == null) {
            return Collections.emptyList();
        }
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    void record(String kind, JsonObject body) {
        List<JsonObject> received = mReceived.computeIfAbsent(kind, k -> new ArrayList<>());
        synchronized (received) {
            received.add(body);
        }
    }

    /** Arguments: [port (default 18080)] [data folder]. Runs until killed or until stdin closes. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        File dataDir = new File(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        MallBackend backend = start(port, dataDir);
        System.out.println("Mall back end listening on " + backend.getBaseUrl());
        while (System.in.read() != -1) {
            // keep serving
        }
        backend.stop();
    }

    // region Routing

    private final class Router implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Request request = new Request(exchange, getPort());
            try {
                List<String> path = request.mPath;
                String first = path.isEmpty() ? "" : path.get(0);
                if (path.size() >= 4 && first.equals("rest") && path.get(1).equals("v1") && path.get(2).equals("center")) {
                    mContent.handle(request, path.get(3), path.size() > 4 ? path.get(4) : null, path.size() > 5);
                } else if (first.equals("search") && path.size() == 2 && path.get(1).equals("products")) {
                    mSearch.handle(request);
                } else if (first.equals("giftcard") && path.size() == 2 && path.get(1).equals("soap")) {
                    mGiftCards.handle(request);
                } else if (first.equals("ws") && path.size() > 2 && path.get(1).equals("v2")) {
                    mOrchestrator.handle(request, path.subList(2, path.size()));
                } else if (path.size() == 1 && (first.startsWith("accounts.") || first.startsWith("socialize."))) {
                    mOrchestrator.signIn(request, first);
                } else if (first.equals("image") || first.equals("audio") || first.equals("pages") || first.equals("maps")) {
                    mMedia.handle(request);
                } else if (WebPages.serves(path)) {
                    mPages.handle(request);
                } else {
                    request.notFound();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed on " + exchange.getRequestURI(), e);
                request.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        }
    }

    /** One call: its path segments, query parameters and the helpers to answer it. */
    static final class Request {
        final HttpExchange mExchange;
        final String mMethod;
        final List<String> mPath = new ArrayList<>();
        final Map<String, String> mQuery = new HashMap<>();
        final String mBase;

        Request(HttpExchange exchange, int port) {
            mExchange = exchange;
            mMethod = exchange.getRequestMethod();
            for (String segment : exchange.getRequestURI().getRawPath().split("/")) {
                if (!segment.isEmpty()) {
                    mPath.add(decode(segment));
                }
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int equals = pair.indexOf('=');
                    String key = decode(equals < 0 ? pair : pair.substring(0, equals));
                    if (!mQuery.containsKey(key)) {
                        mQuery.put(key, equals < 0 ? "" : decode(pair.substring(equals + 1)));
                    }
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            mBase = "http://" + (host != null ? host : "127.0.0.1:" + port);
        }

        private static String decode(String value) {
            try {
                return URLDecoder.decode(value, "UTF-8");
            } catch (IOException | IllegalArgumentException e) {
                return value;
            }
        }

        String param(String name, String fallback) {
            String value = mQuery.get(name);
            return value != null && !value.isEmpty() ? value : fallback;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String body() throws IOException {
            return new String(readAll(mExchange.getRequestBody()), StandardCharsets.UTF_8);
        }

        void send(int status, String contentType, byte[] body) throws IOException {
            mExchange.getResponseHeaders().set("Content-Type", contentType);
            mExchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = mExchange.getResponseBody();
                out.write(body);
                out.close();
            }
        }

        void sendJson(JsonElement json) throws IOException {
            send(200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
        }

        void notFound() throws IOException {
            send(404, "application/json; charset=utf-8",
                    ("{\"error\":\"not found\",\"path\":\"" + mExchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    // endregion

    // region Data

    File getDataDir() {
        return mDataDir;
    }

    /** The data folder of a centre, or null when the scheme is unknown. */
    File centerDir(String scheme) {
        File dir = new File(mDataDir, scheme);
        return new File(dir, "config.json").isFile() ? dir : null;
    }

    /** Every centre's folder. */
    List<File> centerDirs() {
        List<File> dirs = new ArrayList<>();
        File[] children = mDataDir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (new File(child, "config.json").isFile()) {
                    dirs.add(child);
                }
            }
        }
        Collections.sort(dirs);
        return dirs;
    }

    /** A data file read afresh (so edits show at once); null when it is missing. */
    static JsonElement read(File file) throws IOException {
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader);
        }
    }

    static JsonObject readObject(File dir, String name) throws IOException {
        JsonElement json = read(new File(dir, name));
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    static JsonArray readArray(File dir, String name) throws IOException {
        JsonElement json = read(new File(dir, name));
        return json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    static JsonArray array(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value != null && value.isJsonArray() ? value.getAsJsonArray() : new JsonArray();
    }

    /** The objects of an array by their "id", in order. */
    static Map<String, JsonObject> byId(JsonArray items) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement item : items) {
            if (item.isJsonObject() && str(item.getAsJsonObject(), "id") != null) {
                map.put(str(item.getAsJsonObject(), "id"), item.getAsJsonObject());
            }
        }
        return map;
    }

    /** A config flag counts when it is true or a non-empty string. */
    static boolean isSet(JsonObject config, String key) {
        JsonElement value = config.get(key);
        if (value == null || !value.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isBoolean() ? primitive.getAsBoolean() : !primitive.getAsString().isEmpty();
    }

    /** A data date: relative ("@+2 14:00") or absolute (yyyyMMdd'T'HHmmss); null otherwise. */
    static LocalDateTime date(String value) {
        if (value == null) {
            return null;
        }
        Matcher matcher = RELATIVE_DATE.matcher(value.trim());
        if (matcher.matches()) {
            LocalTime time = matcher.group(2) == null ? LocalTime.MIDNIGHT
                    : LocalTime.of(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
            return LocalDate.now().plusDays(Long.parseLong(matcher.group(1))).atTime(time);
        }
        try {
            return LocalDateTime.parse(value.trim(), WS_DATE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDateTime date(JsonObject object, String key) {
        return date(str(object, key));
    }

    /** The language codes of a centre ("fr", "en"), default first. */
    static List<String> languages(File centerDir) throws IOException {
        JsonObject conf = readObject(centerDir, "languages.json");
        List<String> codes = new ArrayList<>();
        String fallback = str(conf, "defaultLanguage");
        if (fallback != null) {
            codes.add(fallback.split("[-_]")[0].toLowerCase(Locale.ROOT));
        }
        for (JsonElement language : array(conf, "languages")) {
            String code = language.getAsString().split("[-_]")[0].toLowerCase(Locale.ROOT);
            if (!codes.contains(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /** The language served for a request: its lang when the centre has it, else the default. */
    static String language(Request request, List<String> languages) {
        String asked = request.param("lang", "").split("[-_]")[0].toLowerCase(Locale.ROOT);
        return languages.contains(asked) || languages.isEmpty() ? asked : languages.get(0);
    }

    /**
     * The served form of data: a copy with the base address, dates, translations, simulation-only
     * elements and data-only keys worked out for this request.
     */
    static JsonElement finish(JsonElement data, Request request, List<String> languages) {
        boolean simulation = request.intParam("simul", 0) == 1;
        return finish(data, request, languages, language(request, languages), simulation);
    }

    private static JsonElement finish(JsonElement data, Request request, List<String> languages, String language, boolean simulation) {
        if (data == null || data.isJsonNull()) {
            return data;
        }
        if (data.isJsonPrimitive()) {
            JsonPrimitive primitive = data.getAsJsonPrimitive();
            if (!primitive.isString()) {
                return primitive;
            }
            String value = primitive.getAsString();
            if (value.startsWith("@")) {
                LocalDateTime date = date(value);
                if (date != null) {
                    return new JsonPrimitive(date.format(WS_DATE));
                }
            }
            return new JsonPrimitive(value.replace("${base}", request.mBase));
        }
        if (data.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement element : data.getAsJsonArray()) {
                if (element.isJsonObject() && !simulation && isSet(element.getAsJsonObject(), "_preview")) {
                    continue;
                }
                out.add(finish(element, request, languages, language, simulation));
            }
            return out;
        }
        JsonObject object = data.getAsJsonObject();
        if (isTranslation(object, languages)) {
            JsonElement translated = object.has(language) ? object.get(language) : object.get(languages.get(0));
            if (translated == null) {
                translated = object.entrySet().iterator().next().getValue();
            }
            return finish(translated, request, languages, language, simulation);
        }
        JsonObject out = new JsonObject();
        for (Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getKey().startsWith("_")) {
                out.add(entry.getKey(), finish(entry.getValue(), request, languages, language, simulation));
            }
        }
        return out;
    }

    private static boolean isTranslation(JsonObject object, List<String> languages) {
        if (object.size() == 0 || languages.isEmpty()) {
            return false;
        }
        for (String key : object.keySet()) {
            if (!languages.contains(key)) {
                return false;
            }
        }
        return true;
    }

    // endregion
}
