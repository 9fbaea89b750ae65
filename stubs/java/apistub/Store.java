// Part of the API stand-in (ApiStub): the catalogue of stubs/data/seed.json and the accounts,
// sessions and everything the app sends, all in memory. Grades, features, nutritionals and
// alternatives are seed data; nothing here computes a value the app does not define.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

final class Store {

    /** An error reply: a non-2xx HTTP status and the code the app reads. */
    static final class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class User {
        int id;
        String email;
        byte[] salt;
        byte[] hash;
        String fbToken;
        boolean emailConfirmed;
        boolean socialAccount;
        boolean profiled;
        boolean newbieFreeTrial = true;
        String dbCountry;
        String unitSystem = "metric";
        String registrationDate = now();
        long premiumUntil;
        JsonObject profile;
        final Set<Integer> likes = new HashSet<>();
        final Map<Integer, String> bookmarks = new LinkedHashMap<>();
        final Map<Integer, String> newsBookmarks = new LinkedHashMap<>();
    }

    record Upload(int userId, String target, Map<String, byte[]> parts) {
    }

    static final ApiError SESSION_ENDED = new ApiError(403, 20000, "invalid or expired token");
    private static final String[] ALLERGENS = {"eggs", "peanuts", "milk", "soy", "nuts", "sesame",
            "lupine", "celery", "mustard", "legumes", "fish", "shellfish"};
    private static final String[][] ADDITIVES = {{"dyes", "dye_free"}, {"preservatives", "preservative_free"},
            {"sweeteners", "sweetener_free"}, {"enhancers", "flavor_enhancer_free"}};
    private static final String[] SEED_ONLY = {"barcode", "category_id", "grades", "nutrition", "label",
            "features", "alternatives", "dye_free", "preservative_free", "sweetener_free", "flavor_enhancer_free"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject seed;
    final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    final Map<Integer, JsonObject> news = new LinkedHashMap<>();
    /** category id -> name, and top-level id -> its sub-category ids */
    final Map<Integer, String> categoryNames = new HashMap<>();
    final Map<Integer, List<Integer>> subCategories = new HashMap<>();

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> tokens = new HashMap<>();
    /** purchase token -> the user it was redeemed for */
    final Map<String, Integer> redeemed = new HashMap<>();
    // what the app sends, kept as sent
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonElement> tracking = new ArrayList<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final List<Upload> uploads = new ArrayList<>();

    Store(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (JsonElement p : seed.getAsJsonArray("products")) {
            products.put(p.getAsJsonObject().get("id").getAsInt(), p.getAsJsonObject());
        }
        for (JsonElement n : seed.getAsJsonArray("news")) {
            news.put(n.getAsJsonObject().get("id").getAsInt(), n.getAsJsonObject());
        }
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            List<Integer> subIds = new ArrayList<>();
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("sub_categories")) {
                subIds.add(sub.getAsJsonObject().get("id").getAsInt());
                categoryNames.put(sub.getAsJsonObject().get("id").getAsInt(), sub.getAsJsonObject().get("name").getAsString());
            }
            subCategories.put(c.getAsJsonObject().get("id").getAsInt(), subIds);
            categoryNames.put(c.getAsJsonObject().get("id").getAsInt(), c.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            JsonObject account = a.getAsJsonObject();
            User user = signUp(account.get("email").getAsString(), account.get("password").getAsString(), "");
            user.emailConfirmed = account.get("email_confirmed").getAsBoolean();
            user.profiled = account.get("profiled").getAsBoolean();
            user.dbCountry = account.get("db_country").getAsString();
            user.unitSystem = account.get("unit_system").getAsString();
            user.profile = seed.getAsJsonObject("default_profile").deepCopy();
            account.getAsJsonObject("profile").entrySet().forEach(e -> user.profile.add(e.getKey(), e.getValue()));
            tokens.put(account.get("token").getAsString(), user);
        }
    }

    static String now() {
        return LocalDateTime.now().format(DATE);
    }

