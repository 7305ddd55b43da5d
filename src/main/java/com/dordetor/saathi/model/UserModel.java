/*
 * A bean of three strings with getters and setters and no logic. Every field is null until set.
 */
package com.dordetor.saathi.model;

/**
 * A phone contact.
 */
public class UserModel {

    private String firstName;
    private String status;
    private String emailAddress;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
