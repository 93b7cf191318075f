/*
 * Holds one text value and three integer indices, starting empty and zero.
 */
package com.dorravik.wemap.event;

public class FenceRecEvent {

    public String recTypeValue = "";
    public int rec_typeIndex = 0;
    public int rec_SpaceIndex = 0;
    public int rec_MaxIndex = 0;
}
