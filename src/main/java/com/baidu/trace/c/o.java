/*
 * Empty final class declaring no fields or methods.
 */
package com.baidu.trace.c;

public final class o {
}
