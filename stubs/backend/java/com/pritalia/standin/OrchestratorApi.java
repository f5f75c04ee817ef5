/*
 * Stand-in for the loyalty programme's back end (the "orchestrator", /ws/v2/...), which no registry
 * serves. Customers (digital accounts and physical cards) are seeded from orchestrator.json and then
 * kept in memory with the sessions it opens (authorization -> customer) and the events each customer
 * follows. Every answer is the envelope {status, response, error{message, details}, info} sent with
 * HTTP 200; the envelope's status carries the outcome the app branches on. The sign-in service's
 * account calls (signIn) work on the same customers, so both services hold one password.
 */
package com.pritalia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import static com.pritalia.standin.MallBackend.array;
import static com.pritalia.standin.MallBackend.str;

final class OrchestratorApi {

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    /** Fields a caller may not set: the server assigns them. */
    private static final Set<String> ASSIGNED = new HashSet<>(Arrays.asList(
            "id", "customerId", "barCode", "coniqBarcode", "gigyaId", "hasDigitalCard", "password", "centerID"));
    /** The date the app sends when no birth date was entered. */
    private static final String NO_DATE = "1900-01-01";

    private final MallBackend mBackend;
    private final SecureRandom mRandom = new SecureRandom();
    private List<JsonObject> mCustomers;
    private JsonArray mCompanies;
    private final Map<String, Session> mSessions = new HashMap<>();
    /** Sign-in service ids of social sign-ups not finished yet: the only ones a cancel may delete. */
    private final Set<String> mPendingSignUps = new HashSet<>();
    private final Map<String, Set<String>> mFollowedEvents = new HashMap<>();
    /** The profile each customer last gave the sign-in service, by customer id. */
    private final Map<String, JsonObject> mSignInProfiles = new HashMap<>();
    private int mNextId = 3001;

    private static final class Session {
        final String mCustomerId;
        final String mGtoken;

        Session(String customerId, String gtoken) {
            mCustomerId = customerId;
            mGtoken = gtoken;
        }
    }

    OrchestratorApi(MallBackend backend) {
        mBackend = backend;
    }

    /** path: the segments after /ws/v2. */
    synchronized void handle(MallBackend.Request request, List<String> path) throws IOException {
        if (mCustomers == null) {
            load();
        }
        JsonObject body = "POST".equals(request.mMethod) || "PATCH".equals(request.mMethod) ? readBody(request) : new JsonObject();
        String method = request.mMethod;
        String first = path.isEmpty() ? "" : path.get(0);
        JsonObject answer;
        if (first.equals("customer") && path.size() >= 2) {
            answer = customer(request, method, path.subList(1, path.size()), body);
        } else if (first.equals("card") && path.size() == 3 && path.get(1).equals("details") && method.equals("POST")) {
            answer = cardDetails(path.get(2), body);
        } else if (first.equals("card") && path.size() == 3 && path.get(2).equals("check") && method.equals("GET")) {
            answer = cardCheck(path.get(1));
        } else if (first.equals("profiles") && path.size() == 2 && method.equals("GET")) {
            answer = ownCustomer(request, path.get(1), method, body);
        } else if (first.equals("prescriptors") && path.size() == 2 && method.equals("GET")) {
            answer = prescriptors(path.get(1));
        } else if (path.size() == 2 && path.get(1).equals("companies") && method.equals("GET")) {
            answer = companies(first);
        } else {
            answer = error(404, "Unknown call", null);
        }
        JsonObject log = new JsonObject();
        log.addProperty("method", method);
        log.addProperty("path", "/" + String.join("/", path));
        log.add("status", answer.get("status"));
        mBackend.record("orchestrator", log);
        request.sendJson(answer);
    }

    private JsonObject customer(MallBackend.Request request, String method, List<String> path, JsonObject body) {
        String second = path.get(0);
        if (method.equals("POST") && path.size() == 1 && second.equals("login")) {
            return emailLogin(body);
        } else if (method.equals("POST") && path.size() == 1 && second.equals("register")) {
            return register(body, null, "email");
        } else if (method.equals("POST") && path.size() == 2 && path.get(1).equals("login")
                && (second.equals("socialConnect") || second.equals("automatic"))) {
            return hasSignInSession(request) ? socialLogin(body) : error(401, "No sign-in service session", null);
        } else if (method.equals("POST") && path.size() == 2 && second.equals("socialConnect") && path.get(1).equals("register")) {
            return hasSignInSession(request) ? socialRegister(body) : error(401, "No sign-in service session", null);
        } else if (method.equals("POST") && path.size() == 2 && second.equals("cardRecognition") && path.get(1).equals("register")) {
            return cardRegister(body);
        } else if (method.equals("GET") && path.size() == 3 && path.get(1).equals("checkEmail")) {
            return checkEmail(second, path.get(2), request.param("customerId", ""));
        } else if (method.equals("DELETE") && path.size() == 3 && path.get(1).equals("delete")) {
            return deleteSignUp(path.get(2));
        } else if (path.size() == 2 && path.get(1).equals("geolocatedEvent")) {
            return followedEvents(request, second, method, body);
        } else if (path.size() == 1) {
            return ownCustomer(request, second, method, body);
        }
        return error(404, "Unknown call", null);
    }

