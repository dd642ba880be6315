/*
 * Stand-in for jsqlite.Constants of SpatiaLite's Java binding (jsqlite): only the open mode the
 * VelviDex code uses.
 */
package jsqlite;

/**
 * Open modes of {@link Database#open(String, int)}.
 */
public final class Constants {

    /** Opens an existing database for reading only. */
    public static final int SQLITE_OPEN_READONLY = 0x00000001;

    private Constants() {
    }
}
