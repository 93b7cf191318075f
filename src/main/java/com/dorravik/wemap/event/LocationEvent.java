/*
 * Carries a single float speed value, which is zero until assigned.
 */
package com.dorravik.wemap.event;

public class LocationEvent {
    public float speedValue;
}
