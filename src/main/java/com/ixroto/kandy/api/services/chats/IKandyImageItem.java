/*
 * Image metadata as plain numbers: long dimensions, the date taken as a long, and an int
 * orientation, plus an android Location.
 */
package com.ixroto.kandy.api.services.chats;

import android.location.Location;

/**
 * Image file with its size, orientation, date taken and captured location.
 */
public interface IKandyImageItem extends IKandyFileItem {

    public Location getCapturedLocation();
    public long getDateTaken();
    public long getHeight();
    public long getWidth();
    public int getOrientation();
}
