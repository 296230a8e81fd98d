/*
 * Immutable holder of an index, a date, a body and a type for one message, built either from
 * values or from a Parcel.
 */
package com.valralin.textat.model;

import android.os.Parcel;

public class MessageSet {
    private final int index;
    private final String date;
    private final String body;
    private final String type;


    public MessageSet( int index, String date, String body, String type) {
        super();
        this.index = index;
        this.date = date;
        this.body = body;
        this.type = type;
    }

    /**
     * Reads an int and then three strings, so the Parcel must have been filled in that same order.
     */
    public MessageSet(Parcel parcel) {
        index = parcel.readInt();
        date = parcel.readString();
        body = parcel.readString();
        type = parcel.readString();
    }

    public int getIndex() {
        return index;
    }

    public String getDate() {
        return date;
    }

    public String getMsgBody() {
        return body;
    }

    public String getType() {
        return type;
    }
}
