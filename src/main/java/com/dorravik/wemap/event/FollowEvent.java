/*
 * Holds one of four states: follow or track, each started or stopped.
 */
package com.dorravik.wemap.event;

public class FollowEvent {
    public enum STATE {
        FOLLOW_START, FOLLOW_STOP, TRACK_START, TRACK_STOP
    }

    public STATE state;
}
