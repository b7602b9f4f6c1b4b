/*
 * Empty class declaring no fields, methods or constructors.
 */
package me.braderio.app.utility;

public class Garbage {}
