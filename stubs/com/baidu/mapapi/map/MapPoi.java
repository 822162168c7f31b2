/*
 * Stand-in for com.baidu.mapapi.map.MapPoi of the Baidu Map SDK (not served). The stand-in map
 * shows no points of interest, so none is ever made.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
