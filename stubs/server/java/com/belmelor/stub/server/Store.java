// Stand-in for the patient app's backend, for tests and local runs: its in-memory state, seeded from stubs/server/seed.json.
package com.belmelor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/**
 * Everything the server knows. Fields are public so tests can read (and, for payments, set) the
 * state directly; the HTTP side holds the store's monitor while it handles a request, so tests
 * that read while the app runs should synchronize on the store too.
 */
public final class Store {

    public static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    /** The app's server time format: India wall-clock time followed by a literal Z. */
    public static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /** Statuses of appointments that still hold their slot. */
    public static final Set<String> ACTIVE = Set.of("Confirmed", "Draft", "Booked", "Has_Arrived", "teleDraft");
    /** Active statuses listed under "InprogressAppointments" (waiting for the clinic or for payment). */
    public static final Set<String> IN_PROGRESS = Set.of("Draft", "teleDraft");
    /** PaymentStatusValues of the app. */
    public static final int NOT_PAID = 0, PENDING = 1, PAID = 2, FAILED = 3;

    public static final class Appointment {
        public long id, patientId, doctorId, addressId;
        public Instant time, created = Instant.now(), updated = Instant.now();
        public String status, mode = "mobileapp", type = "Normal";
        public boolean tele;
        public int fee, paymentStatus = NOT_PAID, otpStatus;
        public String feedback, orderId, revisitDate, revisitTime;
        public boolean recommended;

        public boolean isActive() {
            return ACTIVE.contains(status);
        }
    }

    public static final class HealthRecord {
        public long id, patientId, doctorId, appointmentId;
        public String doctorName, createdtm, updatedtm, addedBy = "patient";
        public boolean prescription;
        public final List<String> images = new ArrayList<>();
        public Instant created = Instant.now();
    }

    public static final class Favourite {
        public final String phone;
        public final long doctorId, addressId;

        public Favourite(String phone, long doctorId, long addressId) {
            this.phone = phone;
            this.doctorId = doctorId;
            this.addressId = addressId;
        }
    }

    /** A Razorpay order for an appointment. Only a test can record a captured payment for it. */
    public static final class Payment {
        public final String orderId;
        public final long appointmentId;
        public final int amount;
        public final Instant created = Instant.now();
        public String capturedPaymentId;
        public String status = "issued";

        Payment(String orderId, long appointmentId, int amount) {
            this.orderId = orderId;
            this.appointmentId = appointmentId;
            this.amount = amount;
        }
    }

    public static final class Otp {
        public final String code;
        public final long patientId;
        public final Instant issued = Instant.now();
        public int wrongAttempts;

        Otp(String code, long patientId) {
            this.code = code;
            this.patientId = patientId;
        }
    }

    public static final class Media {
        public final String contentType;
        public final byte[] bytes;

