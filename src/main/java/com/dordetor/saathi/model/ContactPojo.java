/*
 * A plain mutable bean with no logic. The no-argument constructor leaves every field at its
 * default, and the one-argument constructor sets only type. ContactAdapter reads the name, mobile
 * number, profile image, photo and auto id from it.
 */
package com.dordetor.saathi.model;

/**
 * A user or a stored conversation; type "load" marks the loading row of a paged list.
 */
public class ContactPojo {

    /**
     * ContactAdapter passes it to deleteConverstaiontById on long press. It stays 0 until set.
     */
    private int auto_increment_id;
    private String email_id;
    private String name;
    private String id;
    private String mobileNo;
    /**
     * An int, 0 by default. It is put as the "profile_photo" extra when a conversation is opened.
     */
    private int photo;
    private String profile_image;
    private String v;
    private String type;
    /**
     * false until set.
     */
    private boolean selected;

    public ContactPojo() {
    }

    /**
     * Every other field stays null here. A row built this way has no name or mobile number.
     */
    public ContactPojo(String type) {
        this.type = type;
    }

    public int getAuto_increment_id() {
        return auto_increment_id;
    }

    public void setAuto_increment_id(int auto_increment_id) {
        this.auto_increment_id = auto_increment_id;
    }

    public String getEmail_id() {
        return email_id;
    }

    public void setEmail_id(String email_id) {
        this.email_id = email_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public int getPhoto() {
        return photo;
    }

    public void setPhoto(int photo) {
        this.photo = photo;
    }

    public String getProfile_image() {
        return profile_image;
    }

    public void setProfile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    /**
     * The accessors use the lowercase suffix v.
     */
    public String getv() {
        return v;
    }

    public void setv(String v) {
        this.v = v;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
