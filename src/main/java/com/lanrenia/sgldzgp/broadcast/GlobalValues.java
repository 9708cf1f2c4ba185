/*
 * Holds the two alarm action strings shared by the scheduler and AlarmReceiver.
 */
package com.lanrenia.sgldzgp.broadcast;

public class GlobalValues {
    public static final String TIMER_ACTION_REPEATING = "com.e_eduspace.TIMER_ACTION_REPEATING";
    public static final String TIMER_ACTION = "com.e_eduspace.TIMER_ACTION1";
}
