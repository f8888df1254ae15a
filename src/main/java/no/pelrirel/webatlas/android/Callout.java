package no.pelrirel.webatlas.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * This class is used to display information about a POI or a location. A
 * Callout has a main heading and one or more lines of details.
 */
public class Callout {
    /** The text that is the header of the Callout. */
    private String text = "Test main heading";
    /** Array of all the lines of text in the Callout. */
    private String[] lines;
    /** Array of widths of all the Strings in the <code>lines</code> array. */
    private float[] lineWidths;
    /** Keeps track of how many lines of text are in the Callout. */
    private int lineCount;
    /** The background image used for this Callout. */
    private NinePatchDrawable normalBackground, selectedBackground;

    private Paint paint;
    private Rect backgroundBounds;
    private Rect textBounds;

    /** The color of the font used in this Callout. */
    private int textColor = Color.TRANSPARENT;
    /** Indicates to the program if enough information has been put into this
     * Callout yet. */
    private boolean hasText = false;
    /** Determines if the Callout should be drawn. */
    private boolean enabled = false;
    /** Determines if the Callout should be drawn selected. */
    private boolean selected;
    /** The {@link GeoPoint} that this Callout is pointing at. */
    private GeoPoint position;
    /** The POI this Callout is constraited to. */
    private MapMarker marker;
    /** The density of the device used for scaling dp */
    private int scaledDensity = (int)(WAMapView.getInstance().getContext().getResources().getDisplayMetrics().density + 0.5f);


    /**
     * Uses white as the font colour.
     */
    public Callout(GeoPoint position, NinePatchDrawable background, NinePatchDrawable backgroundSelected) {
        this(position, background, backgroundSelected, Color.WHITE);
    }

    /**
     * Field initializers run before this body, so WAMapView.getInstance() must already have a
     * context when any Callout is built.
     */
    public Callout(GeoPoint position, NinePatchDrawable background, NinePatchDrawable backgroundSelected, int fontColor) {
        this.position = position;
        this.normalBackground = background;
        this.selectedBackground = backgroundSelected;

        //paint object for rendering the text
        paint = new Paint();
        // Text size is 12 times the density rounded to an int. Density 1.5 gives (int)2.0 = 2, so
        // 24 px; density 0.75 gives 1, so 12 px.
        paint.setTextSize(12 * scaledDensity);
        paint.setStrokeWidth(0);
        paint.setColor(fontColor);


        backgroundBounds = new Rect();
        textBounds = new Rect();
    }

    /**
     * Draws the Callout onto the specified {@link Canvas}. Subclasses provide
     * the implementation.
     *
     * @param canvas the {@link Canvas} to draw the Callout onto.
     */
    public void draw(Canvas canvas) {
        // Subclasses must override this; the base version throws a NullPointerException.
        throw null;
    }

    /**
     * Returns the MapMarker associated with this Callout
     *
     * @return The associated MapMarker
     */
    public MapMarker getMarker() {
        return marker;
    }

    /**
     * Returns the bounds of the content of this callout, suitable for hit detection etc.
     * Subclasses provide the implementation.
     * 
     * @return the bounds of this callout
     */
    public Rect getBounds() {
        // Subclasses must override this; the base version throws a NullPointerException.
        throw null;
    }

    public GeoPoint getPosition() {
        return position;
    }

    /**
     * Returns the <code>boolean</code> if this Callout is selected.
     *
     * @return <code>true</code> if this Callout is selected, and
     *         <code>false</code> if not.
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Returns the <code>boolean</code> if this Callout is enabled.
     *
     * @return <code>true</code> if this Callout is enabled, and
     *         <code>false</code> if not.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets this Callout to be selected.
     *
     * @param selected <code>true</code> for this Callout to be selected, and
     *  <code>false</code> if not.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Set marker to make the Callout point at a POI.
     *
     * @param marker the POI that is going to have the Callout drawn above it
     */
    public void setMarker(MapMarker marker) {
        this.marker = marker;
    }

    /*
     * Sets the position of this Callout.
     * 
     * @param position The new location
     */
    public void setPosition(GeoPoint position) {
        this.position = position;
    }
    
    /**
     * Tells the Callout to be enabled and therefore displayed or to be disabled
     * and not shown on the map.
     *
     * @param enabled <code>true</code> for this Callout to be enabled, and
     *  <code>false</code> if not.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the text to display in the Callout.
     * New line is defined by "\n"
     *
     * @param string the text to display in the Callout
     * @throws IllegalArgumentException If the given string is empty.
     */
    public void setText(final String string) {
        // A null argument throws from trim. Whitespace-only text is rejected like empty text.
        String text = string.trim();
        if (text.length() == 0) {
            throw new IllegalArgumentException("The text must be longer than 0.");
        }
        this.text = text.trim();

        // "Title\nLine 2" gives two lines. Consecutive newlines produce empty lines, and because
        // the text was trimmed there is no trailing empty line.
        this.lines = text.split("\n");
        // One width per line, left at zero here.
        this.lineWidths = new float[lines.length];

        this.lineCount = 1;
        // Marks that the Callout now has text to show.
        this.hasText = true;
    }

}
