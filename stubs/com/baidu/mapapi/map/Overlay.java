/*
 * Stand-in for com.baidu.mapapi.map.Overlay of the Baidu Map SDK (not served): something put on
 * the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
