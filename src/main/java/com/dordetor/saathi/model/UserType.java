package com.dordetor.saathi.model;

/**
 * Kind of a chat row; the names are stored in the database and read back with valueOf.
 */
public enum UserType {
    SELF, OTHER, DOCUMENT, AUIDO, CONTACT, LOCATION, SEND_IMAGE,
    RECEIVE_Contact, RECEIVE_IMAGES, RECEIVE_location, RECEIVE_audio, RECEIVE_doc, Date_Seprator
}
