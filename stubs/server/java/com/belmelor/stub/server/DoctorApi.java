// Stand-in for the patient app's backend, for tests and local runs: doctors, their hours and free slots, search, locations, favourites, static texts.
package com.belmelor.stub.server;

import static com.belmelor.stub.server.Store.IST;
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

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Predicate;

final class DoctorApi {

    /** Day names as the app writes them, in the app's day-index order (SUN=0, SAT=1 ... MON=6). */
    static final String[] DAYS = {"SUN", "SAT", "FRI", "THU", "WED", "TUE", "MON"};
    /** Seed-only doctor keys that are not DoctorsJson fields. */
    private static final String[] SEED_ONLY = {"addresses", "tele_hours", "sitting"};

    private final StubServer srv;
    private final Store store;

    DoctorApi(StubServer srv, Store store) {
        this.srv = srv;
        this.store = store;
    }

    void register() {
        srv.route("getpatienttermsandcondition", true, r -> text("termsandcondition", "terms"));
        srv.route("getpatientprivacypolicy", true, r -> text("patient_privacypolicy", "privacy"));
        srv.route("get_app_support", true, r -> Answer.json(List.of(store.seed.get("support"))));
        srv.route("country_with_iso_code", true, r -> Answer.json(store.seed.get("countries")));
        srv.route("api/getdistrict_v3", true, this::cities);
        srv.route("api/getlocation_pincode_v2", true, this::localities);
        srv.route("api/getdistrict_location", true, this::cityOrLocality);
        srv.route("api/getallspecializations", true, this::specialities);
        srv.route("api/SearchByDoctor_CategoryandClinic_v2", false, this::searchInCity);
        srv.route("api/Search_v3", false, this::searchNearby);
        srv.route("api/getdoctordetailsforbook_v2", false, this::detailsForBooking);
        srv.route("api/getdoctordetailsaftersearch", false, this::details);
        srv.route("api/get_doctor_list", false, r -> doctorList(r, false));
        srv.route("api/get_doctor_list_v2", false, r -> doctorList(r, true));
        srv.route("api/patient/international_doctors", false, this::internationalDoctors);
        srv.route("api/getpatientfavorite", false, this::favourites);
        srv.route("api/postpatientfavorite", false, this::addFavourite);
        srv.route("api/DeleteFavorite", false, this::removeFavourite);
    }

    /** GET getpatienttermsandcondition | getpatientprivacypolicy -> plain [{termsandcondition | patient_privacypolicy: text}]. */
    private Answer text(String key, String seedKey) {
        return Answer.json(List.of(obj(key, store.seed.get(seedKey))));
    }

    /*------ Locations ------*/

    private List<JsonObject> seedCities() {
        List<JsonObject> list = new ArrayList<>();
        store.seed.getAsJsonArray("cities").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** GET api/getdistrict_v3 -> plain [Cities{district, haslocation}]. */
    private Answer cities(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : seedCities()) out.add(obj("district", c.get("district"), "haslocation", c.getAsJsonArray("localities").size() > 0));
        return Answer.json(out);
    }

    /** GET api/getlocation_pincode_v2/<city> -> plain [Locality{location, pincode}]. */
    private Answer localities(Req r) {
        String city = r.seg(0);
        JsonArray out = new JsonArray();
        for (JsonObject c : seedCities()) {
            if (!sameCity(str(c, "district"), city)) continue;
            for (JsonElement l : c.getAsJsonArray("localities")) out.add(Store.copy(new JsonObject(), l.getAsJsonObject(), "location", "pincode"));
        }
        return Answer.json(out);
    }

