/*
 * Stand-in for jsqlite.Exception of SpatiaLite's Java binding (jsqlite), which is not served by any
 * repository: the checked error of the Database / Stmt calls below.
 */
package jsqlite;

/**
 * Error raised by a database call.
 */
public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }
}
