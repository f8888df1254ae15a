/*
 * Holds a display text and a one-byte state, and turns that state into a boxed integer code
 * through getStateValue. The selection flag only changes the result when the state is unavailable.
 * The state starts as unknown, changes only through setState, and toString returns the text.
 */
package app.contact;

import java.io.Serializable;

public class Badge implements Serializable
{
    public static final byte STATE_RATINGAVAILABILITY_UNKNOWN = 0;
    public static final byte STATE_RATINGAVAILABILITY_UNAVAILABLE = 1;
    public static final byte STATE_RATINGAVAILABILITY_AVAILABLE = 2;
    public static final byte STATE_RATINGAVAILABILITY_STRIKED_THROUGH = 3;

    private final String text;
    private byte state = STATE_RATINGAVAILABILITY_UNKNOWN;

    public Badge(String text) {
        this.text = text;
    }

    /**
     * Returns an Integer. Available and struck-through give 2. Unavailable gives 2 if selected and
     * 1 otherwise. Unknown, or any byte outside the four constants, falls to default and gives 3.
     */
    public Object getStateValue(boolean selected) {
        Object value;
        switch (this.state) {
            case STATE_RATINGAVAILABILITY_AVAILABLE:
                value = 2;
                break;
            case STATE_RATINGAVAILABILITY_UNAVAILABLE:
                if (selected) {
                    value = 2;
                } else {
                    value = 1;
                }
                break;
            case STATE_RATINGAVAILABILITY_STRIKED_THROUGH:
                value = 2;
                break;
            default:
                value = 3;
                break;
        }
        return value;
    }

    public String getText() {
        return text;
    }

    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return this.text;
    }

}
