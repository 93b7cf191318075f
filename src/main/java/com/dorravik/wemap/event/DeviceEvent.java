/*
 * Pairs an add, modify or delete state with the affected device bean.
 */
package com.dorravik.wemap.event;

import com.dorravik.wemap.bean.DeviceBean;

public class DeviceEvent {
    public enum STATE {
        ADD, MODIFY, DEL
    }

    public STATE state;
    public DeviceBean deviceBean;
}
