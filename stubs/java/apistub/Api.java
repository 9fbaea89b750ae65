// Part of the API stand-in (ApiStub): the 43 endpoints of RestClient.APIService, in its order.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Api {

    private Api() {
    }

    static void addRoutes(ApiStub stub, Store store) {
        // products; the bookmark routes come before products/{productid}
        stub.route("GET", "products/bookmarks", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            user.bookmarks.forEach((id, time) -> {
                JsonObject view = store.productView(store.products.get(id), user, r.host);
                view.addProperty("timestamp", time);
                list.add(0, view);
            });
            return list;
        });
        stub.route("POST", "products/bookmarks/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            user.bookmarks.putIfAbsent(store.product(a.get(0)).get("id").getAsInt(), Store.now());
            return true;
        });
        stub.route("DELETE", "products/bookmarks/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            user.bookmarks.remove(store.product(a.get(0)).get("id").getAsInt());
            return true;
        });
        stub.route("GET", "products/*", (r, a) ->
                store.productView(store.product(a.get(0)), store.user(r.param("token")), r.host));
        stub.route("GET", "products", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            String category = r.param("category_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject product : store.products.values()) {
                int categoryId = product.get("category_id").getAsInt();
                if (category == null || category.equals(String.valueOf(categoryId))
                        || store.subCategories.getOrDefault(parseInt(category), List.of()).contains(categoryId)) {
                    list.add(store.productView(product, user, r.host));
                }
            }
            String field = String.valueOf(r.param("sort_field"));
            Comparator<JsonObject> order = field.equals("likes") ? Comparator.comparingInt(v -> v.get("likes").getAsInt())
                    : field.equals("date") ? Comparator.comparing(v -> v.get("timestamp").getAsString())
                    : Comparator.comparingDouble(v -> v.get("grade").getAsDouble());
            if (!"asc".equals(r.param("sort"))) {
                order = order.reversed();
            }
            // products without a grade (-1) come last
            list.sort(Comparator.comparing((JsonObject v) -> v.get("grade").getAsDouble() < 0).thenComparing(order));
            return list;
        });
        stub.route("GET", "products/*/alternatives", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : store.product(a.get(0)).getAsJsonArray("alternatives")) {
                list.add(store.productView(store.products.get(id.getAsInt()), user, r.host));
            }
            return list;
        });
        stub.route("GET", "products/*/nutritionals", (r, a) ->
                store.nutritionals(store.product(a.get(0)), store.user(r.param("token"))));
        stub.route("GET", "products/*/label", (r, a) -> {
            store.user(r.param("token"));
            return store.product(a.get(0)).get("label");
        });
        stub.route("PUT", "products/*/likes", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            int id = store.product(a.get(0)).get("id").getAsInt();
            if ("true".equals(r.param("likes"))) {
                user.likes.add(id);
            } else {
                user.likes.remove(id);
            }
            return true;
        });
        stub.route("GET", "products/*/grade", (r, a) -> {
            store.user(r.param("token"));
            return store.grade(store.product(a.get(0)), parseInt(r.param("portion")));
        });
        stub.route("POST", "products/*/photos", (r, a) -> upload(store, r, a.get(0)));
        stub.route("POST", "products/*/photos_update", (r, a) -> upload(store, r, store.product(a.get(0)).get("id").getAsString()));

        // news
        stub.route("GET", "news", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : store.news.values()) {
                list.add(store.newsView(item, user, r.host));
            }
            list.sort(Comparator.comparing((JsonObject v) -> v.get("date").getAsString()).reversed());
            return list;
        });
        stub.route("GET", "news/bookmarks", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            user.newsBookmarks.keySet().forEach(id -> list.add(0, store.newsView(store.news.get(id), user, r.host)));
            return list;
        });
        stub.route("GET", "news/*", (r, a) -> store.newsView(store.newsItem(a.get(0)), store.user(r.param("token")), r.host));
        stub.route("POST", "news/bookmarks/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            user.newsBookmarks.putIfAbsent(store.newsItem(a.get(0)).get("id").getAsInt(), Store.now());
            return true;
        });
        stub.route("DELETE", "news/bookmarks/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            user.newsBookmarks.remove(store.newsItem(a.get(0)).get("id").getAsInt());
            return true;
        });

        // search, scan, categories
        stub.route("GET", "search/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject product : store.products.values()) {
                if (product.get("barcode").getAsString().equals(a.get(0).trim()) || hasAllWords(product, a.get(0))) {
                    list.add(store.productView(product, user, r.host));
                }
            }
            list.sort(Comparator.comparingDouble((JsonObject v) -> v.get("grade").getAsDouble()).reversed());
            return list;
        });
        stub.route("GET", "scan/*", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            return store.productView(byBarcode(store, a.get(0)), user, r.host);
        });
        stub.route("GET", "categories", (r, a) -> {
            store.user(r.param("token"));
            return store.seed.get("categories");
        });
        stub.route("GET", "scan_history", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            List<JsonObject> list = new ArrayList<>();
            for (String id : r.params.getOrDefault("ids[]", List.of())) {
                for (JsonObject product : store.products.values()) {
                    if (id.equals(product.get("id").getAsString()) || id.equals(product.get("barcode").getAsString())) {
                        list.add(store.productView(product, user, r.host));
                    }
                }
            }
            return list;
        });
        stub.route("GET", "products/*/features", (r, a) -> {
            store.user(r.param("token"));
            return store.product(a.get(0)).get("features");
        });

        // notifications, steward
        stub.route("POST", "devices", (r, a) -> {
            JsonObject device = sent(store, r, "device_token", "device_os", "notification_enabled");
            store.devices.put(r.param("device_token"), device);
            return true;
        });
        stub.route("POST", "notifications", (r, a) -> store.notifications.add(sent(store, r, "device_token", "barcode")));
        stub.route("POST", "email", (r, a) -> store.outbox.add(sent(store, r, "email", "message", "type")));
        stub.route("POST", "reports/*", (r, a) -> {
            JsonObject report = sent(store, r, "email", "message");
            report.add("product_id", store.product(a.get(0)).get("id"));
            return store.reports.add(report);
        });

        // accounts
        stub.route("POST", "accounts", (r, a) -> {
            Store.User user = store.signUp(r.param("email"), r.param("password"), r.param("lang"));
            store.redeem(user, r.param("purchase_json"), r.param("purchase_signature"));
            return store.account(user, store.newToken(user));
        });
        stub.route("PUT", "accounts", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            String email = r.param("email");
            if (email != null && !email.equalsIgnoreCase(user.email)) {
                store.checkEmailFree(email);
                user.email = email;
                user.emailConfirmed = false;
            }
            if (r.param("password") != null) {
                store.setPassword(user, r.param("password"));
            }
            user.dbCountry = r.params.containsKey("db_country") ? r.param("db_country") : user.dbCountry;
            user.unitSystem = r.params.containsKey("unit_system") ? r.param("unit_system") : user.unitSystem;
            return true;
        });
        stub.route("GET", "password_reset", (r, a) -> {
            for (Store.User user : store.users.values()) {
                if (user.email.equalsIgnoreCase(String.valueOf(r.param("email")))) {
                    store.mail(user.email, "Password reset");
                }
            }
            return true;
        });
        stub.route("GET", "email_confirm_resend", (r, a) -> {
            store.mail(store.user(r.param("token")).email, "Confirm your e-mail");
            return true;
        });
        stub.route("DELETE", "logout", (r, a) -> {
            store.user(r.param("token"));
            store.tokens.remove(r.param("token"));
            return true;
        });
        stub.route("POST", "login_token", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            store.redeem(user, r.param("purchase_json"), r.param("purchase_signature"));
            return store.account(user, r.param("token"));
        });
        stub.route("POST", "login", (r, a) -> {
            Store.User user = store.login(r.param("email"), r.param("password"));
            store.redeem(user, r.param("purchase_json"), r.param("purchase_signature"));
            return store.account(user, store.newToken(user));
        });
        stub.route("POST", "login_facebook", (r, a) -> {
            if (r.param("fb_token") == null || r.param("fb_token").isEmpty()) {
                throw new Store.ApiError(400, 10000, "fb_token missing");
            }
            Store.User user = store.facebookUser(r.param("fb_token"));
            store.redeem(user, r.param("purchase_json"), r.param("purchase_signature"));
            return store.account(user, store.newToken(user));
        });
        stub.route("GET", "accounts", (r, a) -> store.account(store.user(r.param("token")), r.param("token")));

        // profiles
        stub.route("GET", "profiles", (r, a) -> store.profile(store.user(r.param("token"))));
        stub.route("PUT", "profiles", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            JsonObject profile = store.profile(user).deepCopy();
            store.applyProfile(profile, r.params);
            user.profile = profile;
            return true;
        });
        stub.route("POST", "profiles", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            JsonObject profile = store.seed.getAsJsonObject("default_profile").deepCopy();
            store.applyProfile(profile, r.params);
            user.profile = profile;
            user.profiled = true;
            return true;
        });

        // billing
        stub.route("GET", "items_for_sale", (r, a) -> {
            store.user(r.param("token"));
            return "android".equals(r.param("device_os")) ? store.seed.get("items_for_sale") : new JsonArray();
        });
        stub.route("POST", "receipts", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            if (!store.redeem(user, r.param("purchase_json"), r.param("purchase_signature"))) {
                throw new Store.ApiError(422, 2000, "purchase not valid");
            }
            JsonObject account = store.account(user, "");
            JsonObject receipt = new JsonObject();
            receipt.add("premium", account.get("premium"));
            receipt.add("ads_free", account.get("ads_free"));
            return receipt;
        });
        stub.route("POST", "promo_user", (r, a) -> {
            store.user(r.param("token"));
            // the stand-in has no promotion codes: premium comes only from a purchase
            throw new Store.ApiError(404, 25000, "unknown promo code");
        });

        // tracking, sharing
        stub.route("POST", "tracking", (r, a) -> {
            Store.User user = store.user(r.param("token"));
            JsonArray events;
            try {
                events = JsonParser.parseString(String.valueOf(r.param("events"))).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new Store.ApiError(400, 10000, "events is not a JSON array");
            }
            for (JsonElement event : events) {
                event.getAsJsonObject().addProperty("user_id", user.id);
                store.tracking.add(event);
            }
            return true;
        });
        stub.route("GET", "products/*/social_card", (r, a) -> {
            store.user(r.param("token"));
            JsonObject product = store.product(a.get(0));
            return product.get("name").getAsString() + " (" + product.get("brand").getAsString() + "): grade "
                    + store.grade(product, product.get("portion").getAsDouble());
        });
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new Store.ApiError(400, 10000, value + " is not a number");
        }
    }

    /** The named form values with the sender's user id. */
    private static JsonObject sent(Store store, ApiStub.Request r, String... names) {
        JsonObject kept = new JsonObject();
        kept.addProperty("user_id", store.user(r.param("token")).id);
        for (String name : names) {
            kept.addProperty(name, r.param(name));
        }
        return kept;
    }

    /** Keeps the photo parts; the product, ingredients and nutrition photos are required. */
    private static boolean upload(Store store, ApiStub.Request r, String target) {
        Store.User user = store.user(r.param("token"));
        for (String part : new String[] {"image_product", "image_ingredients", "image_nutritionals"}) {
            if (!r.parts.containsKey(part)) {
                throw new Store.ApiError(400, 10000, part + " missing");
            }
        }
        return store.uploads.add(new Store.Upload(user.id, target, Map.copyOf(r.parts)));
    }

    /** Every word of the text is in the product's name (any case). */
    private static boolean hasAllWords(JsonObject product, String text) {
        String name = product.get("name").getAsString().toLowerCase();
        for (String word : text.toLowerCase().trim().split("\\s+")) {
            if (word.isEmpty() || !name.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /** The app pads 7 and 12 digits with a leading 0: barcodes are compared without leading zeros. */
    private static JsonObject byBarcode(Store store, String barcode) {
        for (JsonObject product : store.products.values()) {
            if (product.get("barcode").getAsString().replaceFirst("^0+", "").equals(barcode.replaceFirst("^0+", ""))) {
                return product;
            }
        }
        throw new Store.ApiError(404, 19000, "product not found");
    }
}
