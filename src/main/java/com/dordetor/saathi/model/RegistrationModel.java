package com.dordetor.saathi.model;

/**
 * JSON body of the register call: a new user, or new name and status for an existing mobile.
 */
public class RegistrationModel {

    private String fullname;
    private String mobile;
    private String profilePic;
    private String status;

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
