/*
 * Carries a doctor's weekly slot grids, one for booked slots and an optional one for
 * tele-consultation slots, read from JSON by Gson and passed as a Parcelable. Both grids go
 * through the private write2DimArray and read2DimArray helpers. The tele grid is preceded by a
 * presence byte, so a null grid survives the round trip.
 */
package com.belmelor.patient.belmelor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HeartBeat implements Parcelable {

    @SerializedName("doctor_id")
    long doctorId;
    @SerializedName("bookedslotsforweek")
    private int[][] bookedSlotsForWeek = new int[7][24];
    @SerializedName("tele_consultation_slots")
    private int[][] teleConsultationSlotForWeek;

    protected HeartBeat(Parcel in) {
        bookedSlotsForWeek = read2DimArray(in);
        doctorId = in.readLong();
        teleConsultationSlotForWeek = in.readByte() != 0 ? read2DimArray(in) : null;
    }

    private int[][] read2DimArray(Parcel in) {
        int[][] out = null;
        int size = in.readInt();
        out = new int[size][];
        // Each row is stored as its length, followed by writeIntArray's own length and values. The
        // first length sizes the array so that readIntArray's length check passes; for example, a
        // 2 by 3 grid is written as 2, then for each row 3, 3 and three values.
        for (int i = 0; i < size; i++) {
            out[i] = new int[in.readInt()];
            in.readIntArray(out[i]);
        }
        return out;
    }

    private void write2DimArray(int[][] array, Parcel out) {
        out.writeInt(array.length);
        for (int[] row : array) {
            out.writeInt(row.length);
            out.writeIntArray(row);
        }
    }

    public static final Creator<HeartBeat> CREATOR = new Creator<HeartBeat>() {
        @Override
        public HeartBeat createFromParcel(Parcel in) {
            return new HeartBeat(in);
        }

        @Override
        public HeartBeat[] newArray(int size) {
            return new HeartBeat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * With true this returns null when no tele grid was received.
     */
    public int[][] getBookedSlotsForWeek(boolean teleConsultation) {
        return (teleConsultation)? teleConsultationSlotForWeek : bookedSlotsForWeek;
    }

    public long getDoctor_id() {
        return doctorId;
    }

    public void setBookedSlotsForWeek(int[][] bookedSlotsForWeek) {
        this.bookedSlotsForWeek = bookedSlotsForWeek;
    }

    public void setDoctor_id(long doctorId) {
        this.doctorId = doctorId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        write2DimArray(bookedSlotsForWeek,dest);
        dest.writeLong(doctorId);
        dest.writeByte((byte) (teleConsultationSlotForWeek != null ? 1 : 0));
        if (teleConsultationSlotForWeek != null) {
            write2DimArray(teleConsultationSlotForWeek, dest);
        }
    }
}
