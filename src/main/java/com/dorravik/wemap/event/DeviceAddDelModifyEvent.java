/*
 * Carries only an add, modify or delete state, with no device attached.
 */
package com.dorravik.wemap.event;

public class DeviceAddDelModifyEvent {
    public enum STATE {
        ADD, MODIFY, DEL
    }

    public STATE state;
}
