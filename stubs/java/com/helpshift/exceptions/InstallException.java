/*
 * Stand-in for Helpshift's InstallException: thrown when install is given invalid credentials.
 */
package com.helpshift.exceptions;

public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
