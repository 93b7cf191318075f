/*
 * Carries one address string as a plain mutable public field.
 */
package com.dorravik.wemap.event;

public class AddressEvent {
    public String address;
}
