/*
 * Three job priority levels spaced 500 apart: LOW 0, MID 500, HIGH 1000.
 */
package in.dormero.android.handlers;

public class JobPriority {
    public static int LOW = 0;
    public static int MID = 500;
    public static int HIGH = 1000;
}