    // region Sign-in and sign-up

    private JsonObject emailLogin(JsonObject body) {
        JsonObject customer = digitalByEmail(str(body, "email"), centre(body));
        if (customer == null) {
            return error(403042, "Invalid LoginID", null);
        }
        if (str(customer, "password") == null) {
            // The account signs in through a social network, not with a password
            return error(409, "Account created with another sign-in", origin(customer));
        }
        if (!str(customer, "password").equals(str(body, "password"))) {
            return error(403042, "Invalid LoginID", null);
        }
        copyPushId(body, customer);
        return signedIn(customer);
    }

    private JsonObject socialLogin(JsonObject body) {
        String gigyaId = str(body, "gigyaId");
        String provider = str(body, "origin");
        JsonObject customer = find("gigyaId", gigyaId);
        if (customer == null) {
            JsonObject sameEmail = digitalByEmail(str(body, "email"), centre(body));
            if (sameEmail != null && provider != null && provider.equals(str(sameEmail, "origin"))) {
                sameEmail.addProperty("gigyaId", gigyaId);
                customer = sameEmail;
            } else if (sameEmail != null) {
                return error(409, "Email already used", origin(sameEmail));
            }
        }
        if (customer != null) {
            copyPushId(body, customer);
            return signedIn(customer);
        }
        // Not a customer yet: the form starts from what is known (the card holder's details when
        // the email is a physical card's)
        JsonObject card = byEmail(str(body, "email"), centre(body));
        JsonObject partial = card != null ? served(card) : new JsonObject();
        partial.addProperty("email", str(body, "email"));
        partial.addProperty("gigyaId", gigyaId);
        partial.addProperty("origin", provider);
        partial.addProperty("centerID", centre(body));
        mPendingSignUps.add(gigyaId);
        JsonObject response = new JsonObject();
        response.add("customer", partial);
        return ok(202, response);
    }

    private JsonObject socialRegister(JsonObject body) {
        if (isEmpty(str(body, "gigyaId"))) {
            return error(400, "gigyaId is required", null);
        }
        mPendingSignUps.remove(str(body, "gigyaId"));
        return register(body, null, str(body, "origin"));
    }

    private JsonObject cardRegister(JsonObject body) {
        JsonObject card = find("id", str(body, "customerId"));
        if (card == null || isDigital(card)) {
            return error(404, "No card to attach an account to", null);
        }
        return register(body, card, "email");
    }

    /** Creates the digital account, on the given card holder's record when there is one. */
    private JsonObject register(JsonObject body, JsonObject cardHolder, String origin) {
        boolean social = !"email".equals(origin);
        String email = str(body, "email");
        if (email == null || !EMAIL.matcher(email).matches() || isEmpty(str(body, "firstName"))
                || isEmpty(str(body, "lastName")) || isEmpty(str(body, "birthDate")) || isEmpty(str(body, "cityCode"))) {
            return error(400, "Missing or invalid customer fields", null);
        }
        String password = str(body, "password");
        if (!social && (password == null || password.length() < 6 || password.length() > 20)) {
            return error(400, "Invalid password", null);
        }
        JsonObject owner = byEmail(email, centre(body));
        if (owner != null && owner != cardHolder && (isDigital(owner) || body.get("id") == null
                || !str(owner, "id").equals(str(body, "id")))) {
            return error(409, "Email already used", origin(owner));
        }
        JsonObject customer = cardHolder != null ? cardHolder : owner;
        if (customer == null) {
            customer = new JsonObject();
            int id = mNextId++;
            customer.addProperty("id", id);
            customer.addProperty("customerId", String.valueOf(id));
            customer.addProperty("barCode", ean13("29" + String.format(Locale.ROOT, "%010d", id)));
            mCustomers.add(customer);
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            if (!ASSIGNED.contains(field.getKey())) {
                customer.add(field.getKey(), field.getValue());
            }
        }
        customer.addProperty("centerID", centre(body));
        customer.addProperty("origin", origin);
        customer.addProperty("hasDigitalCard", true);
        customer.addProperty("gigyaId", social ? str(body, "gigyaId") : "uid-" + token(8));
        if (!social) {
            customer.addProperty("password", password);
        }
        return signedIn(customer);
    }

