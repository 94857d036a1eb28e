/*
 * Pairs a UserGeneral with extra details: a requirement type, an age, a patient remark and a
 * new-message flag. Unset, age is 0 and newMessage is false, while the String and UserGeneral
 * fields are null, so readers can only tell an unset field from a set one for the object fields.
 */
package com.oblerio.yixin.core.model;

public class ClinicUserExtendVo {

	private String requireType;

	private int age;

	private String patientRemark;

    private boolean newMessage;

    private UserGeneral userGeneral;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public UserGeneral getUserGeneral() {
        return userGeneral;
    }

    public void setUserGeneral(UserGeneral userGeneral) {
        this.userGeneral = userGeneral;
    }

    public String getRequireType() {
        return requireType;
    }

    public void setRequireType(String requireType) {
        this.requireType = requireType;
    }

    public String getPatientRemark() {
        return patientRemark;
    }

    public void setPatientRemark(String patientRemark) {
        this.patientRemark = patientRemark;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }
}
