package com.soltador.persistence.providers;

import android.content.ContentProvider;

import java.text.ParseException;
import java.util.Date;

/**
 * Base of the app's content providers.
 */
public abstract class CommonProvider extends ContentProvider {

    /**
     * The time of a date as stored in the created_at, updated_at and deleted_at columns:
     * milliseconds since the epoch, UTC.
     */
    public static long getUtcTimestamp(Date date) throws ParseException {
        return date.getTime();
    }
}