    /** GET api/getdistrict_location/<text> -> plain [CityAndLocality{searchresult, isdistrict, district}], exactly [] when none. */
    private Answer cityOrLocality(Req r) {
        String q = r.seg(0).toLowerCase(Locale.ROOT).trim();
        JsonArray out = new JsonArray();
        for (JsonObject c : seedCities()) {
            String city = str(c, "district");
            if (city.toLowerCase(Locale.ROOT).contains(q)) out.add(obj("searchresult", city, "isdistrict", true, "district", city));
            for (JsonElement l : c.getAsJsonArray("localities")) {
                String loc = str(l.getAsJsonObject(), "location");
                if (loc.toLowerCase(Locale.ROOT).contains(q)) out.add(obj("searchresult", loc, "isdistrict", false, "district", city));
            }
        }
        return Answer.json(out.size() == 0 ? "[]" : out);
    }

    /** A city filter from the app: "Pune", "pune" or "Pune-Maharashtra"; "null" or empty matches any city. */
    static boolean sameCity(String city, String filter) {
        if (filter == null || filter.isBlank() || filter.equalsIgnoreCase("null")) return true;
        String f = filter.trim();
        return city.equalsIgnoreCase(f) || (f.contains("-") && city.equalsIgnoreCase(f.substring(0, f.indexOf('-')).trim()));
    }

    /*------ Search ------*/

    private TreeSet<String> specialityNames(JsonObject d) {
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        names.add(str(d, "categorytype"));
        d.getAsJsonArray("special").forEach(s -> names.add(str(s.getAsJsonObject(), "speciality_name")));
        return names;
    }

    /** GET api/getallspecializations/<text> -> plain [Specializations{specialization_name}] whose name contains the text. */
    private Answer specialities(Req r) {
        String q = r.segments.isEmpty() ? "" : r.seg(0).toLowerCase(Locale.ROOT).trim();
        TreeSet<String> names = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        store.seed.getAsJsonArray("specialities").forEach(s -> names.add(s.getAsString()));
        store.doctors.forEach(d -> names.addAll(specialityNames(d)));
        JsonArray out = new JsonArray();
        for (String n : names)
            if (q.isEmpty() || q.equals("null") || n.toLowerCase(Locale.ROOT).contains(q)) out.add(obj("specialization_name", n));
        return Answer.json(out);
    }

    /** GET api/SearchByDoctor_CategoryandClinic_v2/<text>/<city>/<locality> ("null" = any) -> {doctor_search_result: enc SearchResult}. */
    private Answer searchInCity(Req r) {
        String city = r.segments.size() > 1 ? r.seg(1) : null, locality = r.segments.size() > 2 ? r.seg(2) : null;
        boolean anyLocality = locality == null || locality.isBlank() || locality.equalsIgnoreCase("null")
                || locality.toLowerCase(Locale.ROOT).startsWith("all of");
        return r.enc("doctor_search_result", search(r.seg(0), a -> sameCity(str(a, "district"), city)
                && (anyLocality || locality.trim().equalsIgnoreCase(str(a, "location")))));
    }

