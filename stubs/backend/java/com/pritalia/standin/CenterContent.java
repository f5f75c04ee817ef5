/*
 * Stand-in for the centre's content ("proxy") API, /rest/v1/center/{scheme}[/resource]: each answer
 * is built from the centre's data files for the request (joins by id, validity against today,
 * computed opening hours, free parking places, v and simul), in the JSON shapes the app's beans read.
 */
package com.pritalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.pritalia.standin.MallBackend.array;
import static com.pritalia.standin.MallBackend.byId;
import static com.pritalia.standin.MallBackend.date;
import static com.pritalia.standin.MallBackend.isSet;
import static com.pritalia.standin.MallBackend.readObject;
import static com.pritalia.standin.MallBackend.str;

final class CenterContent {

    /** The listings that hold stores; offers, news and the cinema refer to their ids. */
    private static final String[] STORE_FILES = {"stores.json", "restaurants.json", "establishments.json"};

    private final MallBackend mBackend;

    CenterContent(MallBackend backend) {
        mBackend = backend;
    }

    void handle(MallBackend.Request request, String scheme, String resource, boolean deeper) throws IOException {
        File dir = mBackend.centerDir(scheme);
        if (dir == null || deeper) {
            request.notFound();
            return;
        }
        if ("POST".equals(request.mMethod)) {
            if ("logger".equals(resource) || "customer".equals(resource)) {
                record(request, scheme, resource);
            } else {
                request.notFound();
            }
            return;
        }
        JsonElement answer;
        if (resource == null) {
            answer = infos(dir);
        } else {
            switch (resource) {
                case "config":
                case "languages":
                case "discover":
                case "smartart":
                    answer = MallBackend.read(new File(dir, resource + ".json"));
                    break;
                case "home":
                    answer = home(dir, scheme, request);
                    break;
                case "links":
                    answer = links(dir, scheme, request);
                    break;
                case "stores":
                case "establishments":
                    answer = listing(dir, resource + ".json", request);
                    break;
                case "restaurants":
                    answer = listing(dir, "restaurants.json", request);
                    break;
                case "offers":
                    answer = offers(dir);
                    break;
                case "news":
                    answer = news(dir);
                    break;
                case "movies":
                    answer = movies(dir);
                    break;
                case "services":
                    answer = services(dir);
                    break;
                case "parking":
                    answer = parking(dir);
                    break;
                default:
                    answer = null;
            }
        }
        if (answer == null) {
            request.notFound();
        } else {
            request.sendJson(MallBackend.finish(answer, request, MallBackend.languages(dir)));
        }
    }

    /** Logs and device ids are only kept, for whoever started the back end to look at. */
    private void record(MallBackend.Request request, String scheme, String kind) throws IOException {
        JsonElement body;
        try {
            body = new JsonParser().parse(request.body());
        } catch (RuntimeException e) {
            request.send(400, "application/json", "{\"error\":\"body is not JSON\"}".getBytes("UTF-8"));
            return;
        }
        JsonObject entry = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        entry.addProperty("_scheme", scheme);
        entry.addProperty("_receivedAt", LocalDateTime.now().format(MallBackend.WS_DATE));
        mBackend.record(kind, entry);
        request.send(200, "application/json", "{}".getBytes("UTF-8"));
    }

    // region Centre

    /** The exceptional days still to come, titled with their date when the data gives no title. */
    private JsonObject infos(File dir) throws IOException {
        JsonObject infos = readObject(dir, "infos.json");
        JsonArray unusual = new JsonArray();
        for (JsonElement element : array(infos, "unusualSchedules")) {
            JsonObject day = element.getAsJsonObject();
            LocalDateTime when = date(day, "_date");
            if (when != null && when.toLocalDate().isBefore(LocalDate.now())) {
                continue;
            }
            if (when != null && !day.has("title")) {
                day.add("title", dayTitle(dir, when.toLocalDate()));
            }
            unusual.add(day);
        }
        infos.add("unusualSchedules", unusual);
        return infos;
    }

    private static JsonObject dayTitle(File dir, LocalDate day) throws IOException {
        JsonObject title = new JsonObject();
        for (String language : MallBackend.languages(dir)) {
            String text = day.format(DateTimeFormatter.ofPattern("EEEE d MMMM", new Locale(language)));
            title.addProperty(language, Character.toUpperCase(text.charAt(0)) + text.substring(1));
        }
        return title;
    }

