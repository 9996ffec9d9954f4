/*
 * Tells fragment callbacks which request answered; weather is the only kind.
 */
package unnamed;

public enum RequestType {
    WEATHER_REQUEST
}