    static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    // accounts and sessions

    User signUp(String email, String password, String lang) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError(400, 10000, "invalid email");
        }
        checkEmailFree(email);
        User user = new User();
        user.id = users.size() + 1;
        user.email = email;
        user.dbCountry = "it".equals(lang) ? "it" : "uk";
        setPassword(user, password);
        users.put(user.id, user);
        return user;
    }

    void checkEmailFree(String email) {
        for (User other : users.values()) {
            if (email.equalsIgnoreCase(other.email)) {
                throw new ApiError(409, 12000, "email already registered");
            }
        }
    }

    void setPassword(User user, String password) {
        if (password == null || password.length() < 8) {
            throw new ApiError(400, 10000, "password too short");
        }
        user.salt = new byte[16];
        RANDOM.nextBytes(user.salt);
        user.hash = hash(password, user.salt);
    }

    private static byte[] hash(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    User login(String email, String password) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(String.valueOf(email)) && password != null
                    && MessageDigest.isEqual(user.hash, hash(password, user.salt))) {
                return user;
            }
        }
        throw new ApiError(403, 21000, "wrong email or password");
    }

    /** Facebook cannot be asked here: the token itself stands for the Facebook identity. */
    User facebookUser(String fbToken) {
        for (User user : users.values()) {
            if (fbToken.equals(user.fbToken)) {
                return user;
            }
        }
        User user = signUp("fb-" + randomHex().substring(0, 12) + "@facebook.invalid", randomHex(), "");
        user.fbToken = fbToken;
        user.socialAccount = true;
        user.emailConfirmed = true;
        return user;
    }

    String newToken(User user) {
        String token = randomHex();
        tokens.put(token, user);
        return token;
    }

    /** The user of a token; an unknown token ends the session (code 20000). */
    User user(String token) {
        User user = token == null ? null : tokens.get(token);
        if (user == null) {
            throw SESSION_ENDED;
        }
        return user;
    }

    JsonObject account(User user, String token) {
        boolean premium = user.premiumUntil > System.currentTimeMillis();
        JsonObject a = new JsonObject();
        a.addProperty("user_id", user.id);
        a.addProperty("token", token);
        a.addProperty("premium", premium);
        a.addProperty("ads_free", premium);
        a.addProperty("ad_type", 0);
        a.addProperty("premium_expiration_date", user.premiumUntil == 0 ? ""
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(user.premiumUntil), ZoneId.systemDefault()).format(DATE));
        a.addProperty("email", user.email);
        a.addProperty("registration_date", user.registrationDate);
        a.addProperty("email_confirmed", user.emailConfirmed);
        a.addProperty("social_account", user.socialAccount);
        a.addProperty("profiled", user.profiled);
        a.addProperty("db_country", user.dbCountry);
        a.addProperty("unit_system", user.unitSystem);
        a.addProperty("newbie_free_trial", user.newbieFreeTrial);
        return a;
    }

    /** The mail the real service would send: its address and subject are kept in the outbox. */
    void mail(String to, String subject) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("subject", subject);
        outbox.add(mail);
    }

    // purchases

    /**
     * Stands in for the check against the store, which this stand-in cannot reach: it takes a
     * Play purchase (original JSON and signature) as valid when the signature is not empty, the
     * product is an item for sale, purchaseState (if sent) is 0 = purchased and its purchase
     * token was not redeemed for another account. Only then is the user premium, until
     * purchaseTime plus the item's months. Nothing else makes a user premium.
     */
    boolean redeem(User user, String purchaseJson, String signature) {
        if (purchaseJson == null || signature == null || signature.isEmpty()) {
            return false;
        }
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(purchaseJson).getAsJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
        JsonObject item = null;
        for (JsonElement i : seed.getAsJsonArray("items_for_sale")) {
            if (purchase.has("productId") && i.getAsJsonObject().get("id").equals(purchase.get("productId"))) {
                item = i.getAsJsonObject();
            }
        }
        if (item == null || (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() != 0)) {
            return false;
        }
        String purchaseToken = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : purchaseJson;
        if (redeemed.getOrDefault(purchaseToken, user.id) != user.id) {
            return false;
        }
        redeemed.put(purchaseToken, user.id);
        LocalDateTime bought = purchase.has("purchaseTime") ? LocalDateTime.ofInstant(
                Instant.ofEpochMilli(purchase.get("purchaseTime").getAsLong()), ZoneId.systemDefault()) : LocalDateTime.now();
        long until = bought.plusMonths(item.get("months").getAsInt()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        user.premiumUntil = Math.max(user.premiumUntil, until);
        user.newbieFreeTrial = false;
        return true;
    }

    // profiles

    JsonObject profile(User user) {
        return user.profile != null ? user.profile : seed.getAsJsonObject("default_profile").deepCopy();
    }

    /**
     * Sets the profile fields sent in a form: "nutritionals_custom[x]" and "additives_exclusions[x]"
     * go into the nested objects; booleans come as 1/0 or true/false, numbers as text. Keys that
     * are no profile field (the token) are skipped.
     */
    void applyProfile(JsonObject profile, Map<String, List<String>> form) {
        form.forEach((key, values) -> {
            JsonObject target = profile;
            String name = key;
            int bracket = key.indexOf('[');
            if (bracket > 0 && key.endsWith("]")) {
                String group = key.substring(0, bracket).equals("additives_exclusions") ? "additives_exclusion" : key.substring(0, bracket);
                target = profile.getAsJsonObject(group);
                name = key.substring(bracket + 1, key.length() - 1);
            }
            JsonElement old = target == null ? null : target.get(name);
            if (old == null || !old.isJsonPrimitive()) {
                return;
            }
            String value = values.get(0);
            if (old.getAsJsonPrimitive().isBoolean()) {
                target.addProperty(name, value.equals("1") || value.equalsIgnoreCase("true"));
            } else if (old.getAsJsonPrimitive().isNumber()) {
                try {
                    target.add(name, new JsonPrimitive(value.contains(".") ? (Number) Double.parseDouble(value) : (Number) Long.parseLong(value)));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, 10000, key + " is not a number");
                }
            } else {
                target.addProperty(name, value);
            }
        });
    }

    // catalogue

    JsonObject product(String id) {
        JsonObject product = id.matches("\\d{1,9}") ? products.get(Integer.parseInt(id)) : null;
        if (product == null) {
            throw new ApiError(404, 19000, "product not found");
        }
        return product;
    }

    /** The seed's grade for a portion: that of the first listed portion at or above it, else the last. */
    double grade(JsonObject product, double portion) {
        double grade = -1;
        if (product.has("grades")) {
            for (Map.Entry<String, JsonElement> e : product.getAsJsonObject("grades").entrySet()) {
                grade = e.getValue().getAsDouble();
                if (portion <= Double.parseDouble(e.getKey())) {
                    break;
                }
            }
        }
        return grade;
    }

    /** A product as this user sees it: likes, bookmark, category grades and alerts for the profile. */
    JsonObject productView(JsonObject product, User user, String host) {
        int id = product.get("id").getAsInt();
        JsonObject view = withHost(product, host);
        for (String key : SEED_ONLY) {
            view.remove(key);
        }
        view.addProperty("grade", grade(product, product.get("portion").getAsDouble()));
        int likes = product.get("likes").getAsInt();
        for (User other : users.values()) {
            likes += other.likes.contains(id) ? 1 : 0;
        }
        view.addProperty("likes", likes);
        view.addProperty("liked", user.likes.contains(id));
        view.addProperty("bookmarked", user.bookmarks.containsKey(id));
        int categoryId = product.get("category_id").getAsInt();
        view.addProperty("category_name", categoryNames.get(categoryId));
        double min = Double.MAX_VALUE;
        double max = -1;
        for (JsonObject other : products.values()) {
            double grade = grade(other, other.get("portion").getAsDouble());
            if (other.get("category_id").getAsInt() == categoryId && grade >= 0) {
                min = Math.min(min, grade);
                max = Math.max(max, grade);
            }
        }
        view.addProperty("category_min_grade", max < 0 ? view.get("grade").getAsDouble() : min);
        view.addProperty("category_max_grade", max < 0 ? view.get("grade").getAsDouble() : max);
        JsonObject alerts = alerts(product, profile(user));
        view.add("compatibility_alerts", alerts);
        view.addProperty("compatibility", alerts.entrySet().stream().noneMatch(e -> e.getValue().getAsInt() == 0));
        return view;
    }

    /** The product's flags (0 no, -1 doubt) for the concerns of the profile; a missing flag is 1. */
    private static JsonObject alerts(JsonObject product, JsonObject profile) {
        List<String> flags = new ArrayList<>();
        if (profile.get("gluten_intolerant").getAsBoolean()) {
            flags.add("gluten_compatible");
        }
        if (profile.get("lactose_intolerant").getAsBoolean()) {
            flags.add("lactose_compatible");
        }
        if (profile.get("palm_oil_free").getAsBoolean()) {
            flags.add("palm_oil_free");
        }
        if (profile.get("veg").getAsInt() >= 1) {
            flags.add("vegetarian");
        }
        if (profile.get("veg").getAsInt() == 2) {
            flags.add("vegan");
        }
        for (String[] additive : ADDITIVES) {
            if (profile.getAsJsonObject("additives_exclusion").get(additive[0]).getAsBoolean()) {
                flags.add(additive[1]);
            }
        }
        for (String allergen : ALLERGENS) {
            if (profile.get(allergen + "_allergy").getAsBoolean()) {
                flags.add(allergen + "_free");
            }
        }
        JsonObject alerts = new JsonObject();
        for (String flag : flags) {
            int value = product.has(flag) ? product.get(flag).getAsInt() : 1;
            if (value == 0 || value == -1) {
                alerts.addProperty(flag, value);
            }
        }
        return alerts;
    }

    /** The nutrition rows per 100 g, named in Italian for an Italian account, else in English. */
    JsonArray nutritionals(JsonObject product, User user) {
        JsonArray rows = new JsonArray();
        JsonObject nutrition = product.getAsJsonObject("nutrition");
        JsonArray nutrients = seed.getAsJsonArray("nutrients");
        for (int i = 0; nutrition != null && i < nutrients.size(); i++) {
            JsonObject nutrient = nutrients.get(i).getAsJsonObject();
            if (nutrition.has(nutrient.get("key").getAsString())) {
                JsonObject row = new JsonObject();
                row.addProperty("id", i + 1);
                row.add("name", nutrient.get("it".equals(user.dbCountry) ? "it" : "en"));
                row.add("quantity", nutrition.get(nutrient.get("key").getAsString()));
                row.add("unit", nutrient.get("unit"));
                rows.add(row);
            }
        }
        return rows;
    }

    JsonObject newsItem(String id) {
        JsonObject item = id.matches("\\d{1,9}") ? news.get(Integer.parseInt(id)) : null;
        if (item == null) {
            throw new ApiError(404, 17000, "news not found");
        }
        return item;
    }

    JsonObject newsView(JsonObject item, User user, String host) {
        JsonObject view = withHost(item, host);
        view.addProperty("bookmarked", user.newsBookmarks.containsKey(item.get("id").getAsInt()));
        return view;
    }

    /** A copy whose /static/ paths are full URLs on this host. */
    private static JsonObject withHost(JsonObject seedObject, String host) {
        JsonObject copy = seedObject.deepCopy();
        for (Map.Entry<String, JsonElement> e : seedObject.entrySet()) {
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/static/")) {
                copy.addProperty(e.getKey(), "http://" + host + e.getValue().getAsString());
            }
        }
        return copy;
    }
}
