package com.dordetor.saathi.model;

/**
 * Delivery state of a sent message.
 */
public enum Status {
    SENT, DELIVERED
}
