/*
 * Groups four fixed integer constants named as resource ids; the class has no behavior.
 */
package resources;

public final class StringIds {
    public static final int firstResId = 2131886086;
    public static final int secondResId = 2131886507;
    public static final int thirdResId = 2131886519;
    public static final int fourthResId = 2131886520;
}