    /** 204 when the email is free, or only used by the customer asking. */
    private JsonObject checkEmail(String centre, String email, String customerId) {
        JsonObject owner = byEmail(email, parseInt(centre));
        if (owner == null || (!customerId.isEmpty()
                && (customerId.equals(str(owner, "id")) || customerId.equals(str(owner, "customerId"))))) {
            return ok(204, null);
        }
        return error(409, "Email already used", origin(owner));
    }

    /** A cancelled sign-up: only a social account not yet registered goes. */
    private JsonObject deleteSignUp(String gigyaId) {
        if (mPendingSignUps.remove(gigyaId)) {
            return ok(204, null);
        }
        return find("gigyaId", gigyaId) != null ? error(409, "The account is registered", null) : error(404, "Unknown account", null);
    }

    private JsonObject signedIn(JsonObject customer) {
        String authorization = "Bearer " + token(24);
        String gtoken = token(16);
        mSessions.put(authorization, new Session(str(customer, "customerId"), gtoken));
        JsonObject session = new JsonObject();
        session.addProperty("authorization", authorization);
        session.addProperty("gtoken", gtoken);
        session.addProperty("gsecret", token(16));
        JsonObject response = new JsonObject();
        response.add("customer", served(customer));
        response.add("session", session);
        return ok(200, response);
    }

    // endregion

    // region Signed-in customer

    private JsonObject ownCustomer(MallBackend.Request request, String customerId, String method, JsonObject body) {
        JsonObject customer = signedInCustomer(request, customerId);
        if (customer == null) {
            return error(401, "Not signed in as this customer", null);
        }
        switch (method) {
            case "GET":
                return ok(200, served(customer));
            case "PATCH":
                for (Map.Entry<String, JsonElement> field : body.entrySet()) {
                    if (!ASSIGNED.contains(field.getKey()) && !field.getValue().isJsonNull()) {
                        customer.add(field.getKey(), field.getValue());
                    }
                }
                return ok(200, served(customer));
            case "DELETE":
                mCustomers.remove(customer);
                mSessions.values().removeIf(session -> session.mCustomerId.equals(customerId));
                mFollowedEvents.remove(customerId);
                return ok(200, null);
            default:
                return error(405, "Method not allowed", null);
        }
    }

    /** Needs the customer's session and its sign-in service token ("Gtoken: Bearer ..."). */
    private JsonObject followedEvents(MallBackend.Request request, String customerId, String method, JsonObject body) {
        JsonObject customer = signedInCustomer(request, customerId);
        Session session = mSessions.get(header(request, "Authorization"));
        if (customer == null || !("Bearer " + session.mGtoken).equals(header(request, "Gtoken"))) {
            return error(401, "Not signed in as this customer", null);
        }
        Set<String> followed = mFollowedEvents.computeIfAbsent(customerId, key -> new LinkedHashSet<>());
        if (method.equals("GET")) {
            JsonArray events = new JsonArray();
            for (String id : followed) {
                JsonObject event = new JsonObject();
                event.addProperty("id", id);
                events.add(event);
            }
            return ok(200, events);
        }
        String eventId = str(body, "eventId");
        if (!method.equals("POST") || isEmpty(eventId)) {
            return error(400, "eventId is required", null);
        }
        JsonElement follow = body.get("follow");
        if (follow != null && follow.isJsonPrimitive() && !follow.getAsBoolean()) {
            followed.remove(eventId);
            return ok(200, null);
        }
        return ok(followed.add(eventId) ? 201 : 200, null);
    }

    /** The customers who follow one of the events this customer follows (the position socket's contacts). */
    synchronized Set<String> contactsOf(String customerId) {
        Set<String> contacts = new HashSet<>();
        Set<String> events = mFollowedEvents.getOrDefault(customerId, new HashSet<>());
        for (Map.Entry<String, Set<String>> follower : mFollowedEvents.entrySet()) {
            if (!follower.getKey().equals(customerId) && !Collections.disjoint(events, follower.getValue())) {
                contacts.add(follower.getKey());
            }
        }
        return contacts;
    }

