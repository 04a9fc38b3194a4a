/*
 * Stores a reminder's time, session type and enable flag as strings. It also decodes session names
 * such as MorningBeforeMeal into a part-of-day slot and a before-or-after-meal flag. Both decoders
 * find the session's index with getShiftTypeFromSession, then split the hyphenated entry at that
 * index in mealSessions.
 */
package com.belmelor.patient.belmelor.model;

public class ReminderTime {
    private String mTime;
    private String mSessionType;
    private String mEnableFlag;

    /**
     * The order must match the local list in getShiftTypeFromSession, because the index it returns
     * is used to read this array.
     */
    String[] mealSessions = {"Night-BeforeMeal", "Night-AfterMeal", "Morning-BeforeMeal", "Morning-AfterMeal",
            "AfterNoon-BeforeMeal", "AfterNoon-AfterMeal", "Evening-BeforeMeal", "Evening-AfterMeal"};

    public String getTime() {
        return mTime;
    }
    public String getSessionType()
    {
        return mSessionType;
    }
    /**
     * Returns four slots for Morning, AfterNoon, Evening and Night, all -1 except the matched
     * part, which is set to 1. For NightBeforeMeal the index is 0, which gives {-1, -1, -1, 1}.
     */
    public int[] getShiftFromSessionType(String sessionType) {
        int[] shiftArray = {-1,-1,-1,-1};

        int index = getShiftTypeFromSession(sessionType);
        String[] sessionDivided = mealSessions[index].split("-");
        if (sessionDivided[0].equals("Morning"))
            shiftArray[0] = 1;
        else if (sessionDivided[0].equals("AfterNoon"))
            shiftArray[1] = 1;
        else if (sessionDivided[0].equals("Evening"))
            shiftArray[2] = 1;
        else if (sessionDivided[0].equals("Night"))
            shiftArray[3] = 1;

        return shiftArray;
    }

    public int getShiftTypeFromSession(String sessionType)
    {
        int index = 0;
        String[] sessions =  {"Night-BeforeMeal", "Night-AfterMeal", "Morning-BeforeMeal", "Morning-AfterMeal",
                "AfterNoon-BeforeMeal", "AfterNoon-AfterMeal", "Evening-BeforeMeal", "Evening-AfterMeal"};

        // Compares against names with the hyphens removed, so the input must have no hyphen and
        // its case must match. When nothing matches, the loop ends with index 8, and the callers
        // then read mealSessions[8], which throws ArrayIndexOutOfBoundsException.
        for(index = 0;  index < 8; index++)
        {
            sessions[index] = sessions[index].replace("-","");
            if(sessionType.equals(sessions[index]))
                break;
        }
        return index;
    }


    /**
     * True only when the matched session ends in BeforeMeal; for EveningAfterMeal the index is 7
     * and the result is false.
     */
    public Boolean getMealStatusFromSessionType(String sessionType)
    {
        int index = getShiftTypeFromSession(sessionType);
        String[] sessionDivided = mealSessions[index].split("-");
        if(sessionDivided[1].equals("BeforeMeal"))
            return true;
        else
            return false;

    }

    public String getEnableFlag() {
        return mEnableFlag;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public void setSessionType(String mSessionType) {
        this.mSessionType = mSessionType;
    }

    public void setmEnableFlag(String mEnableFlag) {
        this.mEnableFlag = mEnableFlag;
    }
}
