// Stand-in for the patient app's backend, for tests and local runs: login OTPs, patients and members, porting, merging, profile, app settings.
package com.belmelor.stub.server;

import static com.belmelor.stub.server.Store.bool;
import static com.belmelor.stub.server.Store.lng;
import static com.belmelor.stub.server.Store.obj;
import static com.belmelor.stub.server.Store.str;

import com.belmelor.stub.server.StubServer.Answer;
import com.belmelor.stub.server.StubServer.HttpError;
import com.belmelor.stub.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class PatientApi {

    /** Wrong entries after which an OTP is void (the app gives up after the seventh). */
    static final int MAX_WRONG_OTP = 7;
    static final Duration OTP_LIFETIME = Duration.ofMinutes(10);
    static final int MAX_MEMBERS = 7;
    private static final String[] PROFILE_FIELDS = {"patient_firstname", "patient_lastname", "patient_emailid", "patient_age",
            "bloodgroup", "patient_dob", "sex", "patient_height", "patient_weight", "city", "patient_image", "last_updated"};

    private final StubServer srv;
    private final Store store;

    PatientApi(StubServer srv, Store store) {
        this.srv = srv;
        this.store = store;
    }

    void register() {
        srv.route("api/patientapp/latest-update", false, this::latestUpdate);
        srv.route("api/getpatientsearch", false, this::patientSearch);
        srv.route("api/patient/get_otp", false, this::otpBySms);
        srv.route("api/patient/get_otp_whatsapp", false, this::otpByWhatsApp);
        srv.route("api/verifyotp", false, this::verifyOtp);
        srv.route("api/patient/create_new_patient", false, this::createPatient);
        srv.route("api/getpatientbynumberorpatientid", false, this::findPatients);
        srv.route("api/portpatient", false, this::requestPorting);
        srv.route("api/confirmporting", false, this::confirmPorting);
        srv.route("api/mergepatient", false, this::merge);
        srv.route("api/updatepatient", false, this::updatePatient);
        srv.route("api/postpatientappkey", false, this::fcmToken);
        srv.route("api/patient/update_timezone", false, this::timeZone);
        srv.route("api/feedbackforPatientApp", false, this::appFeedback);
        srv.route("api/signoutpatientapp", false, this::signOut);
        srv.route("api/send_participant_status", false, this::videoCallAck);
    }

    /** A patient as PatientDetail JSON (the server's own "_" keys left out). */
    static JsonObject patientJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!e.getKey().startsWith("_")) o.add(e.getKey(), e.getValue());
        return o;
    }

    private JsonArray membersJson(String phone) {
        return Store.array(store.members(phone).stream().map(PatientApi::patientJson).collect(Collectors.toList()));
    }

    /** POST api/patientapp/latest-update, app_update=enc("") -> {app_update: enc[{update_type, latest_version}]}. */
    private Answer latestUpdate(Req r) {
        r.paramText("app_update");
        return r.enc("app_update", List.of(Store.copy(new JsonObject(), store.seed, "update_type", "latest_version")));
    }

    /** GET api/getpatientsearch/<enc phone> -> {patient_search: enc[PatientDetail + lastreviewtime, rating_points, isratingallowed]}. */
    private Answer patientSearch(Req r) {
        String phone = r.encSeg(0);
        JsonObject rating = rating(phone);
        JsonArray list = membersJson(phone);
        for (JsonElement e : list) for (Map.Entry<String, JsonElement> m : rating.entrySet()) e.getAsJsonObject().add(m.getKey(), m.getValue());
        return r.enc("patient_search", list);
    }

    private JsonObject rating(String phone) {
        return store.ratings.computeIfAbsent(phone, k -> obj("lastreviewtime", null, "rating_points", 0, "isratingallowed", true));
    }

    /*------ OTP ------*/

    private void issueLoginOtp(String phone, String countryCode, String channel) {
        if (phone == null || phone.isBlank()) throw new HttpError(400, "no phone number");
        Store.Otp otp = new Store.Otp(store.newCode(6), 0);
        store.loginOtps.put(phone, otp);
        store.otpRequests.merge(phone, 1, Integer::sum);
        StubServer.log("login OTP for +" + (countryCode == null ? "91" : countryCode) + " " + phone + " by " + channel + ": " + otp.code);
    }

    /** POST api/patient/get_otp, otp_phone=enc{phone, country_code, token} -> {"status":200} (ignored by the app). */
    private Answer otpBySms(Req r) {
        JsonObject o = r.param("otp_phone");
        issueLoginOtp(str(o, "phone"), str(o, "country_code"), "SMS");
        return Answer.ok();
    }

    /** POST api/patient/get_otp_whatsapp, otp=enc{patient_phone_number, country_code} -> {otp: enc{status:200}}. */
    private Answer otpByWhatsApp(Req r) {
        JsonObject o = r.param("otp");
        issueLoginOtp(str(o, "patient_phone_number"), str(o, "country_code"), "WhatsApp");
        return r.enc("otp", obj("status", 200));
    }

    /** Checks a code against an OTP; a wrong, used-up or expired one answers HTTP 444 as the app expects. */
    static void checkOtp(Store.Otp otp, String code) {
        if (otp == null || otp.wrongAttempts >= MAX_WRONG_OTP || Instant.now().isAfter(otp.issued.plus(OTP_LIFETIME)))
            throw new HttpError(444, "invalid otp");
        if (!otp.code.equals(code)) {
            otp.wrongAttempts++;
            throw new HttpError(444, "invalid otp");
        }
    }

    /** GET api/verifyotp/<enc phone>/<enc otp> -> HTTP 444 if wrong, plain [] if the phone has no members, else {patients: enc[PatientDetail]}. */
    private Answer verifyOtp(Req r) {
        String phone = r.encSeg(0);
        checkOtp(store.loginOtps.get(phone), r.encSeg(1));
        store.loginOtps.remove(phone);
        r.session.phone = phone;
        JsonArray members = membersJson(phone);
        return members.size() == 0 ? Answer.json("[]") : r.enc("patients", members);
    }

    /*------ Patients ------*/

    /**
     * POST api/patient/create_new_patient, patient=enc{patient_firstname, patient_lastname, patient_phone_number, is_primary,
     * country_code_id, timezone, zone_offset} -> {patient: enc{status:200, patient_created:[PatientDetail]}} (status 400/403 when refused).
     */
    private Answer createPatient(Req r) {
        JsonObject o = r.param("patient");
        String first = str(o, "patient_firstname"), phone = str(o, "patient_phone_number");
        if (first == null || first.isBlank() || phone == null || phone.isBlank())
            return r.enc("patient", obj("status", 400, "message", "first name and phone number are required"));
        if (store.members(phone).size() >= MAX_MEMBERS)
            return r.enc("patient", obj("status", 403, "message", "a phone number can hold at most " + MAX_MEMBERS + " members"));
        JsonObject p = store.addPatient(first.trim(), str(o, "patient_lastname"), phone, bool(o, "is_primary"), o);
        return r.enc("patient", obj("status", 200, "patient_created", List.of(patientJson(p))));
    }

    /**
     * GET api/getpatientbynumberorpatientid/<enc phone>/<enc patient id> ("000" in the unused one) -> the matching patient
     * records (clinic ones included, the caller's own members left out) under both keys the app reads:
     * {patient_from_number_id: enc[PatientDetail], patients: enc[PatientDetail]}.
     */
    private Answer findPatients(Req r) {
        String phone = r.encSeg(0), id = r.encSeg(1);
        List<JsonObject> found = store.patients.stream()
                .filter(p -> store.patient(p.get("patient_id").getAsLong()) != null)
                .filter(p -> (!phone.equals("000") && phone.equals(str(p, "patient_phone_number"))) || id.equals(str(p, "patient_id")))
                .filter(p -> !(r.session.phone != null && r.session.phone.equals(str(p, "patient_phone_number")) && p.get("_app").getAsBoolean()))
                .collect(Collectors.toList());
        JsonArray list = Store.array(found.stream().map(PatientApi::patientJson).collect(Collectors.toList()));
        String enc = StubServer.encrypt(r.session.key, StubServer.GSON.toJson(list));
        return Answer.json(obj("patient_from_number_id", enc, "patients", enc));
    }

    /** GET api/portpatient/<enc phone of the user>/<enc patient id> -> {"status":200}; makes a porting OTP (log, lastPortingOtp). */
    private Answer requestPorting(Req r) {
        String phone = r.encSeg(0);
        JsonObject p = store.patient(r.encLong(1));
        if (p == null) throw new HttpError(404, "no such patient");
        if (phone.equals(str(p, "patient_phone_number")) && p.get("_app").getAsBoolean()) throw new HttpError(409, "already a member");
        Store.Otp otp = new Store.Otp(store.newCode(6), p.get("patient_id").getAsLong());
        store.portingOtps.put(phone, otp);
        StubServer.log("porting OTP for patient " + otp.patientId + " (record number " + str(p, "patient_phone_number") + ") asked by " + phone + ": " + otp.code);
        return Answer.ok();
    }

    /** GET api/confirmporting/<enc phone>/<enc patient id>/<enc otp> -> HTTP 444 if wrong, else {portingrequest: enc PatientDetail}. */
    private Answer confirmPorting(Req r) {
        String phone = r.encSeg(0);
        long id = r.encLong(1);
        Store.Otp otp = store.portingOtps.get(phone);
        if (otp != null && otp.patientId != id) otp = null;
        checkOtp(otp, r.encSeg(2));
        store.portingOtps.remove(phone);
        JsonObject p = store.patient(id);
        if (p == null) throw new HttpError(404, "no such patient");
        boolean primary = store.members(phone).isEmpty();
        p.addProperty("patient_phone_number", phone);
        p.addProperty("_app", true);
        p.addProperty("primary_patient", primary);
        StubServer.log("patient " + id + " ported to " + phone);
        return r.enc("portingrequest", patientJson(p));
    }

    /** GET api/mergepatient/<enc kept id>/<enc dropped id> -> {"status":200} (ignored); HTTP 409 if a primary or booked member would be dropped. */
    private Answer merge(Req r) {
        long to = r.encLong(0), from = r.encLong(1);
        JsonObject keep = store.patient(to), drop = store.patient(from);
        if (keep == null || drop == null || to == from) throw new HttpError(404, "no such pair of members");
        if (!String.valueOf(str(keep, "patient_phone_number")).equals(str(drop, "patient_phone_number")))
            throw new HttpError(409, "members of different phone numbers");
        if (drop.get("primary_patient").getAsBoolean() || store.appointments.stream().anyMatch(a -> a.patientId == from && a.isActive()))
            throw new HttpError(409, "a primary member or one with upcoming appointments cannot be merged away");
        store.appointments.stream().filter(a -> a.patientId == from).forEach(a -> a.patientId = to);
        store.records.stream().filter(x -> x.patientId == from).forEach(x -> x.patientId = to);
        store.mergedPatientIds.add(from);
        return Answer.ok("merged_into", to);
    }

    /**
     * POST api/updatepatient, update_profile=enc{patient_id, patient_phone_number, profile fields, primary_patient, ...}
     * -> {update_profile: enc{status:200, patient: PatientDetail}}, or plain {} when the member is gone (merged away).
     */
    private Answer updatePatient(Req r) {
        JsonObject o = r.param("update_profile");
        JsonObject p = store.patient(lng(o, "patient_id", -1));
        String phone = str(o, "patient_phone_number");
        if (p == null || (phone != null && !phone.equals(str(p, "patient_phone_number")))) return Answer.json("{}");
        for (String k : PROFILE_FIELDS) if (o.has(k)) p.add(k, o.get(k));
        Store.fullName(p);
        if (bool(o, "primary_patient")) store.makePrimary(p);
        return r.enc("update_profile", obj("status", 200, "patient", patientJson(p)));
    }

    /*------ Device and app settings ------*/

    /** POST api/postpatientappkey, fcm_token=enc{patient_phone_number, patientappkey} -> {fcm_token: enc{status:200, members}}. */
    private Answer fcmToken(Req r) {
        JsonObject o = r.param("fcm_token");
        List<JsonObject> members = store.members(str(o, "patient_phone_number"));
        members.forEach(p -> p.add("patientappkey", o.get("patientappkey")));
        return r.enc("fcm_token", obj("status", 200, "members", members.size()));
    }

    /** POST api/patient/update_timezone, pt_tmz=enc{patient_phone_number, timezone} -> {pt_tmz: enc{status:200, timezone}}. */
    private Answer timeZone(Req r) {
        JsonObject o = r.param("pt_tmz");
        String phone = str(o, "patient_phone_number"), tz = str(o, "timezone");
        if (phone == null || tz == null) throw new HttpError(400, "patient_phone_number and timezone are required");
        store.timezones.put(phone, tz);
        return r.enc("pt_tmz", obj("status", 200, "timezone", tz));
    }

    /**
     * POST api/feedbackforPatientApp, patientapp_feedback=enc{feature, description, patient_phone_number, isratingallowed,
     * lastreviewtime, rating_points} -> {"status":200} (ignored); the rating values come back in getpatientsearch.
     */
    private Answer appFeedback(Req r) {
        JsonObject o = r.param("patientapp_feedback");
        store.appFeedback.add(o);
        Store.copy(rating(str(o, "patient_phone_number")), o, "lastreviewtime", "rating_points", "isratingallowed");
        return Answer.ok();
    }

    /** GET api/signoutpatientapp/<phone, plain or enc> -> {"status":200}; forgets the phone's FCM tokens (the session stays usable). */
    private Answer signOut(Req r) {
        String phone = r.anySeg(0);
        store.members(phone).forEach(p -> p.add("patientappkey", com.google.gson.JsonNull.INSTANCE));
        r.session.phone = null;
        return Answer.ok();
    }

    /** POST api/send_participant_status, video_call=enc{patient_id, doctor_id, room_name, call_status} -> {"status":200} (ignored). */
    private Answer videoCallAck(Req r) {
        store.callAcks.add(r.param("video_call"));
        return Answer.ok();
    }
}
