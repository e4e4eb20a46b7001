package kcenter;

/**
 * The kinds of operating system the program tells apart.
 */
public enum OsType {
    osWindows,
    OsMAC,
    osOther
}