    /**
     * The header's second line is today's opening hours (or the closed label), and its exceptional
     * line today's exceptional schedule; the centre card comes from the infos; menu items whose
     * feature the config turns off are left out.
     */
    private JsonObject home(File dir, String scheme, MallBackend.Request request) throws IOException {
        JsonObject home = readObject(dir, "home.json");
        JsonObject config = readObject(dir, "config.json");
        JsonObject infos = infos(dir);

        JsonObject header = home.has("header") ? home.getAsJsonObject("header") : new JsonObject();
        JsonObject week = header.has("_openingHours") ? header.getAsJsonObject("_openingHours") : new JsonObject();
        String today = str(week, String.valueOf(LocalDate.now().getDayOfWeek().getValue()));
        if (today != null && !today.isEmpty()) {
            header.addProperty("openingHoursLine2", today);
        } else if (header.has("_closed")) {
            header.add("openingHoursLine2", header.get("_closed"));
        }
        for (JsonElement element : array(infos, "unusualSchedules")) {
            JsonObject day = element.getAsJsonObject();
            LocalDateTime when = date(day, "_date");
            if (when != null && when.toLocalDate().equals(LocalDate.now())) {
                header.add("exceptional", day.get("schedule"));
            }
        }
        home.add("header", header);

        JsonObject center = new JsonObject();
        center.add("name", infos.get("name"));
        center.add("address", infos.get("address"));
        center.add("phone", infos.get("phone"));
        JsonObject movies = readObject(dir, "movies.json");
        center.addProperty("hasCinema", movies.has("_cinema") && array(movies, "movies").size() > 0);
        home.add("center", center);

        JsonArray menu = new JsonArray();
        for (JsonElement element : array(home, "menu")) {
            JsonObject item = element.getAsJsonObject();
            if (!item.has("_requires") || isSet(config, str(item, "_requires"))) {
                menu.add(withUrl(item, scheme, request));
            }
        }
        home.add("menu", menu);
        return home;
    }

    private JsonObject links(File dir, String scheme, MallBackend.Request request) throws IOException {
        JsonObject links = readObject(dir, "links.json");
        JsonObject searchMenu = links.has("searchMenu") ? links.getAsJsonObject("searchMenu") : new JsonObject();
        for (String group : new String[]{"majorMenus", "minorMenus"}) {
            JsonArray items = new JsonArray();
            for (JsonElement item : array(searchMenu, group)) {
                items.add(withUrl(item.getAsJsonObject(), scheme, request));
            }
            searchMenu.add(group, items);
        }
        return links;
    }