    private JsonObject signedInCustomer(MallBackend.Request request, String customerId) {
        Session session = mSessions.get(header(request, "Authorization"));
        return session != null && session.mCustomerId.equals(customerId) ? find("customerId", customerId) : null;
    }

    // endregion

    // region Sign-in service

    /**
     * A sign-in service call (POST /method, its parameters as JSON), answered as {errorCode,
     * errorMessage, errorDetails, data}, 0 for success. Its account is the UID's (the sign-in
     * service id, or the customer id that the app's password change sends), else the session's.
     */
    synchronized void signIn(MallBackend.Request request, String method) throws IOException {
        if (mCustomers == null) {
            load();
        }
        JsonObject body = readBody(request);
        String uid = str(body, "UID");
        JsonObject customer = null;
        if (!isEmpty(uid)) {
            customer = find("gigyaId", uid);
            if (customer == null) {
                customer = find("customerId", uid);
            }
        } else {
            for (Session session : mSessions.values()) {
                if (session.mGtoken.equals(str(body, "sessionToken"))) {
                    customer = find("customerId", session.mCustomerId);
                }
            }
        }
        JsonObject answer;
        if (method.equals("accounts.resetPassword")) {
            String email = str(body, "loginID");
            boolean known = mCustomers.stream().anyMatch(owner -> isDigital(owner) && email != null && email.equalsIgnoreCase(str(owner, "email")));
            // A reset e-mail would go out here; the account itself does not change
            answer = known ? signInAnswer(0, "OK", null) : signInAnswer(403043, "Login identifier does not exist", email);
        } else if (customer == null) {
            answer = signInAnswer(403005, "Unauthorized user", null);
        } else if (method.equals("accounts.setAccountInfo")) {
            answer = setAccountInfo(customer, body);
        } else if (method.equals("accounts.getAccountInfo") || method.equals("socialize.getUserInfo")) {
            answer = signInAnswer(0, "OK", null);
            JsonObject data = new JsonObject();
            data.addProperty("UID", str(customer, "gigyaId"));
            data.add("profile", mSignInProfiles.getOrDefault(str(customer, "customerId"), new JsonObject()));
            answer.add("data", data);
        } else {
            answer = signInAnswer(500001, "General server error", "Method not served by this stand-in");
        }
        request.sendJson(answer);
    }

    /** A new password needs the current one; a profile is kept as given. */
    private JsonObject setAccountInfo(JsonObject customer, JsonObject body) {
        if (body.has("newPassword")) {
            if (str(customer, "password") == null || !str(customer, "password").equals(str(body, "password"))) {
                return signInAnswer(403042, "Invalid LoginID", "Wrong current password");
            }
            customer.addProperty("password", str(body, "newPassword"));
        }
        if (body.has("profile") && body.get("profile").isJsonObject()) {
            JsonObject profile = mSignInProfiles.computeIfAbsent(str(customer, "customerId"), id -> new JsonObject());
            for (Map.Entry<String, JsonElement> field : body.getAsJsonObject("profile").entrySet()) {
                profile.add(field.getKey(), field.getValue());
            }
        }
        return signInAnswer(0, "OK", null);
    }

