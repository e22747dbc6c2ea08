/*
 * Has no members and is the parameter type of one HandoffQueue constructor.
 */
package app.async;

public class Marker {
}
