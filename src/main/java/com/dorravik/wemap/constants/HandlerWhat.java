/*
 * Declares an empty class with no constants or methods.
 */
package com.dorravik.wemap.constants;

public class HandlerWhat {
}
