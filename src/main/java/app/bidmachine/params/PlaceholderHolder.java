/*
 * Empty final class with no fields or methods, holding no state.
 */
package app.bidmachine.params;

public final class PlaceholderHolder {
}
