/*
 * Checked exception that adds nothing to Exception and has only the default constructor.
 */
package me.braderio.app.request;

@SuppressWarnings("serial")
public class ExeptionClass extends Exception {

}
