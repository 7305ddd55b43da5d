package com.dordetor.saathi.model;

/**
 * A member picked for a new group.
 */
public class SelectedGroupMember {
}
