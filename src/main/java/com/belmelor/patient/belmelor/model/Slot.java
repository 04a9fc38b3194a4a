/*
 * Plain holder for one numbered booking slot: its number, whether it is booked, and a start and
 * end time kept as long values, with a getter and setter for each field.
 */
package com.belmelor.patient.belmelor.model;

public class Slot {
    private int slotNumber;
    private boolean isBooked;
    private long startTime;
    private long endTime;

    // Getters and setters

    public int getSlotNumber() {
        return slotNumber;
    }

    public void setSlotNumber(int slotNumber) {
        this.slotNumber = slotNumber;
    }

    public boolean isBooked() {
        return isBooked;
    }

    public void setBooked(boolean booked) {
        isBooked = booked;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
