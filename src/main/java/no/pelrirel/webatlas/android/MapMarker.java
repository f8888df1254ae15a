/*
 * Places an icon for a point of interest on the map and carries its title, position and offsets
 * through a Parcel. The icon bitmap is decoded from its resource id on the first getBounds or draw
 * call and is then cached. Both calls also recompute the screen point from MapEngine, so the
 * marker follows panning and zooming. Unless custom offsets were given, the icon's top-left corner
 * is shifted by half its size so the icon is centred on the position.
 */
package no.pelrirel.webatlas.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class is used for displaying information on a Point of Interest (POI)
 * loctated on a WAMapView.
 */
public class MapMarker implements Parcelable, BoundsProvider {

    private GeoPoint position;
    private String title;
    private String label = "";
    private boolean hasCustomOffset = false;
    protected Bitmap icon;
    private float offsetX = 0, offsetY = 0;
    private int iconResId;

    private Point2D screenPoint;
    

    public MapMarker(Parcel parcel) {
       readFromParcel(parcel);
    }

    public MapMarker(String title, GeoPoint position, int iconResourceId) {
        setTitle(title);
        setPosition(position);
        // Placeholder screen point until updateScreenPoint first runs.
        screenPoint = new Point2D(10,10);
        iconResId = iconResourceId;
    }

    public MapMarker(String title, GeoPoint position, int iconResourceId, int offsetX, int offsetY) {
        this(title, position, iconResourceId);
        this.hasCustomOffset = true;

        final float density = WAMapView.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Offsets are density-independent units turned into pixels and negated, so positive values
        // shift the icon left and up. For example, 10 at density 2 stores -20.5.
        this.offsetX = -(offsetX * density + 0.5f);
        this.offsetY = -(offsetY * density + 0.5f);
    }

    private void updateScreenPoint(){
    	// Cache icon bitmap
    	if(icon == null) {
    		icon = BitmapFactory.decodeResource(WAMapView.getInstance().getContext().getResources(), iconResId);
    		
    		// Default offsets centre the icon: a 48 by 48 pixel bitmap gets -24 and -24.
    		if(!hasCustomOffset){
    			offsetX = -(float) icon.getWidth() / 2;
        		offsetY = -(float) icon.getHeight() / 2;	
        	}
    	}
    	
		screenPoint = MapEngine.getInstance().toViewPixel(position);		
    }
    
    @Override
    public Rect getBounds() {
    	updateScreenPoint();    	
    	
    	// Each term is truncated to int separately, so these bounds may differ by a pixel from
    	// where draw places the float-positioned bitmap.
    	return new Rect((int) screenPoint.getX() + (int) offsetX, (int) screenPoint.getY() + (int) offsetY,
				(int) screenPoint.getX() + (int) offsetX + icon.getWidth(), (int) screenPoint.getY() + (int) offsetY
				+ icon.getHeight());
    }
    
    public void draw(Canvas canvas){    	
    	updateScreenPoint();
    	
    	canvas.drawBitmap(icon, (float) screenPoint.getX() + offsetX, (float) screenPoint.getY() + offsetY, null);
    }

    public GeoPoint getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are read in exactly the order that writeToParcel writes them. The icon is not
     * parcelled, so it is decoded again on first use.
     */
    protected void readFromParcel(Parcel in) {
        title = in.readString();
        position = in.readParcelable(GeoPoint.class.getClassLoader());
        screenPoint = in.readParcelable(GeoPoint.class.getClassLoader());
        iconResId = in.readInt();
        hasCustomOffset = in.readByte() != 0;
        offsetX = in.readFloat();
        offsetY = in.readFloat();
    }

    public void setPosition(GeoPoint position) {
    	this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeParcelable(position, 0);
        dest.writeParcelable(screenPoint, 0);
        dest.writeInt(iconResId);
        dest.writeByte((byte)(hasCustomOffset?1:0));
        dest.writeFloat(offsetX);
        dest.writeFloat(offsetY);
    }

    public static final Creator<MapMarker> CREATOR = new Creator<MapMarker>() {
        public MapMarker createFromParcel(Parcel in) {
            return new MapMarker(in);
        }

        public MapMarker[] newArray(int size) {
            return new MapMarker[size];
        }
    };
}
