/*
 * A plain holder for one stored prescription or report image: the member, the doctor's id and
 * name, the date, whether it is a prescription or a report, and the image as a local path, a Uri
 * string and a cloud path. All eight fields are strings with getters and setters and no checks.
 */
package com.belmelor.patient.belmelor.model;

/**
 * A prescription or report image the user added, as stored in patient_prescription_report_detail.
 */
public class ReportPrescription {

    /**
     * Each field starts null and nothing converts or validates it; the date stays text in whatever
     * format it was set.
     */
    private String date, doctorId, doctorName, memberId, isPrescriptionOrReport, localImagePath, uriImagePath, cloudImagePath;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getIsPrescriptionOrReport() {
        return isPrescriptionOrReport;
    }

    public void setIsPrescriptionOrReport(String isPrescriptionOrReport) {
        this.isPrescriptionOrReport = isPrescriptionOrReport;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getUriImagePath() {
        return uriImagePath;
    }

    public void setUriImagePath(String uriImagePath) {
        this.uriImagePath = uriImagePath;
    }

    public String getCloudImagePath() {
        return cloudImagePath;
    }

    public void setCloudImagePath(String cloudImagePath) {
        this.cloudImagePath = cloudImagePath;
    }
}
