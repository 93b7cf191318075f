/*
 * Empty type with no fields, so only its class distinguishes instances.
 */
package com.dorravik.wemap.event;

public class DeviceAddEvent {
}