    /** GET api/Search_v3/<text>/<lat>/<long>/<radius km> -> {doctor_search_result: enc SearchResult} of clinics within the radius. */
    private Answer searchNearby(Req r) {
        double lat, lon, radius;
        try {
            lat = Double.parseDouble(r.seg(1));
            lon = Double.parseDouble(r.seg(2));
            radius = Double.parseDouble(r.seg(3));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "latitude, longitude and radius must be numbers");
        }
        return r.enc("doctor_search_result", search(r.seg(0), a -> distanceKm(lat, lon,
                Double.parseDouble(str(a, "latitude")), Double.parseDouble(str(a, "longitude"))) <= radius));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /**
     * SearchResult of the clinics that pass the filter: doctors whose name, clinics whose name, and specialities and services
     * that contain the text, at most three a section. No match at all gives {} (the app then stops asking for longer texts).
     */
    private JsonObject search(String text, Predicate<JsonObject> where) {
        String q = text.toLowerCase(Locale.ROOT).trim();
        JsonArray doctors = new JsonArray(), clinics = new JsonArray(), specs = new JsonArray(), services = new JsonArray();
        TreeSet<String> specNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER), serviceNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (JsonObject d : store.doctors) {
            for (JsonElement ae : d.getAsJsonArray("addresses")) {
                JsonObject a = ae.getAsJsonObject();
                if (!where.test(a)) continue;
                JsonObject ids = obj("doctor_id", d.get("doctor_id"), "address_id", a.get("address_id"), "is_address_live", a.get("is_address_live"));
                if (Store.doctorName(d).toLowerCase(Locale.ROOT).contains(q))
                    doctors.add(Store.copy(obj("doctorname", Store.doctorName(d), "doctor_image", d.get("doctor_image"),
                            "speciality", d.get("categorytype")), ids, "doctor_id", "address_id", "is_address_live"));
                if (str(a, "house_num").toLowerCase(Locale.ROOT).contains(q))
                    clinics.add(Store.copy(obj("clinicaddress", str(a, "street_name") + ", " + str(a, "location") + ", " + str(a, "district"),
                            "location", a.get("location"), "clinic_name", a.get("house_num"), "categorytype", d.get("categorytype")),
                            ids, "doctor_id", "address_id", "is_address_live"));
                for (String s : specialityNames(d)) if (s.toLowerCase(Locale.ROOT).contains(q)) specNames.add(s);
                d.getAsJsonArray("services").forEach(s -> {
                    String n = str(s.getAsJsonObject(), "service_name");
                    if (n.toLowerCase(Locale.ROOT).contains(q)) serviceNames.add(n);
                });
            }
        }
        JsonObject out = new JsonObject();
        if (doctors.size() + clinics.size() + specNames.size() + serviceNames.size() == 0) return out;
        specNames.forEach(n -> specs.add(obj("specialization_name", n)));
        serviceNames.forEach(n -> services.add(obj("service_name", n)));
        return obj("doctorsname", firstThree(doctors), "clinicsname", firstThree(clinics), "specilizations", firstThree(specs),
                "services", firstThree(services), "doctorscount", doctors.size(), "clinicscount", clinics.size(),
                "specializationscount", specs.size());
    }

    /** The app shows three entries a section; the counts hold the totals ("All (n)" lists them all). */
    private static JsonArray firstThree(JsonArray all) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < Math.min(3, all.size()); i++) out.add(all.get(i));
        return out;
    }

    /*------ Doctor details, hours and booked slots ------*/

    static int dayIndex(DayOfWeek d) {
        return d == DayOfWeek.SUNDAY ? 0 : 7 - d.getValue();
    }

    static int dayMask(String days) {
        int mask = 0;
        for (String day : days.split(",")) {
            for (int i = 0; i < DAYS.length; i++) if (DAYS[i].equalsIgnoreCase(day.trim())) mask |= 1 << i;
        }
        return mask;
    }

    /** The seed shifts of one address (in-clinic) or of the doctor's tele-consultation hours. */
    static List<JsonObject> shifts(JsonObject doctor, JsonObject address, boolean tele) {
        List<JsonObject> list = new ArrayList<>();
        (tele ? doctor.getAsJsonArray("tele_hours") : address.getAsJsonArray("hours")).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static JsonObject hourJson(JsonObject shift, JsonElement addressId) {
        return Store.copy(obj("dwd_address_id", addressId, "days", dayMask(str(shift, "days"))), shift, "starttime", "endtime", "shiftid");
    }

    /** True if the India time t falls on a shift's day and the slot [t, t+minutes) overlaps the shift. */
    static boolean inShift(JsonObject shift, ZonedDateTime t, int minutes) {
        if ((dayMask(str(shift, "days")) & (1 << dayIndex(t.getDayOfWeek()))) == 0) return false;
        LocalTime start = LocalTime.parse(str(shift, "starttime")), end = LocalTime.parse(str(shift, "endtime"));
        LocalTime s = t.toLocalTime();
        LocalTime e = s.plusMinutes(minutes);
        boolean endsAtMidnight = e.isBefore(s) || e.equals(LocalTime.MIDNIGHT);
        return s.isBefore(end) && (endsAtMidnight || e.isAfter(start));
    }

    /** The 7x24 bit masks of booked slots this week (app day index, India hour, bit = position of the slot in the hour). */
    static int[][] bookedSlots(Store store, JsonObject doctor, boolean tele) {
        int[][] grid = new int[7][24];
        long id = doctor.get("doctor_id").getAsLong();
        int len = Store.slotMinutes(doctor);
        Instant from = Store.todayStart().toInstant(), to = Store.todayStart().plusDays(7).toInstant();
        for (Store.Appointment a : store.appointments) {
            if (a.doctorId != id || !a.isActive() || a.tele != tele || a.time.isBefore(from) || !a.time.isBefore(to)) continue;
            ZonedDateTime z = a.time.atZone(IST);
            grid[dayIndex(z.getDayOfWeek())][z.getHour()] |= 1 << (z.getMinute() / len);
        }
        return grid;
    }

    /** Addresses JSON (the app's Addresses model). */
    static JsonObject addressJson(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("hours");
        o.add("clinic_images", obj("address_id", a.get("address_id"), "clinic_images", a.get("clinic_images")));
        return o;
    }

    /**
     * DoctorsJson of a doctor: the seed's profile plus addresses (the chosen one first, or only it), hours and tele hours
     * ("HH:mm:ss" India time, days as the app's bit mask), meanBuffer per day (mean1..36, buffer1..36), customHours ([]),
     * heartbeat with this week's booked slots, servertime and doctorCurrentShiftStatus.
     */
    JsonObject doctorJson(JsonObject d, long addressId, boolean onlyChosen) {
        JsonObject chosen = Store.address(d, addressId);
        if (chosen == null) chosen = d.getAsJsonArray("addresses").get(0).getAsJsonObject();
        JsonObject o = d.deepCopy();
        for (String k : SEED_ONLY) o.remove(k);
        o.addProperty("doctor_fullnm", Store.doctorName(d));
        o.add("address_id", chosen.get("address_id"));
        JsonArray addresses = new JsonArray(), hours = new JsonArray(), teleHours = new JsonArray();
        addresses.add(addressJson(chosen));
        for (JsonElement e : d.getAsJsonArray("addresses")) if (!onlyChosen && e != chosen) addresses.add(addressJson(e.getAsJsonObject()));
        for (JsonElement e : addresses) {
            JsonObject a = Store.address(d, e.getAsJsonObject().get("address_id").getAsLong());
            shifts(d, a, false).forEach(s -> hours.add(hourJson(s, a.get("address_id"))));
        }
        JsonElement chosenId = chosen.get("address_id");
        shifts(d, chosen, true).forEach(s -> teleHours.add(hourJson(s, chosenId)));
        o.add("addresses", addresses);
        o.add("hours", hours);
        o.add("tele_consult_hours", teleHours);
        o.add("customHours", new JsonArray());
        JsonArray meanBuffer = new JsonArray();
        String now = Store.fmt(Instant.now());
        for (String day : DAYS) {
            JsonObject m = new JsonObject();
            m.addProperty("day", day);
            m.addProperty("last_update", now);
            for (int i = 1; i <= 36; i++) {
                m.add("mean" + i, d.get("default_mean"));
                m.add("buffer" + i, d.get("default_buffer"));
            }
            meanBuffer.add(m);
        }
        o.add("meanBuffer", meanBuffer);
        o.add("heartbeat", obj("doctor_id", d.get("doctor_id"), "bookedslotsforweek", bookedSlots(store, d, false),
                "tele_consultation_slots", bookedSlots(store, d, true)));
        o.addProperty("servertime", System.currentTimeMillis());
        ZonedDateTime now1 = ZonedDateTime.now(IST);
        JsonObject chosenAddress = chosen;
        boolean sitting = bool(d, "sitting") && shifts(d, chosenAddress, false).stream().anyMatch(s -> inShift(s, now1, 1));
        o.addProperty("doctorCurrentShiftStatus", String.valueOf(sitting));
        return o;
    }

    private JsonObject doctorOr404(long id) {
        JsonObject d = store.doctor(id);
        if (d == null) throw new HttpError(404, "no such doctor");
        return d;
    }

    /** POST api/getdoctordetailsforbook_v2, doctor_details_for_book=enc{doctor_id, address_id, patient_phone_number} -> {doctor_details_for_book: enc DoctorsJson}. */
    private Answer detailsForBooking(Req r) {
        JsonObject o = r.param("doctor_details_for_book");
        JsonObject d = doctorOr404(lng(o, "doctor_id", -1));
        return r.enc("doctor_details_for_book", doctorJson(d, lng(o, "address_id", 0), true));
    }

    /** GET api/getdoctordetailsaftersearch/<doctor_id>/<address_id> (plain or enc) -> {doctor_details_for_book: enc DoctorsJson} with every address, the chosen first. */
    private Answer details(Req r) {
        JsonObject d;
        long address;
        try {
            d = doctorOr404(Long.parseLong(r.anySeg(0)));
            address = r.segments.size() > 1 ? Long.parseLong(r.anySeg(1)) : 0;
        } catch (NumberFormatException e) {
            throw new HttpError(400, "ids must be numbers");
        }
        return r.enc("doctor_details_for_book", doctorJson(d, address, false));
    }

    /*------ Doctor lists ------*/

    /** DoctorDetailList JSON of a doctor at one address. */
    static JsonObject listItem(JsonObject d, JsonObject a) {
        JsonObject o = obj("doctor_fullnm", Store.doctorName(d), "gender", d.get("sex"), "consulting_fee", str(d, "consulting_fee"));
        Store.copy(o, d, "doctor_id", "doctor_image", "categorytype", "yearsofexperience", "isbookingallowed", "tele_consultation_enabled", "tele_consultations");
        return Store.copy(o, a, "house_num", "street_name", "district", "address_name", "location", "address_id");
    }

    /**
     * POST api/get_doctor_list | api/get_doctor_list_v2, doctor_list=enc{patient_phone_number} -> {doctor_list: enc[DoctorDetailList]}:
     * the doctors (and clinics) the phone's members have appointments with; v2 adds the phone's favourites.
     */
    private Answer doctorList(Req r, boolean withFavourites) {
        String phone = str(r.param("doctor_list"), "patient_phone_number");
        Map<String, JsonObject> items = new LinkedHashMap<>();
        store.members(phone).forEach(p -> store.appointments.stream().filter(a -> a.patientId == p.get("patient_id").getAsLong())
                .forEach(a -> addItem(items, a.doctorId, a.addressId)));
        if (withFavourites) store.favourites.stream().filter(f -> f.phone.equals(phone)).forEach(f -> addItem(items, f.doctorId, f.addressId));
        return r.enc("doctor_list", Store.array(new ArrayList<>(items.values())));
    }

    private void addItem(Map<String, JsonObject> items, long doctorId, long addressId) {
        JsonObject d = store.doctor(doctorId), a = d == null ? null : Store.address(d, addressId);
        if (a != null) items.putIfAbsent(doctorId + "/" + addressId, listItem(d, a));
    }

    /**
     * POST api/patient/international_doctors, doctors=enc{intnl_search, search_str} -> {doctors: enc{doctor_list:[DoctorDetailList]}}:
     * clinics outside India (intnl_search true) or in India, whose doctor, speciality, clinic or city contains the text.
     */
    private Answer internationalDoctors(Req r) {
        JsonObject o = r.param("doctors");
        boolean abroad = bool(o, "intnl_search");
        String q = str(o, "search_str") == null ? "" : str(o, "search_str").toLowerCase(Locale.ROOT).trim();
        JsonArray list = new JsonArray();
        for (JsonObject d : store.doctors) {
            for (JsonElement ae : d.getAsJsonArray("addresses")) {
                JsonObject a = ae.getAsJsonObject();
                boolean isAbroad = !"India".equalsIgnoreCase(str(a.getAsJsonObject("pincode"), "country"));
                String hay = (Store.doctorName(d) + " " + String.join(" ", specialityNames(d)) + " " + str(a, "house_num") + " " + str(a, "district")).toLowerCase(Locale.ROOT);
                if (isAbroad == abroad && hay.contains(q)) list.add(listItem(d, a));
            }
        }
        return r.enc("doctors", obj("doctor_list", list));
    }

    /*------ Favourites ------*/

    /** GET api/getpatientfavorite/<enc phone> -> {doctor_favorite_list: enc[FavoritesJson]}. */
    private Answer favourites(Req r) {
        String phone = r.encSeg(0);
        JsonArray out = new JsonArray();
        for (Store.Favourite f : store.favourites) {
            JsonObject d = store.doctor(f.doctorId), a = d == null ? null : Store.address(d, f.addressId);
            if (!f.phone.equals(phone) || a == null) continue;
            String digits = phone.replaceAll("\\D", "");
            JsonObject addr = Store.copy(obj("add_doctor_id", d.get("doctor_id"), "pincode_id", a.getAsJsonObject("pincode").get("pincode_id")), a,
                    "address_id", "address_type", "street_name", "house_num", "address_name", "district", "location", "is_address_live");
            int count = 0;
            for (JsonElement e : d.getAsJsonArray("feedback")) count += (int) lng(e.getAsJsonObject(), "count", 1);
            JsonObject doc = Store.copy(obj("Addresses", List.of(addr), "feedback", List.of(obj("count", String.valueOf(count), "doctor_id", d.get("doctor_id")))),
                    d, "doctor_id", "firstname", "lastname", "description", "consulting_fee", "yearsofexperience", "categorytype", "recommendations",
                    "doctor_image", "isbookingallowed");
            out.add(obj("fav_patient_id", digits.isEmpty() ? 0 : Long.parseLong(digits), "fav_doctor_id", f.doctorId, "fav_clinic_id", f.addressId,
                    "isbookingallowed", d.get("isbookingallowed"), "doctor_fav", List.of(doc)));
        }
        return r.enc("doctor_favorite_list", out);
    }

    /** POST api/postpatientfavorite, post_doctor_favorite=enc{fav_doctor_id, fav_patient_id (the phone), fav_clinic_id} -> {post_doctor_favorite: enc{status:200, fav_doctor_id, fav_clinic_id}}. */
    private Answer addFavourite(Req r) {
        JsonObject o = r.param("post_doctor_favorite");
        String phone = str(o, "fav_patient_id");
        long doctor = lng(o, "fav_doctor_id", -1), address = lng(o, "fav_clinic_id", -1);
        JsonObject d = doctorOr404(doctor);
        if (Store.address(d, address) == null || phone == null) throw new HttpError(404, "no such clinic");
        if (store.favourites.stream().noneMatch(f -> f.phone.equals(phone) && f.doctorId == doctor && f.addressId == address))
            store.favourites.add(new Store.Favourite(phone, doctor, address));
        return r.enc("post_doctor_favorite", obj("status", 200, "fav_doctor_id", doctor, "fav_clinic_id", address));
    }

    /** POST api/DeleteFavorite, unfavorite_doctor=enc{fav_doctor_id, fav_patient_id (the phone), fav_clinic_id} -> {"status":200} (ignored), 404 if not a favourite. */
    private Answer removeFavourite(Req r) {
        JsonObject o = r.param("unfavorite_doctor");
        String phone = str(o, "fav_patient_id");
        long doctor = lng(o, "fav_doctor_id", -1), address = lng(o, "fav_clinic_id", -1);
        if (!store.favourites.removeIf(f -> f.phone.equals(phone) && f.doctorId == doctor && f.addressId == address))
            throw new HttpError(404, "not a favourite");
        return Answer.ok();
    }
}