    /**
     * A menu entry's deep link, as ContainerActivity.goToURL reads it:
     * {@code <scheme>://<_type, default menu>?target=<_target>&<_params>}.
     */
    private static JsonObject withUrl(JsonObject item, String scheme, MallBackend.Request request) throws UnsupportedEncodingException {
        if (item.has("_target")) {
            StringBuilder url = new StringBuilder(scheme).append("://")
                    .append(item.has("_type") ? str(item, "_type") : "menu")
                    .append("?target=").append(str(item, "_target"));
            if (item.has("_params")) {
                for (Map.Entry<String, JsonElement> param : item.getAsJsonObject("_params").entrySet()) {
                    String value = param.getValue().getAsString().replace("${base}", request.mBase);
                    url.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
            item.addProperty("url", url.toString());
        }
        if (item.has("alternate") && item.get("alternate").isJsonObject()) {
            item.add("alternate", withUrl(item.getAsJsonObject("alternate"), scheme, request));
        }
        return item;
    }

    // endregion

    // region Stores

    /**
     * A listing's items with their categories filled in from the category ids they give, and each
     * category with the ids of its items. Click & Eat links come with version 2 of restaurants.
     */
    private JsonObject listing(File dir, String file, MallBackend.Request request) throws IOException {
        JsonObject listing = readObject(dir, file);
        Map<String, JsonObject> categories = byId(array(listing, "categories"));
        Map<String, JsonObject> stores = byId(array(listing, "items"));
        boolean clickAndEat = request.intParam("v", 1) >= 2;

        JsonArray items = new JsonArray();
        for (JsonObject store : stores.values()) {
            JsonObject out = expandStore(store, categories, stores);
            if (!clickAndEat) {
                out.remove("clickAndEatUrl");
            }
            items.add(out);
        }
        JsonArray outCategories = new JsonArray();
        for (JsonObject category : categories.values()) {
            JsonObject out = category.deepCopy();
            out.add("items", idsWith(stores.values(), "categories", str(category, "id")));
            outCategories.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("categories", outCategories);
        out.add("items", items);
        return out;
    }

    /** A store with its category ids replaced by the categories and its related store ids by stores. */
    private static JsonObject expandStore(JsonObject store, Map<String, JsonObject> categories, Map<String, JsonObject> stores) {
        JsonObject out = store.deepCopy();
        JsonArray storeCategories = new JsonArray();
        for (JsonElement id : array(store, "categories")) {
            JsonObject category = categories.get(id.getAsString());
            if (category != null) {
                storeCategories.add(category.deepCopy());
            }
        }
        out.add("categories", storeCategories);
        if (store.has("relatedStores")) {
            JsonArray related = new JsonArray();
            for (JsonElement id : array(store, "relatedStores")) {
                JsonObject other = stores.get(id.getAsString());
                if (other != null) {
                    JsonObject small = new JsonObject();
                    for (String key : new String[]{"id", "name", "genericName", "logo", "areaLevel"}) {
                        if (other.has(key)) {
                            small.add(key, other.get(key));
                        }
                    }
                    small.add("categories", new JsonArray());
                    related.add(small);
                }
            }
            out.add("relatedStores", related);
        }
        return out;
    }

    /** The ids of the items whose list under key holds the value. */
    private static JsonArray idsWith(Iterable<JsonObject> items, String key, String value) {
        JsonArray ids = new JsonArray();
        for (JsonObject item : items) {
            for (JsonElement element : array(item, key)) {
                if (element.getAsString().equals(value)) {
                    ids.add(str(item, "id"));
                    break;
                }
            }
        }
        return ids;
    }

    /** Every store of the centre (stores, restaurants, establishments), expanded, by id. */
    private static Map<String, JsonObject> allStores(File dir) throws IOException {
        Map<String, JsonObject> all = new LinkedHashMap<>();
        for (String file : STORE_FILES) {
            JsonObject listing = readObject(dir, file);
            Map<String, JsonObject> categories = byId(array(listing, "categories"));
            Map<String, JsonObject> stores = byId(array(listing, "items"));
            for (JsonObject store : stores.values()) {
                all.put(str(store, "id"), expandStore(store, categories, stores));
            }
        }
        return all;
    }

    /** Copies the store fields an offer or a news item shows; an unknown store id is left as is. */
    private static void joinStore(JsonObject item, Map<String, JsonObject> stores) {
        JsonObject store = stores.get(str(item, "storeId"));
        if (store == null) {
            return;
        }
        item.add("storeName", store.get("name"));
        item.add("storeGenericName", store.get("genericName"));
        if (store.has("retailerName")) {
            item.add("storeRetailerName", store.get("retailerName"));
        }
        if (store.has("logo")) {
            item.add("storeLogo", store.get("logo"));
        }
        item.add("storeCategories", store.get("categories"));
        if (!item.has("locations") && store.has("locations")) {
            item.add("locations", store.get("locations"));
        }
    }

    /** Whether today lies in the item's validity (an open end counts as valid). */
    private static boolean isValidNow(JsonObject item) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime from = date(item, "validityFrom");
        LocalDateTime to = date(item, "validityTo");
        return (from == null || !from.isAfter(now)) && (to == null || !to.isBefore(now));
    }

    /** Categories of the given stores, each with the ids of those stores it holds. */
    private static JsonArray storeCategories(Map<String, JsonObject> stores, Set<String> storeIds) {
        Map<String, JsonObject> categories = new LinkedHashMap<>();
        for (String storeId : storeIds) {
            JsonObject store = stores.get(storeId);
            if (store == null) {
                continue;
            }
            for (JsonElement element : array(store, "categories")) {
                JsonObject category = element.getAsJsonObject();
                JsonObject out = categories.get(str(category, "id"));
                if (out == null) {
                    out = category.deepCopy();
                    out.add("items", new JsonArray());
                    categories.put(str(category, "id"), out);
                }
                out.getAsJsonArray("items").add(storeId);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject category : categories.values()) {
            out.add(category);
        }
        return out;
    }

    // endregion

    // region Offers and news

    /**
     * Offers in force today, grouped by their operation, each with its eligibility, operation and
     * store; the filter categories are those of the offering stores; the carousel keeps the listed
     * ids still served.
     */
    private JsonObject offers(File dir) throws IOException {
        JsonObject data = readObject(dir, "offers.json");
        JsonObject eligibilities = data.has("eligibilities") ? data.getAsJsonObject("eligibilities") : new JsonObject();
        Map<String, JsonObject> stores = allStores(dir);
        Map<String, JsonArray> byOperation = new LinkedHashMap<>();
        Map<String, JsonObject> operations = byId(array(data, "operations"));
        for (String id : operations.keySet()) {
            byOperation.put(id, new JsonArray());
        }
        Set<String> served = new LinkedHashSet<>();
        Set<String> storeIds = new LinkedHashSet<>();

        for (JsonElement element : array(data, "items")) {
            JsonObject offer = element.getAsJsonObject();
            JsonObject operation = operations.get(str(offer, "_operation"));
            if (operation == null || !isValidNow(offer)) {
                continue;
            }
            JsonObject out = offer.deepCopy();
            String eligibility = offer.has("_eligibility") ? str(offer, "_eligibility") : "all";
            out.add("eligibility", eligibilities.get(eligibility));
            JsonObject commercialOperation = operation.deepCopy();
            commercialOperation.addProperty("display", true);
            out.add("commercialOperation", commercialOperation);
            joinStore(out, stores);
            byOperation.get(str(operation, "id")).add(out);
            served.add(str(offer, "id"));
            if (stores.containsKey(str(offer, "storeId"))) {
                storeIds.add(str(offer, "storeId"));
            }
        }

        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byOperation.entrySet()) {
            if (entry.getValue().size() > 0) {
                JsonObject operation = operations.get(entry.getKey()).deepCopy();
                operation.add("items", entry.getValue());
                items.add(operation);
            }
        }
        JsonObject out = new JsonObject();
        out.add("categories", storeCategories(stores, storeIds));
        out.add("items", items);
        out.add("carrousel", keep(array(data, "carrousel"), served));
        return out;
    }

    private static JsonArray keep(JsonArray ids, Set<String> served) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            if (served.contains(id.getAsString())) {
                out.add(id);
            }
        }
        return out;
    }

