// Stand-in for the patient app's backend, for tests and local runs: booking, rescheduling, cancelling, status, lists, feedback, payments.
package com.belmelor.stub.server;

import static com.belmelor.stub.server.Store.IST;
import static com.belmelor.stub.server.Store.bool;
import static com.belmelor.stub.server.Store.fmt;
import static com.belmelor.stub.server.Store.lng;
import static com.belmelor.stub.server.Store.obj;
import static com.belmelor.stub.server.Store.str;

import com.belmelor.stub.server.Store.Appointment;
import com.belmelor.stub.server.StubServer.Answer;
import com.belmelor.stub.server.StubServer.HttpError;
import com.belmelor.stub.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class AppointmentApi {

    private final StubServer srv;
    private final Store store;

    AppointmentApi(StubServer srv, Store store) {
        this.srv = srv;
        this.store = store;
    }

    void register() {
        srv.route("api/postnewappointments_patientapp", false, r -> book(r, "appointment_for_patient", false, false));
        srv.route("api/createappointmentfornewPatient", false, r -> book(r, "new_patient", false, true));
        srv.route("api/patient/create_new_teleconsultation_appt", false, r -> book(r, "appointment", true, false));
        srv.route("api/patient/create_new_teleconsultation_appt_v2", false, r -> book(r, "appointment", true, false));
        srv.route("api/postupdateappointmentsbypatient", false, this::update);
        srv.route("api/getappointmentstatus", false, this::status);
        srv.route("api/deleteappointment", false, this::delete);
        srv.route("api/patient/cancel_temp_appointment", false, this::cancelTemporary);
        srv.route("api/getappointmentbypatientnumber_v2", false, r -> upcoming(r, str(r.param("upcoming_appointment"), "patient_phone_number")));
        srv.route("api/getappointmentbypatientid", false, r -> upcoming(r, r.encLong(0)));
        srv.route("api/patient/getpastappointmentlistforpatient_v2", false, r -> past(r, str(r.param("past_appointment"), "patient_phone_number")));
        srv.route("api/getdiagnosedlistfor_patientid", false, r -> past(r, r.encLong(0)));
        srv.route("api/postappointmentfeedback", false, this::feedback);
        srv.route("api/updaterecommendations", false, this::recommend);
        srv.route("api/updatehealthrecordsstatus", false, this::shareRecords);
        srv.route("api/patient/get_payable_amount_breakup", false, this::amountBreakup);
        srv.route("api/razor-pay/initialize_transac", false, this::initiatePayment);
        srv.route("api/patient/check_razor_payment", false, this::checkPayment);
    }

    /*------ Slots ------*/

    /** Why a slot cannot be booked (null if it can): doctor and clinic, hours, slot grid, taken slot, one visit per patient, doctor and day. */
    private String refusal(JsonObject d, long addressId, Instant t, boolean tele, long patientId, long exceptId) {
        if (d == null) return "no such doctor";
        JsonObject address = Store.address(d, addressId);
        if (address == null) return "no such clinic";
        if (!bool(d, "isbookingallowed") || (!tele && !bool(address, "is_address_live"))) return "booking not allowed";
        if (tele && !bool(d, "tele_consultation_enabled")) return "no tele-consultation";
        if (!t.isAfter(Instant.now())) return "slot in the past";
        if (!t.isBefore(Store.todayStart().plusDays(7).toInstant())) return "slot beyond the coming week";
        ZonedDateTime z = t.atZone(IST);
        int len = Store.slotMinutes(d);
        if (z.getSecond() != 0 || z.getNano() != 0 || z.getMinute() % len != 0 || z.getMinute() / len >= 60 / len) return "not a slot start";
        if (DoctorApi.shifts(d, address, tele).stream().noneMatch(s -> DoctorApi.inShift(s, z, len))) return "outside the doctor's hours";
        long doctorId = d.get("doctor_id").getAsLong();
        for (Appointment a : store.appointments) {
            if (a.id == exceptId || a.doctorId != doctorId || !a.isActive()) continue;
            ZonedDateTime o = a.time.atZone(IST);
            if (a.tele == tele && o.toLocalDate().equals(z.toLocalDate()) && o.getHour() == z.getHour() && o.getMinute() / len == z.getMinute() / len)
                return "slot already booked";
            if (a.patientId == patientId && o.toLocalDate().equals(z.toLocalDate())) return "patient already booked with this doctor that day";
        }
        return null;
    }

    private static Instant time(JsonObject o) {
        try {
            return Store.parseTime(str(o, "appointment_datetime"), str(o, "zone_offset"));
        } catch (DateTimeParseException | NullPointerException e) {
            throw new HttpError(400, "appointment_datetime must be yyyy-MM-dd'T'HH:mm:ss.SSS'Z' (zone_offset +HH:MM if not India)");
        }
    }

    /** The answer to a booking or an update: the appointment's ids, status, times and payment state. */
    private static JsonObject ack(Appointment a) {
        return obj("appointment_id", a.id, "appt_doctor_id", a.doctorId, "appt_patient_id", a.patientId, "appt_address_id", a.addressId,
                "status", a.status, "appointment_datetime", fmt(a.time), "actual_appointment_time", fmt(a.time), "updatedtm", fmt(a.updated),
                "appointment_type", a.type, "amount", a.fee, "online_payment_status", a.paymentStatus);
    }

    /**
     * Booking. Body field (and answer key) appointment_for_patient (self or member), new_patient (a new member) or appointment
     * (tele-consult) = enc{appt_patient_id (not for new_patient), appt_doctor_id, appt_address_id, appointment_datetime
     * (yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in the device zone), zone_offset (+HH:MM, if not India), status (Draft|Confirmed),
     * mode_of_appointment, appointment_type (tele: consultation_mode or consultation_id of tele_consultations), otp_status;
     * new_patient also patient_firstname, patient_lastname, patient_phone_number, country_code_id}
     * -> {key: enc{appointment_id, appt_doctor_id, appt_patient_id, appt_address_id, status, appointment_datetime,
     * actual_appointment_time, updatedtm, appointment_type, amount, online_payment_status[, patient: PatientDetail]}},
     * or plain {} when the slot cannot be had. Tele-consults of doctors with online payment start as teleDraft until paid.
     */
    private Answer book(Req r, String key, boolean tele, boolean newPatient) {
        JsonObject o = r.param(key);
        JsonObject d = store.doctor(lng(o, "appt_doctor_id", -1));
        long addressId = lng(o, "appt_address_id", d == null ? -1 : d.getAsJsonArray("addresses").get(0).getAsJsonObject().get("address_id").getAsLong());
        Instant t = time(o);
        long patientId = lng(o, "appt_patient_id", -1);
        if (newPatient) {
            String first = str(o, "patient_firstname"), phone = str(o, "patient_phone_number");
            if (first == null || first.isBlank() || phone == null || phone.isBlank()) throw new HttpError(400, "patient_firstname and patient_phone_number are required");
            if (store.members(phone).size() >= PatientApi.MAX_MEMBERS) return refuse("member limit reached");
            // The member is created only once the slot is known to be free.
            String why = refusal(d, addressId, t, tele, -1, 0);
            if (why != null) return refuse(why);
            patientId = store.addPatient(first.trim(), str(o, "patient_lastname"), phone, false, o).get("patient_id").getAsLong();
        } else {
            String why = store.patient(patientId) == null ? "no such patient" : refusal(d, addressId, t, tele, patientId, 0);
            if (why != null) return refuse(why);
        }
        Appointment a = new Appointment();
        a.id = store.newId();
        a.patientId = patientId;
        a.doctorId = d.get("doctor_id").getAsLong();
        a.addressId = addressId;
        a.time = t;
        a.tele = tele;
        if (str(o, "mode_of_appointment") != null) a.mode = str(o, "mode_of_appointment");
        a.otpStatus = (int) lng(o, "otp_status", 0);
        if (tele) {
            JsonObject consult = teleConsultation(d, str(o, "appointment_type"));
            a.type = str(consult, "consultation_mode");
            a.fee = consult.get("price").getAsInt();
            a.status = bool(d, "online_payment_available") ? "teleDraft" : "Confirmed";
        } else {
            a.fee = d.get("consulting_fee").getAsInt();
            a.status = "Draft".equalsIgnoreCase(str(o, "status")) ? "Draft" : "Confirmed";
        }
        store.appointments.add(a);
        StubServer.log("appointment " + a.id + " booked: patient " + a.patientId + ", doctor " + a.doctorId + " at " + fmt(a.time) + " IST, " + a.status);
        JsonObject out = ack(a);
        if (newPatient) out.add("patient", PatientApi.patientJson(store.patient(patientId)));
        return r.enc(key, out);
    }

    private static Answer refuse(String why) {
        StubServer.log("booking refused: " + why);
        return Answer.json("{}");
    }

    /** The doctor's tele-consultation whose mode or id is the given type (the first one if none is given). */
    private static JsonObject teleConsultation(JsonObject d, String type) {
        JsonArray all = d.getAsJsonArray("tele_consultations");
        for (JsonElement e : all) {
            JsonObject c = e.getAsJsonObject();
            if (type != null && (type.equalsIgnoreCase(str(c, "consultation_mode")) || type.equals(str(c, "consultation_id")))) return c;
        }
        if (all.size() == 0) throw new HttpError(400, "doctor has no tele-consultations");
        return all.get(0).getAsJsonObject();
    }

    private Appointment appointmentOr404(long id) {
        Appointment a = store.appointment(id);
        if (a == null) throw new HttpError(404, "no such appointment");
        return a;
    }

    /**
     * POST api/postupdateappointmentsbypatient, update_appointment=enc{appointment_id, status, appointment_datetime, zone_offset,
     * appt_address_id, ...}: a status starting with "cancel" cancels, otherwise the appointment moves to appointment_datetime
     * -> {update_appointment: enc{appointment_id, appt_doctor_id, status, updatedtm, appointment_datetime, ...}}, or plain {} if refused.
     */
    private Answer update(Req r) {
        JsonObject o = r.param("update_appointment");
        Appointment a = store.appointment(lng(o, "appointment_id", -1));
        if (a == null || !a.isActive()) return refuse("no active appointment " + lng(o, "appointment_id", -1));
        String status = str(o, "status") == null ? "" : str(o, "status");
        if (status.toLowerCase().startsWith("cancel")) {
            if (a.status.equals("Has_Arrived")) return refuse("patient has arrived");
            a.status = status.equals("cancel_by_patient") ? status : "cancel_by_patient_from_mob";
        } else {
            Instant t = o.has("appointment_datetime") ? time(o) : a.time;
            long addressId = lng(o, "appt_address_id", a.addressId);
            if (!t.equals(a.time) || addressId != a.addressId) {
                String why = refusal(store.doctor(a.doctorId), addressId, t, a.tele, a.patientId, a.id);
                if (why != null) return refuse(why);
                a.time = t;
                a.addressId = addressId;
            }
            if (!a.status.equals("teleDraft")) a.status = "Draft".equalsIgnoreCase(status) ? "Draft" : "Confirmed";
        }
        a.updated = Instant.now();
        StubServer.log("appointment " + a.id + " updated: " + fmt(a.time) + " IST, " + a.status);
        return r.enc("update_appointment", ack(a));
    }

    /** GET api/getappointmentstatus/<enc appointment id> -> {get_appointment_status: enc{status, appointment_datetime, ...}}, plain {} if unknown. A Draft is confirmed by the clinic when asked. */
    private Answer status(Req r) {
        Appointment a = store.appointment(r.encLong(0));
        if (a == null) return Answer.json("{}");
        if (a.status.equals("Draft")) {
            a.status = "Confirmed";
            a.updated = Instant.now();
        }
        return r.enc("get_appointment_status", ack(a));
    }

    /** POST api/deleteappointment, delete_appointment=enc{appointment_id} -> {delete_appointment: enc{appointment_id, status:"deleted"}}; plain {} for an active (uncancelled) or unknown one. */
    private Answer delete(Req r) {
        Appointment a = store.appointment(lng(r.param("delete_appointment"), "appointment_id", -1));
        if (a == null || a.isActive()) return Answer.json("{}");
        store.appointments.remove(a);
        return r.enc("delete_appointment", obj("appointment_id", a.id, "status", "deleted"));
    }

    /** POST api/patient/cancel_temp_appointment, appointment=enc{appointment_id} -> {appointment: enc ack with status teleDraftAutoCancel}; plain {} unless it is an unpaid teleDraft. */
    private Answer cancelTemporary(Req r) {
        Appointment a = store.appointment(lng(r.param("appointment"), "appointment_id", -1));
        if (a == null || !a.status.equals("teleDraft")) return Answer.json("{}");
        a.status = "teleDraftAutoCancel";
        a.updated = Instant.now();
        return r.enc("appointment", ack(a));
    }

    /*------ Lists ------*/

    private JsonObject appointmentJson(Appointment a) {
        JsonObject d = store.doctor(a.doctorId), address = Store.address(d, a.addressId);
        JsonObject o = Store.copy(ack(a), d, "isbookingallowed");
        o.add("addresses", address == null ? null : DoctorApi.addressJson(address));
        o.add("patientappdoctor", Store.copy(new JsonObject(), d, "firstname", "lastname", "doctor_image", "sex", "isbookingallowed",
                "online_payment_available", "categorytype"));
        obj("appointment_creation_datetime", fmt(a.created), "mode_of_appointment", a.mode, "revisit_date", a.revisitDate,
                "revisit_time", a.revisitTime, "otp_status", a.otpStatus).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    private List<Appointment> of(long patientId, Predicate<Appointment> which) {
        return store.appointments.stream().filter(a -> a.patientId == patientId && which.test(a))
                .sorted(Comparator.comparing((Appointment a) -> a.time)).collect(Collectors.toList());
    }

    /** CompleteBookAppointment of a patient, or null if nothing is upcoming. */
    private JsonObject upcomingOf(JsonObject p) {
        long id = p.get("patient_id").getAsLong();
        List<Appointment> all = of(id, Appointment::isActive);
        if (all.isEmpty()) return null;
        return obj("patient_id", String.valueOf(id), "patientLastName", p.get("patient_lastname"),
                "appointments", Store.array(all.stream().filter(a -> !Store.IN_PROGRESS.contains(a.status)).map(this::appointmentJson).collect(Collectors.toList())),
                "InprogressAppointments", Store.array(all.stream().filter(a -> Store.IN_PROGRESS.contains(a.status)).map(this::appointmentJson).collect(Collectors.toList())),
                "isbookingallowed", true);
    }

    /** CompletePastAppointment of a patient (appointments that no longer hold a slot), or null if there are none. */
    private JsonObject pastOf(JsonObject p) {
        long id = p.get("patient_id").getAsLong();
        List<Appointment> all = of(id, a -> !a.isActive());
        if (all.isEmpty()) return null;
        JsonArray history = new JsonArray();
        for (Appointment a : all) {
            JsonObject o = appointmentJson(a), d = store.doctor(a.doctorId);
            o.addProperty("appointment_duration", Store.slotMinutes(d));
            o.add("recommendations", d.get("recommendations"));
            o.addProperty("isrecommended", a.recommended);
            o.add("feedback", StubServer.GSON.toJsonTree(a.feedback == null ? List.of()
                    : List.of(obj("feedback_appointment_id", a.id, "feedback_details", a.feedback))));
            history.add(o);
        }
        return obj("patient_id", String.valueOf(id), "pHistory", history);
    }

    private List<JsonObject> patientsOf(Object phoneOrId) {
        if (phoneOrId instanceof String) return store.members((String) phoneOrId);
        JsonObject p = store.patient((Long) phoneOrId);
        if (p == null) throw new HttpError(404, "no such patient");
        return List.of(p);
    }

    /**
     * POST api/getappointmentbypatientnumber_v2, upcoming_appointment=enc{patient_phone_number}, or GET
     * api/getappointmentbypatientid/<enc patient id> -> {upcoming_appointment: enc[CompleteBookAppointment]} (patients with upcoming ones only).
     */
    private Answer upcoming(Req r, Object phoneOrId) {
        return r.enc("upcoming_appointment", Store.array(patientsOf(phoneOrId).stream().map(this::upcomingOf)
                .filter(x -> x != null).collect(Collectors.toList())));
    }

    /**
     * POST api/patient/getpastappointmentlistforpatient_v2, past_appointment=enc{patient_phone_number}, or GET
     * api/getdiagnosedlistfor_patientid/<enc patient id> -> {past_appointment: enc[CompletePastAppointment]}.
     */
    private Answer past(Req r, Object phoneOrId) {
        return r.enc("past_appointment", Store.array(patientsOf(phoneOrId).stream().map(this::pastOf)
                .filter(x -> x != null).collect(Collectors.toList())));
    }

    /*------ After the visit ------*/

    /** POST api/postappointmentfeedback, appointment_feedback=enc{patient_id, doctor_id, appointment_id, text} -> {appointment_feedback: enc{status:200, appointment_id}}. */
    private Answer feedback(Req r) {
        JsonObject o = r.param("appointment_feedback");
        Appointment a = appointmentOr404(lng(o, "appointment_id", -1));
        String text = str(o, "text");
        if (text == null || text.isBlank()) throw new HttpError(400, "empty feedback");
        a.feedback = text.trim();
        store.doctor(a.doctorId).getAsJsonArray("feedback").add(obj("feedback_details", a.feedback, "count", "1"));
        return r.enc("appointment_feedback", obj("status", 200, "appointment_id", a.id));
    }

    /** GET api/updaterecommendations/<enc doctor id>/<enc appointment id> -> {"status":200, recommendations} (ignored); counts once per appointment. */
    private Answer recommend(Req r) {
        long doctorId = r.encLong(0);
        Appointment a = appointmentOr404(r.encLong(1));
        if (a.doctorId != doctorId) throw new HttpError(404, "not this doctor's appointment");
        JsonObject d = store.doctor(doctorId);
        if (!a.recommended) {
            a.recommended = true;
            d.addProperty("recommendations", d.get("recommendations").getAsInt() + 1);
        }
        return Answer.ok("recommendations", d.get("recommendations").getAsInt());
    }

    /** POST api/updatehealthrecordsstatus, update_appointment=enc{appointment_id, otp_validation} -> {update_appointment: enc ack + otp_status}. */
    private Answer shareRecords(Req r) {
        JsonObject o = r.param("update_appointment");
        Appointment a = appointmentOr404(lng(o, "appointment_id", -1));
        a.otpStatus = (int) lng(o, "otp_validation", 0);
        JsonObject out = ack(a);
        out.addProperty("otp_status", a.otpStatus);
        return r.enc("update_appointment", out);
    }

    /*------ Payments (Razorpay stand-in: nothing is ever paid unless a test records a payment) ------*/

    /** Internet-handling charge on a fee: 2 %, rounded up. */
    static int handling(int fee) {
        return (fee * 2 + 99) / 100;
    }

    /**
     * POST api/patient/get_payable_amount_breakup, amount_payable=enc{appointment_id} (or {doctor_id[, appointment_type]} before
     * booking) -> {amount_payable: enc PayableInfo{basic_amount, additional_amount}}.
     */
    private Answer amountBreakup(Req r) {
        JsonObject o = r.param("amount_payable");
        int basic;
        Appointment a = store.appointment(lng(o, "appointment_id", -1));
        if (a != null) basic = a.fee;
        else {
            JsonObject d = store.doctor(lng(o, "doctor_id", -1));
            if (d == null) throw new HttpError(404, "no such appointment or doctor");
            basic = o.has("appointment_type") ? teleConsultation(d, str(o, "appointment_type")).get("price").getAsInt() : d.get("consulting_fee").getAsInt();
        }
        return r.enc("amount_payable", obj("basic_amount", basic, "additional_amount", handling(basic)));
    }

    /** POST api/razor-pay/initialize_transac, transaction=enc{appointment_id} -> {transaction: enc TransactionInfo (Razorpay order; amounts in paise)}. */
    private Answer initiatePayment(Req r) {
        Appointment a = appointmentOr404(lng(r.param("transaction"), "appointment_id", -1));
        if (a.paymentStatus == Store.PAID) throw new HttpError(409, "already paid");
        int total = a.fee + handling(a.fee);
        Store.Payment p = new Store.Payment("order_" + store.newCode(14), a.id, total);
        store.payments.put(p.orderId, p);
        a.orderId = p.orderId;
        a.paymentStatus = Store.PENDING;
        JsonObject out = obj("id", p.orderId, "order_id", p.orderId, "entity", "order", "amount", total * 100, "amount_paid", 0,
                "amount_due", total * 100, "currency", "INR", "receipt", "appointment_" + a.id, "offer_id", null,
                "description", "Consultation with Dr. " + Store.doctorName(store.doctor(a.doctorId)));
        return r.enc("transaction", Store.copy(out, store.seed.getAsJsonObject("razorpay"), "key_id", "merchant_name"));
    }

    /**
     * POST api/patient/check_razor_payment, transaction=enc{razorpay_order_id, razorpay_payment_id, razorpay_signature}
     * -> {transaction: enc{status: captured|issued|failed, order_id, amount, payment_mode, createdtm, appointment_id,
     * online_payment_status}}. Captured only for a payment a test recorded (Store.capturePayment) with its valid signature;
     * a payment id that was not recorded is a failed payment; no payment id leaves the order issued (unpaid).
     */
    private Answer checkPayment(Req r) {
        JsonObject o = r.param("transaction");
        String orderId = str(o, "razorpay_order_id") != null ? str(o, "razorpay_order_id") : str(o, "order_id");
        Store.Payment p = store.payments.get(orderId);
        if (p == null) throw new HttpError(404, "no such order");
        Appointment a = appointmentOr404(p.appointmentId);
        String paymentId = str(o, "razorpay_payment_id"), signature = str(o, "razorpay_signature");
        if (p.capturedPaymentId != null && p.capturedPaymentId.equals(paymentId) && store.razorpaySignature(orderId, paymentId).equals(signature)) {
            p.status = "captured";
            a.paymentStatus = Store.PAID;
            if (a.status.equals("teleDraft")) a.status = "Confirmed";
        } else if (paymentId != null && !paymentId.isBlank() && !p.status.equals("captured")) {
            p.status = "failed";
            a.paymentStatus = Store.FAILED;
        }
        a.updated = Instant.now();
        return r.enc("transaction", obj("status", p.status, "order_id", p.orderId, "amount", p.amount, "payment_mode",
                p.status.equals("captured") ? "card" : null, "createdtm", fmt(p.created), "appointment_id", a.id,
                "online_payment_status", a.paymentStatus, "appointment_status", a.status));
    }
}
