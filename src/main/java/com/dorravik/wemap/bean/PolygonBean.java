/*
 * Serializable type with no fields; FenceBean holds it as its polygon member.
 */
package com.dorravik.wemap.bean;

import java.io.Serializable;

public class PolygonBean implements Serializable{
}
