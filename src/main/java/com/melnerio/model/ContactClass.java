package com.melnerio.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A phone contact. A contact that is not saved on the device has id 0. Also passed between
 * screens as JSON, where the number is named "defNumber".
 */
public class ContactClass {
    private Long id = 0L;
    private String name;
    @SerializedName("defNumber")
    private String number;
    private String label;
    public String company;
    public String email;
    public ArrayList<ContactNumberClass> numbers;
    private byte[] photoThumbnail;
    private transient Context context;

    public ContactClass() {
    }

    /** A section header of the contact list; the text is its letter. */
    public ContactClass(String header) {
        this.name = header;
    }

    public ContactClass(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Gives an unsaved contact a new unique id. */
    public void assignId() {
        id = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPhotoThumbnail() {
        return photoThumbnail;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void addNumber(ContactNumberClass number) {
        if (numbers == null) {
            numbers = new ArrayList<>();
        }
        numbers.add(number);
    }
}
