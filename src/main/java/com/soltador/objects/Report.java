package com.soltador.objects;

import android.os.Parcelable;

/**
 * A report that can be handed on in a Bundle; CommonReport is the report of the app.
 */
public abstract class Report implements Parcelable {
}
