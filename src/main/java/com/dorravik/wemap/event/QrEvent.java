/*
 * Carries one scanned string value, which is null until a caller assigns it.
 */
package com.dorravik.wemap.event;

public class QrEvent {
    public String scanValue;

}
