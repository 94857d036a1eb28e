/*
 * Plain holder for one follow-up message tied to a clinic: a clinic ID, a UUID string, the message
 * text and a dateTime long. Each has a getter and setter, with no checks.
 */
package com.oblerio.yixin.core.model;

public class ClinicFollowUpMassage {

    private int clinicId;

    private String UUID;

    private String massage;

    private long dateTime;

    public int getClinicId() {
        return clinicId;
    }

    public void setClinicId(int clinicId) {
        this.clinicId = clinicId;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public long getDateTime() {
        return dateTime;
    }

    /**
     * The value is stored and returned as given; the class applies no unit conversion.
     */
    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