    /**
     * News not yet over, newest publication first, each with its category, store, "current" flag
     * and validity text; each category lists the stores of its news.
     */
    private JsonObject news(File dir) throws IOException {
        JsonObject data = readObject(dir, "news.json");
        Map<String, JsonObject> categories = byId(array(data, "categories"));
        Map<String, JsonObject> stores = allStores(dir);
        LocalDateTime now = LocalDateTime.now();

        List<JsonObject> items = new ArrayList<>();
        Map<String, Set<String>> categoryStores = new LinkedHashMap<>();
        for (JsonElement element : array(data, "items")) {
            JsonObject news = element.getAsJsonObject();
            LocalDateTime to = date(news, "validityTo");
            JsonObject category = categories.get(str(news, "_category"));
            if ((to != null && to.isBefore(now)) || category == null) {
                continue;
            }
            JsonObject out = news.deepCopy();
            out.add("category", category.deepCopy());
            joinStore(out, stores);
            out.addProperty("current", isValidNow(news));
            if (!out.has("publicationDate") && news.has("validityFrom")) {
                out.add("publicationDate", news.get("validityFrom"));
            }
            LocalDateTime from = date(news, "validityFrom");
            if (!out.has("validity") && from != null && to != null) {
                out.add("validity", validityText(dir, from, to));
            }
            items.add(out);
            Set<String> storeIds = categoryStores.computeIfAbsent(str(category, "id"), k -> new LinkedHashSet<>());
            if (str(news, "storeId") != null) {
                storeIds.add(str(news, "storeId"));
            }
        }
        items.sort(Comparator.comparing((JsonObject news) -> {
            LocalDateTime published = date(news, "publicationDate");
            return published != null ? published : LocalDateTime.MIN;
        }).reversed());

        JsonArray outCategories = new JsonArray();
        for (JsonObject category : categories.values()) {
            JsonObject out = category.deepCopy();
            JsonArray ids = new JsonArray();
            Set<String> storeIds = categoryStores.get(str(category, "id"));
            if (storeIds != null) {
                for (String id : storeIds) {
                    ids.add(id);
                }
            }
            out.add("items", ids);
            outCategories.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("categories", outCategories);
        JsonArray outItems = new JsonArray();
        for (JsonObject item : items) {
            outItems.add(item);
        }
        out.add("items", outItems);
        return out;
    }

    private static JsonObject validityText(File dir, LocalDateTime from, LocalDateTime to) throws IOException {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd/MM");
        JsonObject text = new JsonObject();
        for (String language : MallBackend.languages(dir)) {
            String pattern = "fr".equals(language) ? "Du %s au %s" : "From %s to %s";
            text.addProperty(language, String.format(pattern, from.format(day), to.format(day)));
        }
        return text;
    }

    // endregion

    // region Cinema, services, parking

    /** The cinema's store card and its movies with the showtimes from today on. */
    private JsonObject movies(File dir) throws IOException {
        JsonObject data = readObject(dir, "movies.json");
        LocalDateTime today = LocalDate.now().atStartOfDay();
        JsonArray movies = new JsonArray();
        Set<String> served = new LinkedHashSet<>();
        for (JsonElement element : array(data, "movies")) {
            JsonObject movie = element.getAsJsonObject();
            List<LocalDateTime> showtimes = new ArrayList<>();
            for (JsonElement showtime : array(movie, "schedules")) {
                LocalDateTime when = date(showtime.getAsString());
                if (when != null && !when.isBefore(today)) {
                    showtimes.add(when);
                }
            }
            if (showtimes.isEmpty()) {
                continue;
            }
            showtimes.sort(null);
            JsonObject out = movie.deepCopy();
            JsonArray schedules = new JsonArray();
            for (LocalDateTime showtime : showtimes) {
                schedules.add(showtime.format(MallBackend.WS_DATE));
            }
            out.add("schedules", schedules);
            movies.add(out);
            served.add(str(movie, "id"));
        }
        JsonObject out = new JsonObject();
        JsonObject cinema = allStores(dir).get(str(data, "_cinema"));
        if (cinema != null) {
            out.add("cinemaInfos", cinema);
        }
        out.add("movies", movies);
        out.add("carrousel", keep(array(data, "carrousel"), served));
        return out;
    }

    /** Services with their category filled in, and each category with its services' ids. */
    private JsonObject services(File dir) throws IOException {
        JsonObject data = readObject(dir, "services.json");
        Map<String, JsonObject> categories = byId(array(data, "categories"));
        JsonArray items = new JsonArray();
        Map<String, JsonArray> ids = new LinkedHashMap<>();
        for (JsonElement element : array(data, "items")) {
            JsonObject service = element.getAsJsonObject().deepCopy();
            JsonObject category = categories.get(str(service, "_category"));
            if (category != null) {
                service.add("category", category.deepCopy());
                ids.computeIfAbsent(str(category, "id"), k -> new JsonArray()).add(str(service, "id"));
            }
            items.add(service);
        }
        JsonArray outCategories = new JsonArray();
        for (JsonObject category : categories.values()) {
            JsonObject out = category.deepCopy();
            out.add("items", ids.containsKey(str(category, "id")) ? ids.get(str(category, "id")) : new JsonArray());
            outCategories.add(out);
        }
        JsonObject out = new JsonObject();
        out.add("categories", outCategories);
        out.add("items", items);
        return out;
    }

    /** Free places of each zone: its capacity less the share taken at this hour of the day. */
    private JsonArray parking(File dir) throws IOException {
        JsonObject data = readObject(dir, "parking.json");
        JsonArray occupancy = array(data, "_occupancyByHour");
        int hour = LocalDateTime.now().getHour();
        double taken = occupancy.size() == 24 ? occupancy.get(hour).getAsDouble() : 0;
        JsonArray out = new JsonArray();
        for (JsonElement element : array(data, "zones")) {
            JsonObject zone = element.getAsJsonObject();
            int capacity = zone.get("_capacity").getAsInt();
            JsonObject served = new JsonObject();
            served.add("zone", zone.get("zone"));
            served.add("places", new JsonPrimitive((int) Math.round(capacity * (1 - taken))));
            out.add(served);
        }
        return out;
    }

    // endregion
}
