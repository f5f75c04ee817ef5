/*
 * Stand-in for the catalogue search the config's hostSearch names (SitecoreApiService):
 * GET {hostSearch}/products?start&rows&site&q&lang&sort&onlyNew answers one result per store
 * ({"products": [...]}) with the page [start, start + rows) of the store's matching products.
 */
package com.pritalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.pritalia.standin.MallBackend.str;

final class ProductSearch {

    private final MallBackend mBackend;

    ProductSearch(MallBackend backend) {
        mBackend = backend;
    }

    void handle(MallBackend.Request request) throws IOException {
        String site = request.param("site", "");
        String query = request.param("q", "*").trim();
        boolean onlyNew = Boolean.parseBoolean(request.param("onlyNew", "false"));
        int start = Math.max(0, request.intParam("start", 0));
        int rows = Math.max(0, request.intParam("rows", 20));
        List<String> words = new ArrayList<>();
        if (!query.equals("*")) {
            for (String word : normalize(query).split("\\s+")) {
                if (!word.isEmpty()) {
                    words.add(word);
                }
            }
        }

        // Products in the request's language, grouped by store in data order
        Map<String, List<JsonObject>> bySite = new LinkedHashMap<>();
        for (File dir : mBackend.centerDirs()) {
            List<String> languages = MallBackend.languages(dir);
            for (JsonElement raw : MallBackend.readArray(dir, "products.json")) {
                JsonObject product = MallBackend.finish(raw, request, languages).getAsJsonObject();
                String productSite = str(raw.getAsJsonObject(), "_site");
                if ((site.isEmpty() || site.equals(productSite))
                        && (!onlyNew || "true".equalsIgnoreCase(str(product, "NewProduct")))
                        && score(product, words) >= 0) {
                    bySite.computeIfAbsent(productSite, k -> new ArrayList<>()).add(product);
                }
            }
        }
        if (!site.isEmpty() && !bySite.containsKey(site)) {
            bySite.put(site, new ArrayList<JsonObject>());
        }

        int sort = request.intParam("sort", 0);
        JsonArray results = new JsonArray();
        for (List<JsonObject> products : bySite.values()) {
            // 0: best name matches first (stable, so data order otherwise); other: lowest price first
            products.sort(sort == 0 ? Comparator.comparingInt((JsonObject p) -> -nameHits(p, words))
                    : Comparator.comparingDouble(ProductSearch::price));
            JsonArray page = new JsonArray();
            for (int i = start; i < Math.min(products.size(), start + rows); i++) {
                page.add(products.get(i));
            }
            JsonObject result = new JsonObject();
            result.add("products", page);
            results.add(result);
        }
        request.sendJson(results);
    }

    /** -1 when a word of the query is in none of the searched fields, else the name hits. */
    private static int score(JsonObject product, List<String> words) {
        String text = normalize(String.join(" ", field(product, "Display_Name"), field(product, "Brand"),
                field(product, "Description"), field(product, "Reference")));
        for (String word : words) {
            if (!text.contains(word)) {
                return -1;
            }
        }
        return nameHits(product, words);
    }

    private static int nameHits(JsonObject product, List<String> words) {
        String name = normalize(field(product, "Display_Name"));
        int hits = 0;
        for (String word : words) {
            if (name.contains(word)) {
                hits++;
            }
        }
        return hits;
    }

    /** The price paid: the sales price when there is one. */
    private static double price(JsonObject product) {
        try {
            double sales = Double.parseDouble(field(product, "Sales_Price"));
            return sales >= 0.01 ? sales : Double.parseDouble(field(product, "Price"));
        } catch (NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }

    private static String field(JsonObject product, String key) {
        JsonElement value = product.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** Lower case without accents, so "eté" finds "Été". */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
