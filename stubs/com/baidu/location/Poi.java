/*
 * Stand-in for com.baidu.location.Poi of the Baidu location SDK (not served). The stand-in
 * location client finds no points of interest, so none is ever made.
 */
package com.baidu.location;

public abstract class Poi {

    public abstract String getId();

    public abstract String getName();

    public abstract double getRank();
}
