/*
 * Rebuilds an Action by reading three strings, one after another; the third is wrapped in a new
 * Parameters.
 */
package com.talbetro.vdphotoselfiecapture;

import android.os.Parcel;
import android.os.Parcelable;

import com.talbetro.vdphotoselfiecapture.api.model.Action;
import com.talbetro.vdphotoselfiecapture.api.model.Parameters;

/**
 * Reads an Action back in the order Action.writeToParcel writes it: name, type, parameters.
 */
public final class ActionCreator implements Parcelable.Creator<Action> {

    @Override
    public Action createFromParcel(final Parcel in) {
        // A parcel is read in sequence, so swapping these reads would exchange the name and the
        // type.
        final String name = in.readString();
        final String type = in.readString();
        return new Action(name, type, new Parameters(in.readString()));
    }

    @Override
    public Action[] newArray(final int size) {
        return new Action[size];
    }
}