        public Media(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    public final JsonObject seed;
    /** PatientDetail-shaped objects; keys starting with "_" are the server's own. */
    public final List<JsonObject> patients = new ArrayList<>();
    public final List<JsonObject> doctors = new ArrayList<>();
    public final List<Appointment> appointments = new ArrayList<>();
    public final List<HealthRecord> records = new ArrayList<>();
    public final List<Favourite> favourites = new ArrayList<>();
    /** Every app feedback posted (feedbackforPatientApp), as sent. */
    public final List<JsonObject> appFeedback = new ArrayList<>();
    /** Every video-call acknowledgement (send_participant_status), as sent. */
    public final List<JsonObject> callAcks = new ArrayList<>();
    /** Phone to {lastreviewtime, rating_points, isratingallowed}. */
    public final Map<String, JsonObject> ratings = new HashMap<>();
    public final Map<String, String> timezones = new HashMap<>();
    public final Map<String, Payment> payments = new HashMap<>();
    /** Phone to its current login OTP, and requesting phone to its current porting OTP. */
    public final Map<String, Otp> loginOtps = new HashMap<>(), portingOtps = new HashMap<>();
    public final Map<String, Integer> otpRequests = new HashMap<>();
    public final Map<String, Media> media = new HashMap<>();
    public final Set<Long> mergedPatientIds = new HashSet<>();

    private final AtomicLong nextId = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();

    Store(Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("doctors")) doctors.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("patients")) patients.add(normalizePatient(e.getAsJsonObject()));
        LocalDate today = LocalDate.now(IST);
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject o = e.getAsJsonObject();
            Appointment a = new Appointment();
            a.id = o.get("appointment_id").getAsLong();
            a.patientId = o.get("appt_patient_id").getAsLong();
            a.doctorId = o.get("appt_doctor_id").getAsLong();
            a.addressId = o.get("appt_address_id").getAsLong();
            a.time = today.plusDays(o.get("in_days").getAsInt()).atTime(LocalTime.parse(o.get("time").getAsString())).atZone(IST).toInstant();
            a.created = a.updated = a.time.minusSeconds(3 * 86400);
            a.status = o.get("status").getAsString();
            a.tele = o.has("tele") && o.get("tele").getAsBoolean();
            a.type = a.tele ? "video" : "Normal";
            a.fee = doctor(a.doctorId).get("consulting_fee").getAsInt();
            if (o.has("feedback")) a.feedback = o.get("feedback").getAsString();
            appointments.add(a);
        }
        for (JsonElement e : seed.getAsJsonArray("records")) {
            JsonObject o = e.getAsJsonObject();
            HealthRecord r = new HealthRecord();
            r.id = o.get("record_id").getAsLong();
            r.patientId = o.get("patient_id").getAsLong();
            r.doctorId = o.get("doctor_id").getAsLong();
            r.appointmentId = o.get("appointment_id").getAsLong();
            r.doctorName = doctorName(doctor(r.doctorId));
            r.prescription = o.get("prescription").getAsBoolean();
            r.addedBy = o.get("added_by").getAsString();
            r.created = today.plusDays(o.get("in_days").getAsInt()).atTime(12, 0).atZone(IST).toInstant();
            r.createdtm = r.updatedtm = fmt(r.created);
            for (JsonElement i : o.getAsJsonArray("images")) r.images.add(i.getAsString());
            records.add(r);
        }
        for (JsonElement e : seed.getAsJsonArray("favourites")) {
            JsonObject o = e.getAsJsonObject();
            favourites.add(new Favourite(o.get("phone").getAsString(), o.get("doctor_id").getAsLong(), o.get("address_id").getAsLong()));
        }
        for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("media").entrySet()) {
            media.put(m.getKey(), new Media("image/png", Base64.getDecoder().decode(m.getValue().getAsString())));
        }
    }

    /*------ Ids, codes and times ------*/

    long newId() {
        return nextId.incrementAndGet();
    }

    String newCode(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    public static String fmt(Instant i) {
        return i == null ? null : SERVER_TIME.format(i.atZone(IST));
    }

    /** Reads the app's "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" time: wall-clock time in zoneOffset ("+HH:MM"), or in India without one. */
    public static Instant parseTime(String text, String zoneOffset) {
        String t = text.trim();
        if (t.endsWith("Z")) t = t.substring(0, t.length() - 1);
        ZoneId zone = zoneOffset == null || zoneOffset.isBlank() ? IST : ZoneOffset.of(zoneOffset.trim());
        return LocalDateTime.parse(t).atZone(zone).toInstant();
    }

    public static ZonedDateTime todayStart() {
        return LocalDate.now(IST).atStartOfDay(IST);
    }

    /*------ Payments ------*/

    /**
     * For tests only: records that Razorpay captured a payment for an order, as the checkout would, and returns
     * {razorpay_payment_id, razorpay_signature} for the app to hand to check_razor_payment.
     */
    public synchronized String[] capturePayment(String orderId) {
        Payment p = payments.get(orderId);
        if (p == null) throw new IllegalArgumentException("no such order " + orderId);
        p.capturedPaymentId = "pay_" + newCode(14);
        return new String[]{p.capturedPaymentId, razorpaySignature(orderId, p.capturedPaymentId)};
    }

    /** Razorpay's checkout signature: hex HMAC-SHA256 of "order_id|payment_id" with the key secret. */
    public String razorpaySignature(String orderId, String paymentId) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(seed.getAsJsonObject("razorpay").get("key_secret").getAsString()
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return org.bouncycastle.util.encoders.Hex.toHexString(mac.doFinal((orderId + "|" + paymentId).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /*------ Patients ------*/

    JsonObject normalizePatient(JsonObject p) {
        String[] strings = {"patient_phone_number", "patient_firstname", "patient_lastname", "sex", "patient_age", "patient_dob",
                "bloodgroup", "city", "patient_emailid", "patient_image", "patientappkey", "patient_system_regristration_date"};
        for (String k : strings) if (!p.has(k)) p.add(k, com.google.gson.JsonNull.INSTANCE);
        for (String k : new String[]{"patient_height", "patient_weight"}) if (!p.has(k) || p.get(k).isJsonNull()) p.addProperty(k, 0);
        if (!p.has("primary_patient")) p.addProperty("primary_patient", false);
        if (!p.has("_app")) p.addProperty("_app", true);
        fullName(p);
        return p;
    }

    static void fullName(JsonObject p) {
        String first = str(p, "patient_firstname"), last = str(p, "patient_lastname");
        p.addProperty("patient_fullnm", ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim());
    }

    /** A live patient (not merged away) by id, or null. */
    public JsonObject patient(long id) {
        if (mergedPatientIds.contains(id)) return null;
        return patients.stream().filter(p -> p.get("patient_id").getAsLong() == id).findFirst().orElse(null);
    }

    /** The app's members of a phone: patients registered through the app or ported to it. */
    public List<JsonObject> members(String phone) {
        return patients.stream().filter(p -> phone != null && phone.equals(str(p, "patient_phone_number")) && p.get("_app").getAsBoolean()
                && !mergedPatientIds.contains(p.get("patient_id").getAsLong())).collect(Collectors.toList());
    }

    /** Registers a new app member of a phone; the first member of a phone is always its primary user. */
    JsonObject addPatient(String first, String last, String phone, boolean primary, JsonObject extra) {
        JsonObject p = new JsonObject();
        p.addProperty("patient_id", newId());
        p.addProperty("patient_firstname", first);
        p.addProperty("patient_lastname", last == null ? "" : last);
        p.addProperty("patient_phone_number", phone);
        p.addProperty("patient_system_regristration_date", fmt(Instant.now()));
        boolean first1 = members(phone).isEmpty();
        p.addProperty("primary_patient", primary || first1);
        for (String k : new String[]{"country_code_id", "timezone", "zone_offset"})
            if (extra != null && extra.has(k)) p.add("_" + k, extra.get(k));
        patients.add(normalizePatient(p));
        if (primary || first1) makePrimary(p);
        return p;
    }

    void makePrimary(JsonObject patient) {
        for (JsonObject p : members(str(patient, "patient_phone_number"))) p.addProperty("primary_patient", p == patient);
    }

    /*------ Doctors ------*/

    public JsonObject doctor(long id) {
        return doctors.stream().filter(d -> d.get("doctor_id").getAsLong() == id).findFirst().orElse(null);
    }

    public static JsonObject address(JsonObject doctor, long addressId) {
        for (JsonElement a : doctor.getAsJsonArray("addresses"))
            if (a.getAsJsonObject().get("address_id").getAsLong() == addressId) return a.getAsJsonObject();
        return null;
    }

    /** "First Last"; the app adds the "Dr." title itself. */
    public static String doctorName(JsonObject d) {
        return str(d, "firstname") + " " + str(d, "lastname");
    }

    /** Slot length in minutes (mean plus buffer; the same for every hour and day here). */
    static int slotMinutes(JsonObject d) {
        return d.get("default_mean").getAsInt() + d.get("default_buffer").getAsInt();
    }

    public Appointment appointment(long id) {
        return appointments.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    /*------ JSON helpers ------*/

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key, long dflt) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? dflt : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    /** A JSON object of key/value pairs; values go through Gson, JSON elements as they are. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : StubServer.GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** Copies the keys that from has into to. */
    static JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k));
        return to;
    }

    static JsonArray array(List<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }
}
