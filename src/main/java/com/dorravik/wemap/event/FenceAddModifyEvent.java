/*
 * Pairs an add, modify or delete state with the affected fence bean.
 */
package com.dorravik.wemap.event;

import com.dorravik.wemap.bean.FenceBean;

public class FenceAddModifyEvent {
    public enum STATE {
        ADD, MODIFY, DEL
    }

    public STATE state;
    public FenceBean fenceBean;
}
