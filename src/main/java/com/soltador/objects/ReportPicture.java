/*
 * Carries one extra photo: its row id, its data string and its index. It is built from a database
 * row or from explicit values, and getValues gives back the two data columns for storing.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An extra photo of a report: a row of the photos table.
 */
public class ReportPicture {

    private long id;
    private String photoData;
    private int photoIndex;

    /**
     * The cursor must be on a row with the _id, photodata and photoIndex columns; the last is
     * spelled in mixed case, as in the table.
     */
    public ReportPicture(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        photoData = cursor.getString(cursor.getColumnIndex("photodata"));
        photoIndex = cursor.getInt(cursor.getColumnIndex("photoIndex"));
    }

    public ReportPicture(long id, String photoData, int photoIndex) {
        this.id = id;
        this.photoData = photoData;
        this.photoIndex = photoIndex;
    }

    /**
     * The photo's columns; the caller adds reportId.
     */
    public ContentValues getValues() {
        // _id is left out, so the id held here is never written by an insert or update that uses
        // these values.
        ContentValues values = new ContentValues();
        values.put("photodata", photoData);
        values.put("photoIndex", photoIndex);
        return values;
    }

    public long getId() {
        return id;
    }

    public String getPhotoData() {
        return photoData;
    }

    public int getPhotoIndex() {
        return photoIndex;
    }
}
