// Stand-in for the app's backend (a server that can't be had): an in-memory HTTP server on localhost,
// seeded from stubs/backend/seed.json, doing the work of every call of the app's NetworkAPI.
// SMS and e-mail go to its log; the payment gateway is PaymentGateway; a Facebook access token is taken
// as the Facebook identity; the nearest city comes from the seed's cities.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] PROFILE_TEXTS = {"firstName", "lastName", "mail", "phone", "username"};
    private static final String[] EDITABLE = {"firstName", "lastName", "mail", "username", "phone", "documentNumber",
            "birthDate", "picture", "name", "facebookId", "password"};

    private final HttpServer server;
    private final long now = System.currentTimeMillis();
    private final Random random = new Random();
    private final List<Route> routes = new ArrayList<>();
    private final List<JsonObject> cities = new ArrayList<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final List<JsonObject> notifications = new ArrayList<>();
    private final List<JsonObject> vouchers = new ArrayList<>();
    private final Map<String, JsonObject> clubs = new LinkedHashMap<>();
    private final Map<String, JsonObject> parties = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int sequence = 100;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
    }

    public static Backend start(int port) throws IOException {
        return start(port, Paths.get("stubs/backend/seed.json"));
    }

    public static Backend start(int port, Path seed) throws IOException {
        return new Backend(port, new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    public void stop() {
        server.stop(0);
    }

    private Backend(int port, JsonObject seed) throws IOException {
        load(seed);
        routes();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        log("ouvindo em http://localhost:" + port + "/");
    }

    // ---- seed

    private void load(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("cities")) cities.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("clubs")) {
            JsonObject club = e.getAsJsonObject();
            club.add("location", location(club.remove("lat").getAsDouble(), club.remove("lng").getAsDouble()));
            club.add("image", file(id(club)));
            club.add("backgroundImage", file(id(club) + "-bg"));
            clubs.put(id(club), club);
        }
        for (JsonElement e : seed.getAsJsonArray("parties")) {
            JsonObject party = e.getAsJsonObject();
            String[] time = party.remove("time").getAsString().split(":");
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DAY_OF_MONTH, party.remove("day").getAsInt());
            start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
            start.set(Calendar.MINUTE, Integer.parseInt(time[1]));
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            long startDate = Math.max(start.getTimeInMillis(), now);
            party.addProperty("startDate", startDate);
            party.addProperty("endDate", startDate + party.remove("hours").getAsLong() * 3600000L);
            parties.put(id(party), party);
        }
        for (JsonElement e : seed.getAsJsonArray("banners")) {
            JsonObject banner = e.getAsJsonObject();
            banner.add("bannerImage", file(id(banner)));
            banners.add(banner);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            JsonArray cards = user.has("cards") ? user.remove("cards").getAsJsonArray() : new JsonArray();
            user.add("cards", new JsonArray());
            user.add("devices", new JsonArray());
            users.put(id(user), user);
            for (JsonElement card : cards) addCard(user, card.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("notifications")) {
            JsonObject notification = e.getAsJsonObject();
            long date = now - notification.remove("minutesAgo").getAsLong() * 60000L;
            notification.addProperty("creationDate", date);
            notification.addProperty("updateDate", date);
            notifications.add(notification);
        }
    }

    // ---- routes

    private void routes() {
        route("GET", "customers/([^/]+)", r -> view(found(users.get(r.arg(1)), "customer.not.found"), null));
        route("POST", "auth/login", r -> {
            String password = r.text("password");
            for (JsonObject u : users.values()) {
                if (isLogin(u, r.text("email")) && u.has("password") && password.equals(str(u, "password"))) {
                    return view(u, newToken(u));
                }
            }
            throw new Fail(404, "not found");
        });
        route("POST", "auth/facebook", r -> {
            JsonObject u = byFacebook(r.text("accessToken"));
            if (u == null) throw new Fail(400, "customer.not.found");
            return view(u, newToken(u));
        });
        route("POST", "customers", r -> {
            JsonObject body = r.body;
            if (str(body, "accessToken").isEmpty() && str(body, "password").isEmpty()) throw new Fail(400, "customer.credentials.missing");
            if (!str(body, "accessToken").isEmpty() && byFacebook(str(body, "accessToken")) != null) throw new Fail(409, "customer.already.exists");
            JsonObject u = new JsonObject();
            u.addProperty("id", "u-" + (++sequence));
            if (body.has("accessToken")) u.add("accessToken", body.get("accessToken"));
            u.add("favoriteClubs", new JsonArray());
            u.add("cards", new JsonArray());
            u.add("devices", new JsonArray());
            edit(u, body);
            users.put(id(u), u);
            log("conta criada: " + str(u, "mail") + " (" + id(u) + ")");
            return view(u, newToken(u));
        });
        route("PUT", "customers/me", r -> view(edit(r.user(), r.body), r.token));
        route("POST", "customers/check", r -> {
            String payload = r.text("payload");
            String key = r.text("type");
            if (!key.equals("mail") && !key.equals("username")) throw new Fail(400, "check.type.invalid");
            return map("result", String.valueOf(taken(key, key.equals("mail") ? payload : payload.replace("@", ""), null)));
        });
        route("GET", "auth/sms/(twilio|totalvoice)/(.+)", r -> {
            if (r.arg(2).replaceAll("\\D", "").length() < 10) throw new Fail(400, "phone.invalid");
            String code = String.format("%04d", random.nextInt(10000));
            log("SMS (" + r.arg(1) + ") para " + r.arg(2) + ": seu código é " + code);
            return map("password", code);
        });
        route("POST", "auth/password/reset", r -> {
            for (JsonObject u : users.values()) {
                if (isLogin(u, r.text("mail"))) {
                    String password = UUID.randomUUID().toString().substring(0, 8);
                    u.addProperty("password", password);
                    log("e-mail para " + str(u, "mail") + ": sua nova senha é " + password);
                    return new JsonObject();
                }
            }
            throw new Fail(404, "not found");
        });
        route("POST", "auth/token/refresh", r -> map("token", newToken(users.get(userId(r.text("token"))))));
        route("POST", "customers/me/devices", r -> {
            JsonArray devices = r.user().getAsJsonArray("devices");
            for (int i = devices.size() - 1; i >= 0; i--) {
                if (str(devices.get(i).getAsJsonObject(), "deviceUUID").equals(r.text("deviceUUID"))) devices.remove(i);
            }
            devices.add(r.body);
            return null;
        });
        route("PUT", "customers/me/favorites", r -> {
            JsonArray favorites = r.user().getAsJsonArray("favoriteClubs");
            if (r.body.has("addFavoriteClubs")) {
                for (JsonElement id : r.body.getAsJsonArray("addFavoriteClubs")) {
                    found(clubs.get(id.getAsString()), "club.not.found");
                    if (!favorites.contains(id)) favorites.add(id);
                }
            }
            if (r.body.has("removeFavoriteClubs")) {
                for (JsonElement id : r.body.getAsJsonArray("removeFavoriteClubs")) favorites.remove(id);
            }
            return view(r.user(), null);
        });
        route("GET", "clubs/([^/]+)", r -> {
            r.user();
            return found(clubs.get(r.arg(1)), "club.not.found");
        });
        route("GET", "clubs/([^/]+)/parties", r -> {
            r.user();
            found(clubs.get(r.arg(1)), "club.not.found");
            return events(p -> str(p, "clubId").equals(r.arg(1)) && p.get("endDate").getAsLong() > System.currentTimeMillis());
        });
        route("GET", "parties", r -> {
            long from = r.number("from").longValue();
            long till = r.number("till").longValue();
            return events(p -> p.get("startDate").getAsLong() >= from && p.get("startDate").getAsLong() <= till);
        });
        route("GET", "customers/([^/]+)/parties/([^/]+)", r -> {
            if (!id(r.user()).equals(r.arg(1))) throw new Fail(403, "customer.mismatch");
            return partyDetails(found(parties.get(r.arg(2)), "party.not.found"));
        });
        route("GET", "customers/me/cards", r -> r.user().getAsJsonArray("cards"));
        route("POST", "customers/me/cards", r -> addCard(r.user(), r.body));
        route("PUT", "customers/me/cards/([^/]+)/default", r -> {
            JsonObject card = found(card(r.user(), r.arg(1)), "card.not.found");
            for (JsonElement c : r.user().getAsJsonArray("cards")) c.getAsJsonObject().addProperty("defaultCard", c == card);
            card.addProperty("updateDate", System.currentTimeMillis());
            return card;
        });
        route("DELETE", "customers/me/cards/([^/]+)", r -> {
            JsonArray cards = r.user().getAsJsonArray("cards");
            JsonObject card = found(card(r.user(), r.arg(1)), "card.not.found");
            cards.remove(card);
            if (card.get("defaultCard").getAsBoolean() && cards.size() > 0) cards.get(0).getAsJsonObject().addProperty("defaultCard", true);
            return null;
        });
        route("GET", "customers/me/vouchers", r -> {
            JsonObject user = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject v : vouchers) {
                if (!str(v, "customerId").equals(id(user))) continue;
                JsonObject voucher = copy(v);
                JsonObject party = event(parties.get(str(v, "partyId")));
                voucher.add("party", party);
                voucher.add("customer", view(user, null));
                voucher.addProperty("customerName", str(user, "firstName") + " " + str(user, "lastName"));
                voucher.addProperty("partyName", str(party, "name"));
                voucher.addProperty("clubName", str(party.getAsJsonObject("club"), "name"));
                voucher.add("startDate", party.get("startDate"));
                voucher.add("endDate", party.get("endDate"));
                list.add(voucher);
            }
            return list;
        });
        route("GET", "customers/me/notifications", r -> {
            JsonObject user = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject n : notifications) {
                if (!n.getAsJsonArray("customers").contains(user.get("id"))) continue;
                JsonObject notification = copy(n);
                JsonObject party = event(parties.get(str(n, "partyId")));
                notification.add("party", party);
                notification.add("club", party.get("club"));
                notification.add("clubId", party.get("clubId"));
                notification.add("partyName", party.get("name"));
                notification.add("clubName", party.getAsJsonObject("club").get("name"));
                list.add(notification);
            }
            return list;
        });
        route("GET", "banners", r -> {
            JsonArray list = new JsonArray();
            banners.forEach(list::add);
            return list;
        });
        route("GET", "cities/nearest", r -> {
            double lat = r.number("lat").doubleValue();
            double lng = r.number("long").doubleValue();
            JsonObject nearest = null;
            for (JsonObject city : cities) {
                if (nearest == null || distance(lat, lng, city) < distance(lat, lng, nearest)) nearest = city;
            }
            return map("City", str(nearest, "City"), "State", str(nearest, "State"));
        });
        route("POST", "purchases", this::buy);
        route("GET", "files/([^/]+)", r -> png(r.arg(1)));
        route("GET", "clubs/([^/]+)/image", r -> png(id(found(clubs.get(r.arg(1)), "club.not.found"))));
        route("GET", "parties/([^/]+)/image", r -> png(id(found(parties.get(r.arg(1)), "party.not.found"))));
    }

    private Object buy(Req r) {
        JsonObject user = r.user();
        JsonObject body = r.body;
        if (!str(body, "customerId").equals(id(user))) throw new Fail(403, "customer.mismatch");
        JsonObject party = found(parties.get(str(body, "partyId")), "party.not.found");
        JsonObject club = found(clubs.get(str(party, "clubId")), "club.not.found");
        if (!id(club).equals(str(body, "clubId"))) throw new Fail(400, "club.not.found");
        if (!"ACTIVE".equals(str(club, "status"))) throw new Fail(400, "club.inactive");
        if (party.get("endDate").getAsLong() < System.currentTimeMillis()) throw new Fail(400, "party.closed");
        JsonObject place = body.has("log") ? body.getAsJsonObject("log") : new JsonObject();
        if (!place.has("latitude") || !place.has("longitude")
                || place.get("latitude").getAsDouble() == 0 || place.get("longitude").getAsDouble() == 0) {
            throw new Fail(400, "Por favor, ative sua localização para comprar");
        }
        JsonObject card = null;
        for (JsonElement c : user.getAsJsonArray("cards")) {
            if (c.getAsJsonObject().get("defaultCard").getAsBoolean()) card = c.getAsJsonObject();
        }
        if (card == null) throw new Fail(400, "add.customer.card.error.customer.not.found");
        Map<JsonObject, Integer> taken = new LinkedHashMap<>();
        List<JsonObject> lines = new ArrayList<>();
        double amount = 0;
        for (JsonElement e : body.has("itens") ? body.getAsJsonArray("itens") : new JsonArray()) {
            JsonObject item = e.getAsJsonObject();
            int quantity = item.get("quantity").getAsInt();
            if (quantity <= 0) continue;
            JsonObject product = found(product(party, str(item, "partyProductId")), "product.not.found");
            JsonObject promotion = product.getAsJsonObject("promotion");
            boolean promoted = !str(item, "promotionId").isEmpty();
            if (promoted && (promotion == null || !str(promotion, "id").equals(str(item, "promotionId")))) {
                throw new Fail(400, "promotion.not.found");
            }
            taken.merge(product, quantity, Integer::sum);
            if (taken.get(product) > product.get("stock").getAsInt()) throw new Fail(409, "stock.unavailable");
            JsonObject line = productView(product, promoted);
            amount += line.getAsJsonObject("price").get("totalValue").getAsDouble() * quantity;
            for (int i = 0; i < quantity; i++) lines.add(line);
        }
        if (lines.isEmpty()) throw new Fail(400, "cart.empty");
        if (!PaymentGateway.charge(card, amount)) throw new Fail(402, "payment.messages.error");
        taken.forEach((product, quantity) -> product.addProperty("stock", product.get("stock").getAsInt() - quantity));
        String invoice = "inv-" + (++sequence);
        for (JsonObject line : lines) {
            JsonObject voucher = new JsonObject();
            voucher.addProperty("id", UUID.randomUUID().toString());
            voucher.addProperty("type", line.has("promotionId") ? "PROMOTION" : "NORMAL");
            voucher.addProperty("status", "ACTIVE");
            voucher.addProperty("invoiceId", invoice);
            voucher.addProperty("customerId", id(user));
            voucher.addProperty("partyId", id(party));
            voucher.add("partyProductId", line.get("id"));
            voucher.add("product", line);
            voucher.add("price", line.get("price"));
            voucher.addProperty("creationDate", System.currentTimeMillis());
            voucher.addProperty("updateDate", System.currentTimeMillis());
            vouchers.add(voucher);
        }
        log(String.format("compra %s: %s, %d voucher(s), R$ %.2f", invoice, str(user, "mail"), lines.size(), amount));
        return null;
    }

    // ---- views

    private JsonObject view(JsonObject user, String token) {
        JsonObject view = copy(user);
        for (String hidden : new String[]{"password", "accessToken", "cards", "devices"}) view.remove(hidden);
        for (String text : PROFILE_TEXTS) if (!view.has(text)) view.addProperty(text, "");
        if (token != null) view.addProperty("token", token);
        return view;
    }

    private JsonArray events(java.util.function.Predicate<JsonObject> filter) {
        JsonArray list = new JsonArray();
        parties.values().stream().filter(filter)
                .sorted((a, b) -> Long.compare(a.get("startDate").getAsLong(), b.get("startDate").getAsLong()))
                .map(this::event).forEach(list::add);
        return list;
    }

    private JsonObject event(JsonObject party) {
        JsonObject event = copy(party);
        event.remove("products");
        JsonObject club = clubs.get(str(party, "clubId"));
        event.addProperty("status", "ACTIVE");
        event.add("club", club);
        event.add("location", club.get("location"));
        event.add("address", club.get("address"));
        event.add("backgroundImage", file(id(party)));
        return event;
    }

    private JsonObject partyDetails(JsonObject party) {
        JsonObject details = new JsonObject();
        JsonObject grouped = new JsonObject();
        JsonArray promotions = new JsonArray();
        int tickets = 0;
        int drinks = 0;
        boolean hasDrinks = false;
        for (JsonElement e : party.getAsJsonArray("products")) {
            JsonObject product = e.getAsJsonObject();
            String group = product.has("category") ? str(product, "category") : "_empty";
            if (!grouped.has(group)) grouped.add(group, new JsonArray());
            grouped.getAsJsonArray(group).add(productView(product, false));
            if (product.has("featured")) {
                if (!grouped.has("_featured")) grouped.add("_featured", new JsonArray());
                grouped.getAsJsonArray("_featured").add(productView(product, false));
            }
            if (product.has("promotion")) promotions.add(productView(product, true));
            if (group.equals("_empty")) {
                tickets += product.get("stock").getAsInt();
            } else {
                hasDrinks = true;
                drinks += product.get("stock").getAsInt();
            }
        }
        details.add("club", clubs.get(str(party, "clubId")));
        details.add("party", event(party));
        details.add("groupedProducts", grouped);
        details.add("promotions", promotions);
        details.addProperty("drinkStatus", !hasDrinks ? "N_A" : drinks == 0 ? "ZERO" : "AVAILABLE");
        details.addProperty("ticketStatus", tickets == 0 ? "ZERO" : "AVAILABLE");
        return details;
    }

    private JsonObject productView(JsonObject product, boolean promoted) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "productId", "name", "description", "category", "type"}) {
            if (product.has(key)) view.add(key, product.get(key));
        }
        double full = product.get("price").getAsDouble();
        double value = promoted ? product.getAsJsonObject("promotion").get("price").getAsDouble() : full;
        double fee = product.has("fee") ? product.get("fee").getAsDouble() : 0;
        JsonObject price = new JsonObject();
        price.addProperty("currency", "BRL");
        price.addProperty("value", value);
        price.addProperty("fee", fee);
        price.addProperty("totalValue", value + fee);
        if (promoted) {
            price.addProperty("valueBeforePromotion", full);
            view.add("promotionId", product.getAsJsonObject("promotion").get("id"));
        }
        view.add("price", price);
        view.add("image", file(str(product, "productId")));
        view.add("quantityAvailable", product.get("stock"));
        return view;
    }

    // ---- accounts and cards

    private JsonObject edit(JsonObject user, JsonObject body) {
        JsonObject changes = new JsonObject();
        for (String key : EDITABLE) {
            if (!body.has(key) || body.get(key).isJsonNull()) continue;
            JsonElement value = key.equals("username") ? new JsonPrimitive(body.get(key).getAsString().replace("@", "")) : body.get(key);
            if ((key.equals("mail") || key.equals("username")) && taken(key, value.getAsString(), user)) throw new Fail(409, "customer.already.exists");
            if (key.equals("password") && value.getAsString().length() < 8) throw new Fail(400, "password.invalid");
            changes.add(key, value);
        }
        if (str(changes, "mail").isEmpty() && (changes.has("mail") || str(user, "mail").isEmpty())) throw new Fail(400, "mail.required");
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) user.add(change.getKey(), change.getValue());
        return user;
    }

    private boolean taken(String key, String value, JsonObject except) {
        for (JsonObject u : users.values()) if (u != except && !value.isEmpty() && value.equalsIgnoreCase(str(u, key))) return true;
        return false;
    }

    private static boolean isLogin(JsonObject user, String login) {
        return login.equalsIgnoreCase(str(user, "mail")) || login.replaceFirst("^@", "").equalsIgnoreCase(str(user, "username"));
    }

    private JsonObject byFacebook(String accessToken) {
        for (JsonObject u : users.values()) {
            if (!accessToken.isEmpty() && (accessToken.equals(str(u, "accessToken")) || accessToken.equals(str(u, "facebookId")))) return u;
        }
        return null;
    }

    private String newToken(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, id(user));
        return token;
    }

    private String userId(String token) {
        if (token == null || !tokens.containsKey(token)) throw new Fail(401, "unauthorized");
        return tokens.get(token);
    }

    private JsonObject addCard(JsonObject user, JsonObject body) {
        String number = str(body, "card_number").replaceAll("\\D", "");
        String brand = brand(number);
        if (number.length() < 13 || number.length() > 19 || !luhn(number)) throw new Fail(400, "card.number.invalid");
        if (brand == null) throw new Fail(400, "card.brand.unsupported");
        String expiration = str(body, "card_expiration_date").replaceAll("\\D", "");
        if (expiration.length() != 4 && expiration.length() != 6) throw new Fail(400, "card.expiration.invalid");
        int month = Integer.parseInt(expiration.substring(0, 2));
        int year = Integer.parseInt(expiration.substring(2));
        Calendar today = Calendar.getInstance();
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || year * 12 + month < today.get(Calendar.YEAR) * 12 + today.get(Calendar.MONTH) + 1) {
            throw new Fail(400, "card.expired");
        }
        if (!str(body, "card_cvv").matches("\\d{3,4}")) throw new Fail(400, "card.cvv.invalid");
        JsonArray cards = user.getAsJsonArray("cards");
        JsonObject card = new JsonObject();
        card.addProperty("id", "card-" + (++sequence));
        card.addProperty("brand", brand);
        card.addProperty("last4", number.substring(number.length() - 4));
        card.addProperty("holdername", str(body, "holdername"));
        card.addProperty("card_expiration_date", str(body, "card_expiration_date"));
        card.addProperty("customerId", id(user));
        card.addProperty("cardToken", "tok_" + UUID.randomUUID());
        card.addProperty("gatewayType", "STAND_IN");
        card.addProperty("creationDate", System.currentTimeMillis());
        card.addProperty("updateDate", System.currentTimeMillis());
        card.addProperty("defaultCard", cards.size() == 0);
        cards.add(card);
        return card;
    }

    private static String brand(String number) {
        String[][] prefixes = {
                {"ELO", "^(401178|401179|431274|438935|451416|457393|45763[12]|504175|5066|509|627780|636297|636368|650|6516|6550)"},
                {"HIPERCARD", "^(606282|3841)"}, {"AMEX", "^3[47]"}, {"DISCOVER", "^(6011|64[4-9]|65)"}, {"JCB", "^35"},
                {"AURA", "^50"}, {"MASTERCARD", "^(5[1-5]|2[2-7])"}, {"VISA", "^4"}};
        for (String[] prefix : prefixes) if (Pattern.compile(prefix[1]).matcher(number).find()) return prefix[0];
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (digit * 2 > 9 ? digit * 2 - 9 : digit * 2) : digit;
        }
        return sum % 10 == 0;
    }

    private JsonObject card(JsonObject user, String cardId) {
        for (JsonElement c : user.getAsJsonArray("cards")) if (str(c.getAsJsonObject(), "id").equals(cardId)) return c.getAsJsonObject();
        return null;
    }

    private JsonObject product(JsonObject party, String id) {
        for (JsonElement p : party.getAsJsonArray("products")) if (str(p.getAsJsonObject(), "id").equals(id)) return p.getAsJsonObject();
        return null;
    }

    // ---- helpers

    private static JsonObject copy(JsonObject o) {
        return GSON.fromJson(o, JsonObject.class);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String id(JsonObject o) {
        return str(o, "id");
    }

    private static <T> T found(T value, String reason) {
        if (value == null) throw new Fail(404, reason);
        return value;
    }

    private static JsonObject map(String... pairs) {
        JsonObject map = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) map.addProperty(pairs[i], pairs[i + 1]);
        return map;
    }

    private static JsonObject file(String fileId) {
        JsonObject image = map("fileId", fileId, "mimeType", "image/png");
        image.addProperty("creationDate", 0);
        return image;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject location = map("type", "Point");
        JsonArray coordinates = new JsonArray();
        coordinates.add(lng);
        coordinates.add(lat);
        location.add("coordinates", coordinates);
        location.addProperty("latitude", lat);
        location.addProperty("longitude", lng);
        return location;
    }

    private static double distance(double lat, double lng, JsonObject city) {
        double dLat = Math.toRadians(city.get("lat").getAsDouble() - lat);
        double dLng = Math.toRadians(city.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    private static byte[] png(String id) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void log(String message) {
        System.out.println("[backend] " + message);
    }

    // ---- HTTP plumbing

    private interface Handler {
        Object handle(Req r) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile("/" + path);
            this.handler = handler;
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private class Req {
        final Matcher matcher;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        final String token;

        Req(HttpExchange exchange, Matcher matcher) throws IOException {
            this.matcher = matcher;
            this.token = exchange.getRequestHeaders().getFirst("X-Token");
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            JsonElement json = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            this.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        String arg(int group) {
            return matcher.group(group);
        }

        String text(String key) {
            return str(body, key);
        }

        Double number(String key) {
            try {
                return Double.valueOf(query.get(key));
            } catch (NullPointerException | NumberFormatException e) {
                throw new Fail(400, key + ".invalid");
            }
        }

        JsonObject user() {
            return users.get(userId(token));
        }
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            for (Route route : routes) {
                Matcher matcher = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Object result = route.handler.handle(new Req(exchange, matcher));
                    if (result instanceof byte[]) {
                        send(exchange, 200, "image/png", (byte[]) result);
                    } else if (result == null) {
                        send(exchange, 204, null, null);
                    } else {
                        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8));
                    }
                    return;
                }
            }
            throw new Fail(404, "route.not.found");
        } catch (Fail fail) {
            log(exchange.getRequestMethod() + " " + path + " -> " + fail.code + " " + fail.getMessage());
            send(exchange, fail.code, "application/json; charset=utf-8", GSON.toJson(map("reason", fail.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            log(exchange.getRequestMethod() + " " + path + " -> 500 " + e);
            send(exchange, 500, "application/json; charset=utf-8", GSON.toJson(map("reason", "internal.error")).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
