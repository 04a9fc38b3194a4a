// Stand-in for the patient app's backend, for tests and local runs: health records, and the Cloudinary signature, upload and file serving.
package com.belmelor.stub.server;

import static com.belmelor.stub.server.Store.bool;
import static com.belmelor.stub.server.Store.lng;
import static com.belmelor.stub.server.Store.obj;
import static com.belmelor.stub.server.Store.str;

import com.belmelor.stub.server.Store.HealthRecord;
import com.belmelor.stub.server.StubServer.Answer;
import com.belmelor.stub.server.StubServer.HttpError;
import com.belmelor.stub.server.StubServer.Req;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class RecordApi {

    private static final String CLOUD = "stub";
    private static final String[] GROUPS = {"DoctorUploadedPrescriptions", "PrescriptionsUploadedByPatient", "ReportsUploadedByPatient",
            "DoctorUploadedPrescriptionswithoutAppt"};

    private final StubServer srv;
    private final Store store;
    private final String apiKey, apiSecret;

    RecordApi(StubServer srv, Store store) {
        this.srv = srv;
        this.store = store;
        apiKey = store.newCode(15);
        apiSecret = store.newCode(12) + "s" + store.newCode(12);
    }

    void register() {
        srv.route("api/getimage", false, this::countsByDoctor);
        srv.route("api/getprescriptionsforadoctor", false, this::recordsOfDoctor);
        srv.route("api/postPatientPrescription", false, this::addRecordImage);
        srv.route("api/get_patient_health_records", false, this::latestTwo);
        srv.route("api/getcloudinarysignature_v3", false, this::cloudinarySignature);
        srv.route("v1_1", true, this::upload);
        srv.route("media", true, this::file);
    }

    /** A stored file's address on this server (seed paths are relative). */
    private String url(String path) {
        return path.startsWith("http") ? path : srv.baseUrl() + path;
    }

    private List<String> urls(HealthRecord r) {
        return r.images.stream().map(this::url).collect(Collectors.toList());
    }

    /** Which of the app's four record groups a record falls in. */
    private static String group(HealthRecord r) {
        if (r.addedBy.equals("doctor")) return r.appointmentId != 0 ? GROUPS[0] : GROUPS[3];
        return r.prescription ? GROUPS[1] : GROUPS[2];
    }

    /** Records of a patient grouped by doctor (a doctor not in the app is keyed by the name typed for it). */
    private Map<String, List<HealthRecord>> byDoctor(long patientId) {
        Map<String, List<HealthRecord>> map = new LinkedHashMap<>();
        store.records.stream().filter(r -> r.patientId == patientId).sorted(Comparator.comparing((HealthRecord r) -> r.created).reversed())
                .forEach(r -> map.computeIfAbsent(r.doctorId != 0 ? "#" + r.doctorId : "@" + r.doctorName, k -> new ArrayList<>()).add(r));
        return map;
    }

    private JsonObject doctorHead(HealthRecord r) {
        JsonObject d = store.doctor(r.doctorId);
        return d != null ? Store.copy(new JsonObject(), d, "doctor_id", "firstname", "lastname", "sex", "doctor_image")
                : obj("doctor_id", 0, "firstname", r.doctorName, "lastname", "", "sex", null, "doctor_image", "");
    }

    private long patientOr404(long id) {
        if (store.patient(id) == null) throw new HttpError(404, "no such patient");
        return id;
    }

    /** GET api/getimage/<enc patient id> -> {prescription_report_count: enc[HealthRecordDoctorList]}: per doctor, image counts per group. */
    private Answer countsByDoctor(Req r) {
        long patientId = patientOr404(r.encLong(0));
        JsonArray out = new JsonArray();
        for (List<HealthRecord> list : byDoctor(patientId).values()) {
            JsonObject o = doctorHead(list.get(0));
            for (String g : GROUPS) {
                int images = list.stream().filter(x -> group(x).equals(g)).mapToInt(x -> x.images.size()).sum();
                o.add(g, StubServer.GSON.toJsonTree(images == 0 ? List.of()
                        : List.of(obj("img_patient_id", patientId, "img_doctor_id", list.get(0).doctorId, "count", String.valueOf(images)))));
            }
            out.add(o);
        }
        return r.enc("prescription_report_count", out);
    }

    /** GET api/getprescriptionsforadoctor/<enc doctor id>/<enc patient id> -> {prescription_report_image: enc[HealthRecords]} (ImagesDetails per record, newest first). */
    private Answer recordsOfDoctor(Req r) {
        long doctorId = r.encLong(0), patientId = patientOr404(r.encLong(1));
        JsonArray out = new JsonArray();
        for (List<HealthRecord> list : byDoctor(patientId).values()) {
            if (list.get(0).doctorId != doctorId) continue;
            JsonObject o = doctorHead(list.get(0));
            for (String g : GROUPS) {
                JsonArray items = new JsonArray();
                for (HealthRecord x : list)
                    if (group(x).equals(g)) items.add(obj("image_data_final", urls(x), "img_patient_id", x.patientId, "img_doctor_id", x.doctorId, "createdtm", x.createdtm));
                o.add(g, items);
            }
            out.add(o);
        }
        return r.enc("prescription_report_image", out);
    }

    /**
     * POST api/postPatientPrescription, prescription_report=enc{final_image_data[1-4], createdtm, updatedtm, img_patient_id,
     * img_doctor_name, phone_num, img_doctor_id, is_prescription, zone_offset} -> {prescription_report: enc{status:200, record_id, images}}.
     * Images posted with the same patient, doctor, kind and createdtm join one record.
     */
    private Answer addRecordImage(Req r) {
        JsonObject o = r.param("prescription_report");
        long patientId = patientOr404(lng(o, "img_patient_id", -1));
        String image = null;
        for (String k : new String[]{"final_image_data", "final_image_data1", "final_image_data2", "final_image_data3", "final_image_data4"})
            if (str(o, k) != null) image = str(o, k);
        if (image == null) throw new HttpError(400, "no final_image_data");
        long doctorId = lng(o, "img_doctor_id", 0);
        JsonObject d = store.doctor(doctorId);
        if (d == null) doctorId = 0;
        String doctorName = d != null ? Store.doctorName(d) : String.valueOf(str(o, "img_doctor_name"));
        boolean prescription = bool(o, "is_prescription");
        String created = str(o, "createdtm");
        long did = doctorId;
        Predicate<HealthRecord> same = x -> x.patientId == patientId && x.doctorId == did && x.addedBy.equals("patient")
                && x.prescription == prescription && String.valueOf(x.createdtm).equals(created) && x.doctorName.equals(doctorName);
        HealthRecord rec = store.records.stream().filter(same).findFirst().orElse(null);
        if (rec == null) {
            rec = new HealthRecord();
            rec.id = store.newId();
            rec.patientId = patientId;
            rec.doctorId = doctorId;
            rec.doctorName = doctorName;
            rec.prescription = prescription;
            rec.createdtm = created;
            try {
                rec.created = Store.parseTime(created, str(o, "zone_offset"));
            } catch (DateTimeParseException | NullPointerException e) {
                rec.created = Instant.now();
            }
            store.records.add(rec);
        }
        rec.updatedtm = str(o, "updatedtm");
        if (!rec.images.contains(image)) rec.images.add(image);
        return r.enc("prescription_report", obj("status", 200, "record_id", rec.id, "images", rec.images.size()));
    }

    /**
     * POST api/get_patient_health_records, health_records=enc{phone_number} -> {health_records: enc[LastAddedRecords]}: the two newest
     * records of the phone's members {img_patient_id_v2, patient_fullnm, img_doctor_id, doctor_fullnm, image_data_final, createdtm, added_by, is_prescription}.
     */
    private Answer latestTwo(Req r) {
        String phone = str(r.param("health_records"), "phone_number");
        List<HealthRecord> mine = new ArrayList<>();
        for (JsonObject p : store.members(phone)) {
            long id = p.get("patient_id").getAsLong();
            store.records.stream().filter(x -> x.patientId == id).forEach(mine::add);
        }
        mine.sort(Comparator.comparing((HealthRecord x) -> x.created).thenComparing(x -> x.id).reversed());
        JsonArray out = new JsonArray();
        for (HealthRecord x : mine.subList(0, Math.min(2, mine.size())))
            out.add(obj("img_patient_id_v2", String.valueOf(x.patientId), "patient_fullnm", store.patient(x.patientId).get("patient_fullnm"),
                    "img_doctor_id", String.valueOf(x.doctorId), "doctor_fullnm", x.doctorName, "image_data_final", urls(x),
                    "createdtm", x.createdtm, "added_by", x.addedBy, "is_prescription", x.prescription));
        return r.enc("health_records", out);
    }

    /*------ Cloudinary stand-in ------*/

    /** Cloudinary's request signature: SHA-1 hex of the sorted "key=value" pairs joined by '&', followed by the secret. */
    private String sign(Map<String, String> params) {
        String joined = new TreeMap<>(params).entrySet().stream().filter(e -> !e.getValue().isEmpty())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        try {
            return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest((joined + apiSecret).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST api/getcloudinarysignature_v3, image_upload_cloudinary=enc{public_id, patient_id} -> {image_upload_cloudinary:
     * enc{signature, public_id, api_key, timestamp, folder, cloudinary_url}}; cloudinary_url is "cloudinary://KEY@stub?upload_prefix=
     * <this server>", so the Cloudinary library uploads here (POST v1_1/stub/image/upload).
     */
    private Answer cloudinarySignature(Req r) {
        JsonObject o = r.param("image_upload_cloudinary");
        String publicId = str(o, "public_id");
        if (publicId == null || publicId.isBlank()) throw new HttpError(400, "no public_id");
        Map<String, String> params = new TreeMap<>();
        params.put("public_id", publicId);
        params.put("timestamp", String.valueOf(Instant.now().getEpochSecond()));
        params.put("folder", "patients/" + lng(o, "patient_id", 0));
        JsonObject out = obj("signature", sign(params), "api_key", apiKey,
                "cloudinary_url", "cloudinary://" + apiKey + "@" + CLOUD + "?upload_prefix=" + srv.baseUrl().replaceAll("/$", ""));
        params.forEach(out::addProperty);
        return r.enc("image_upload_cloudinary", out);
    }

    /**
     * POST v1_1/stub/<resource type>/upload, multipart (file + signed params as the Cloudinary library sends them) -> Cloudinary's
     * upload answer {public_id, version, signature, format, resource_type, type, bytes, created_at, url, secure_url}; 401 if the
     * signature is wrong. The file is kept and served at media/<folder>/<public_id>.<format>.
     */
    private Answer upload(Req r) {
        if (r.segments.size() != 3 || !r.segments.get(0).equals(CLOUD) || !r.segments.get(2).equals("upload"))
            throw new HttpError(404, "no such upload endpoint");
        Map<String, String> params = new TreeMap<>();
        byte[] file = null;
        String fileName = "";
        String type = String.valueOf(r.exchange.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (b < 0) throw new HttpError(400, "not multipart");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(headers, "name");
            if (name == null) continue;
            if (name.equals("file")) {
                // A part named file is always kept as its raw bytes in this stub, while Cloudinary
                // also takes a remote URL or a base64 data URI in the file field and fetches or
                // decodes it; sent that way here, the text itself is stored as the file.
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                fileName = String.valueOf(attribute(headers, "filename"));
            } else {
                params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String signature = params.remove("signature"), key = params.remove("api_key");
        params.remove("resource_type");
        long timestamp = lng(StubServer.GSON.toJsonTree(params).getAsJsonObject(), "timestamp", 0);
        if (file == null || !apiKey.equals(key) || !sign(params).equals(signature) || Math.abs(Instant.now().getEpochSecond() - timestamp) > 3600)
            return Answer.json(file == null ? 400 : 401, obj("error", obj("message", file == null ? "Missing required parameter - file" : "Invalid Signature")));
        // The format comes from the PNG, JPEG or PDF leading bytes, else the file name's
        // extension, else "bin", and any content is accepted in this stub, unlike Cloudinary,
        // which rejects with an invalid image error bytes it cannot read as an image on the image
        // upload path.
        String format = format(file, fileName);
        String folder = params.getOrDefault("folder", "");
        // Without a public_id this stub names the upload "upload_" plus the store's next
        // sequential id, unlike Cloudinary, which generates a random public_id.
        String publicId = (folder.isEmpty() ? "" : folder + "/") + params.getOrDefault("public_id", "upload_" + store.newId());
        String path = "media/" + publicId + "." + format;
        store.media.put(path.substring("media/".length()), new Store.Media(contentType(format), file));
        StubServer.log("stored " + file.length + " bytes at " + path);
        // This answer carries fewer fields than Cloudinary's image upload answer, which also has
        // width, height, etag and asset_id; here secure_url is the same server address as url,
        // unlike Cloudinary, where secure_url is the https delivery address.
        return Answer.json(obj("public_id", publicId, "version", timestamp, "signature", signature, "format", format,
                "resource_type", r.segments.get(1), "type", "upload", "bytes", file.length, "created_at", Instant.now().toString(),
                "original_filename", fileName.replaceAll("\\.[^.]*$", ""), "url", url(path), "secure_url", url(path)));
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String format(byte[] f, String fileName) {
        if (f.length > 3 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G') return "png";
        if (f.length > 2 && (f[0] & 0xff) == 0xFF && (f[1] & 0xff) == 0xD8) return "jpg";
        if (f.length > 3 && f[0] == '%' && f[1] == 'P' && f[2] == 'D' && f[3] == 'F') return "pdf";
        int dot = fileName.lastIndexOf('.');
        return dot >= 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1).toLowerCase() : "bin";
    }

    private static String contentType(String format) {
        switch (format) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "pdf": return "application/pdf";
            default: return "application/octet-stream";
        }
    }

    /** GET media/<path> -> the stored bytes. */
    private Answer file(Req r) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < r.segments.size(); i++) parts.add(r.seg(i));
        Store.Media m = store.media.get(String.join("/", parts));
        if (m == null) throw new HttpError(404, "no such file");
        return new Answer(200, m.contentType, m.bytes);
    }
}