    private static JsonObject signInAnswer(int errorCode, String message, String details) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", errorCode);
        answer.addProperty("errorMessage", message);
        if (details != null) {
            answer.addProperty("errorDetails", details);
        }
        return answer;
    }

    // endregion

    // region Cards and centre lists

    private JsonObject cardCheck(String cardId) {
        JsonObject card = find("barCode", cardId);
        JsonObject check = new JsonObject();
        check.addProperty("cardExist", card != null);
        check.addProperty("hasDigitalCard", card != null && isDigital(card));
        if (card != null && isDigital(card)) {
            check.add("origin", origin(card).get("origin"));
        }
        return ok(200, check);
    }

    /** The card holder, when the email or the birth date given is the card's. */
    private JsonObject cardDetails(String cardId, JsonObject body) {
        JsonObject card = find("barCode", cardId);
        if (card == null) {
            return error(404, "Unknown card", null);
        }
        String email = str(body, "email");
        String birthDate = str(body, "birthDate");
        boolean sameEmail = email != null && email.equalsIgnoreCase(str(card, "email"));
        boolean sameDate = birthDate != null && birthDate.length() >= 10 && !birthDate.startsWith(NO_DATE)
                && str(card, "birthDate") != null && str(card, "birthDate").startsWith(birthDate.substring(0, 10));
        return sameEmail || sameDate ? ok(200, served(card)) : error(404, "Card details do not match", null);
    }

    private JsonObject companies(String centre) {
        JsonArray companies = new JsonArray();
        for (JsonElement company : mCompanies) {
            if (centre.equals(str(company.getAsJsonObject(), "centerID"))) {
                companies.add(company);
            }
        }
        return ok(200, companies);
    }

    private JsonObject prescriptors(String centre) {
        JsonArray prescriptors = new JsonArray();
        for (JsonObject customer : mCustomers) {
            if (isDigital(customer) && centre.equals(str(customer, "centerID"))) {
                JsonObject prescriptor = new JsonObject();
                for (String key : new String[]{"id", "customerId", "firstName", "profilePicture"}) {
                    if (customer.has(key)) {
                        prescriptor.add(key, customer.get(key));
                    }
                }
                prescriptors.add(prescriptor);
            }
        }
        return ok(200, prescriptors);
    }

    // endregion

    // region Helpers

    private void load() throws IOException {
        JsonElement data = MallBackend.read(new File(mBackend.getDataDir(), "orchestrator.json"));
        JsonObject seed = data != null && data.isJsonObject() ? data.getAsJsonObject() : new JsonObject();
        mCustomers = new ArrayList<>();
        for (JsonElement customer : array(seed, "customers")) {
            mCustomers.add(customer.getAsJsonObject().deepCopy());
        }
        mCompanies = array(seed, "companies");
    }

    private static JsonObject readBody(MallBackend.Request request) throws IOException {
        try {
            JsonElement body = new JsonParser().parse(request.body());
            return body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String header(MallBackend.Request request, String name) {
        // The app's interceptor may add a header a second time: the first one counts
        String value = request.mExchange.getRequestHeaders().getFirst(name);
        return value != null ? value : "";
    }

    /** The social calls carry the sign-in service session the app got from the provider. */
    private static boolean hasSignInSession(MallBackend.Request request) {
        return !header(request, "gigyaToken").isEmpty() && !header(request, "gigyaSecret").isEmpty();
    }

    private JsonObject find(String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonObject customer : mCustomers) {
            if (value.equals(str(customer, key))) {
                return customer;
            }
        }
        return null;
    }

    /** The digital account or the physical card of the centre holding this email. */
    private JsonObject byEmail(String email, int centre) {
        JsonObject card = null;
        for (JsonObject customer : mCustomers) {
            if (email != null && email.equalsIgnoreCase(str(customer, "email")) && centre == parseInt(str(customer, "centerID"))) {
                if (isDigital(customer)) {
                    return customer;
                }
                card = customer;
            }
        }
        return card;
    }

    private JsonObject digitalByEmail(String email, int centre) {
        JsonObject customer = byEmail(email, centre);
        return customer != null && isDigital(customer) ? customer : null;
    }

    private static boolean isDigital(JsonObject customer) {
        JsonElement digital = customer.get("hasDigitalCard");
        return digital != null && digital.isJsonPrimitive() && digital.getAsBoolean();
    }

    /** How the email's owner signs in, as the app routes on it: "physical" for a card only. */
    private static JsonObject origin(JsonObject owner) {
        JsonObject details = new JsonObject();
        String origin = str(owner, "origin");
        details.addProperty("origin", !isDigital(owner) ? "physical" : origin != null ? origin : "undefined");
        return details;
    }

    private static void copyPushId(JsonObject body, JsonObject customer) {
        if (body.has("pushId")) {
            customer.add("pushId", body.get("pushId"));
        }
    }

    private static int centre(JsonObject body) {
        return parseInt(str(body, "centerID"));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** What the app is sent of a customer: all but the password. */
    private static JsonObject served(JsonObject customer) {
        JsonObject copy = customer.deepCopy();
        copy.remove("password");
        return copy;
    }

    private String token(int bytes) {
        byte[] random = new byte[bytes];
        mRandom.nextBytes(random);
        StringBuilder hex = new StringBuilder();
        for (byte b : random) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    static String ean13(String twelveDigits) {
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (twelveDigits.charAt(i) - '0') * (i % 2 == 0 ? 1 : 3);
        }
        return twelveDigits + (10 - sum % 10) % 10;
    }

    private static JsonObject ok(int status, JsonElement response) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("status", status);
        envelope.add("response", response != null ? response : JsonNull.INSTANCE);
        envelope.add("error", JsonNull.INSTANCE);
        envelope.add("info", JsonNull.INSTANCE);
        return envelope;
    }

    private static JsonObject error(int status, String message, JsonObject details) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.add("details", details != null ? details : JsonNull.INSTANCE);
        JsonObject envelope = ok(status, null);
        envelope.add("error", error);
        return envelope;
    }

    // endregion
}
