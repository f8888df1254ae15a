package no.prisarix.app1881.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.database.Analytics;
import e.a.a.call.ByteEventListener;

import java.util.ArrayList;
import java.util.Iterator;

import no.prisarix.app1881.R;
import no.prisarix.app1881.activities.ActivityMain;
import no.prisarix.app1881.activities.ActivityMap;
import no.prisarix.app1881.activities.ActivityMoreChoicesPhone;
import no.prisarix.app1881.activities.ActivityMoreChoicesTablet;

/**
 * Action bar with an optional up arrow and a taskbar icon on the left, the title next to them, and
 * action icons laid out from the right edge. Action codes: 0 search, 1 map layers, 2 hide panel, 3
 * show panel, 4 map, 6 settings, 7 close. The map layers use codes 7 to 9, sent only through the
 * listener.
 */
public class ViewActionBar1881
        extends View
{
    /**
     * The context of the view.
     */
    private Context	context	= null;
    
    
    
    /**
     * Class ActionItem holds action code, the x position where its icon starts and the icon bitmap.
     */
    private class ActionItem
    {
        /**
         * For the panel toggle this flips between 2 and 3 after each tap, so it holds the action
         * the next tap will perform.
         */
        private byte	action	= 0;
        /**
         * The left edge of the icon as last drawn. It stays 0 until the first draw, and touch
         * hit-testing reads it.
         */
        private int	left	= 0;	
        private Bitmap	icon	= null;
        
    }
    
    /**
     * List with the icon and action code of images to draw.
     */
    private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
    
    /**
     * Receives panel and map layer events.
     */
    private ByteEventListener listener = null;	// null if not set;
    
    /**
     * Bitmaps for the taskbar icon and the up arrow.
     */
    private Bitmap taskbarBitmap	= null;
    /**
     * Drawn only while showUp is true.
     */
    private Bitmap upBitmap		= null;
    
    /**
     * Keeps track of map layer selected by the user.
     */
    private byte mapLayer = 7;
    
    /**
     * Member variables.
     */
    private int backgroundColor = 0;
    private int textColor = 0;
    /**
     * Height of the taskbar bitmap, or 40 if it failed to decode. The view adds a 4 px margin
     * above and below it.
     */
    private int barHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Width of the tap area that finishes the activity: the up arrow plus the taskbar icon. It is
     * set only when the up arrow is drawn, so without it the value stays 0 and no x is below it.
     */
    private int backWidth = 0;
    /**
     * Set once finish() has been called, so that later events of the same gesture do not call it
     * again.
     */
    private boolean finishing = false;
    
    
    /**
     * Helper objects for rect operations.
     */
    private final Rect srcRect = new Rect();
    /**
     * Reused by every draw call instead of being allocated inside onDraw.
     */
    private final Rect dstRect = new Rect();
    
    /**
     * Paint used for drawing.
     */
    private final Paint paint = new Paint();
    
    
    /**
     * The current title text. 
     */
    private String title = "Directory";
    
    /**
     * True if up arrow pointing left is to be shown
     */
    private boolean showUp = true;
    
    
    /**
     * Is this running on a tablet?
     */
    private boolean tablet = false;
    
 	/**
     * When the control is created by inflation.
     * 
     * @param context
     * @param attrs
     */
    public ViewActionBar1881(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	// Used for resources and for starting activities. The close action and the back area also
    	// require it to be an Activity.
    	this.context = context;
    	setWillNotDraw(false);
    	
    	// Initialize.
    	init();
    	
    }
    
    /**
     * Draw the icon.
     * Return the x pos so the caller can cache it.
     * 
     * @param c
     * @param bmp
     * @param x
     * @return
     */
    private int drawIcon(Canvas c, Bitmap bmp, int x)
    {
        // Determine size.
        int h = bmp.getHeight();
        int w = bmp.getWidth();
        
        // Determine destination.
        int top = (viewHeight-h)/2;
        // The icon ends 14 px left of x. For example, x = 480 and w = 32 give left = 434, so it
        // spans 434..466.
        int left = (x-(w+14));
        
        // Set the rectangles.
        srcRect.set(0, 0, w, h);
        dstRect.set(left, top, (left+w), (top+h));
        
        // Draw the bitmap.
        c.drawBitmap(bmp, srcRect, dstRect, null);
        
        // The next icon is laid out to the left of this edge, and touch handling uses it as the
        // item's hit boundary.
        return left;
    }
    
    /**
     * Update the show/hide panel action icon and redraw it. 
     */
    private void updateIcon(byte action)
    {
        // Only the first item with code 2 or 3 gets the new icon. Its action code is changed by
        // the caller through handleAction's return value.
        boolean redraw = false;
        
        Iterator<ActionItem> iterator = items.iterator();
        while (iterator.hasNext())
        {
            ActionItem item = iterator.next();
            if (item.action == 2 || item.action == 3)
            {
                // Get resources.
                Resources res = context.getResources();
                
                // Determine action.
                int resid = iconForAction(action);
                
                // Get the bitmap.
                item.icon = BitmapFactory.decodeResource(res, resid);
                
                redraw = true;
                
                break;
            }
        }
        
        if (redraw)
        {
            redraw();
        }
    }
    
    /**
     * Return drawable resource ID for a given action code. 
     */
    private int iconForAction(byte action)
    {
        // Determine action.
        switch (action)
        {
            // Code 5 and unknown codes have no icon and yield resource ID 0.
            default:
                return 0;
            case 0:
                return R.drawable.ic_menu_search;
            case 1:
                return R.drawable.ic_layers;
            case 3:
                return R.drawable.ic_show_panel;
            case 2:
                return R.drawable.ic_hide_panel;
            case 4:
                return R.drawable.ic_map_wh;
            case 6:
                return R.drawable.ic_settings_wh;
            case 7:
                return R.drawable.ic_close_wh;
        }
    }
    
   /**
    * Initialize.
    */
    private void init()
    {
        // Get resources.
        Resources res = context.getResources();
        
        // Get the taskbar background.
        this.taskbarBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_taskbar);
        
        // Get the up arrow.
        this.upBitmap = BitmapFactory.decodeResource(res, R.drawable.ic_actionbar_up);
        
        // Color of taskbar background.
        this.backgroundColor = res.getColor(R.color.Blue1881);
        
        // Text color.
        this.textColor = res.getColor(R.color.White);
        
        // Set bar height.
        this.barHeight = (this.taskbarBitmap!=null? this.taskbarBitmap.getHeight():40);
    }
	    
    /**
     * Set the tablet variable
     * @param value true if tablet, false if not.
     */
    public void setTablet(boolean value)
    {
    	// Decides whether the settings action opens the tablet or the phone activity.
    	this.tablet = value;
    }
    
    /**
     * Set the listener.
     * @param value the listener, or null.
     */
    public void setListener(ByteEventListener value)
    {
    	// Receives the panel codes 2/3 and the map layer codes 7 to 9 through the same callback.
    	this.listener = value;
    }
    
    /**
     * Set the title.
     * @param titleId a resource ID
     */
    public void setTitle(int titleId)
    {
    	// Does not redraw; the new title appears on the next draw.
    	this.title = context.getResources().getString(titleId);
    }
    
    
    /**
     * Set the visibility of the up arrow.
     * @param value
     */
    public void setShowUp(boolean value)
    {
    	// Does not redraw, and it also decides whether the back tap area gets a width on the next
    	// draw.
    	this.showUp = value;
    }
    
    /**
     * Add an icon.
     * 
     * @param action
     */
    public void addAction(byte action)
    {
        // Get resources.
        Resources res = context.getResources();
        
        // Create item.
        ActionItem item = new ActionItem();
        // Items are drawn right to left in the order they were added, so the first action added is
        // the rightmost.
        item.action = action;
        
        // Determine action.
        int resid = iconForAction(action);
        
        // Get the bitmap.
        item.icon = BitmapFactory.decodeResource(res, resid);
        
        // Add it to list.
        items.add(item);
    }
    
    /**
     * Show a dialog for choosing the map layer. 
     */
    public void showMapLayerDialog()
    {
        // Get resources.
        Resources res = context.getResources();
        
        // Create alert dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // Set the dialog title
        builder.setTitle(res.getString(R.string.capMapLayer));
        
        // Set the currently selected layer.
        int selectedItem = -1;
        // Layers 7, 8 and 9 map to list rows 0, 1 and 2. Any other value leaves no row checked
        // (-1).
        switch (this.mapLayer)
        {
            default:
                break;
            case 7:
                selectedItem = 0;
                break;
            case 8:
                selectedItem = 1;
                break;
            case 9:
                selectedItem = 2;
                break;
        }
        
        // Use the Builder class for convenient dialog construction
        builder.setSingleChoiceItems(res.getStringArray(R.array.array_map_layers), selectedItem, new DialogInterface.OnClickListener()
        {
            // With no listener set, a choice is ignored: the layer is not stored and the dialog
            // stays open.
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // action has been selected
                if (ViewActionBar1881.this.listener != null)
                {
                    // A row outside 0..2 keeps the previous layer, which is still sent to the
                    // listener.
                    switch (which)
                    {
                        case 0:
                            ViewActionBar1881.this.mapLayer = 7;
                            break;
                        case 1:
                            ViewActionBar1881.this.mapLayer = 8;
                            break;
                        case 2:
                            ViewActionBar1881.this.mapLayer = 9;
                            break;
                    }
                    ViewActionBar1881.this.listener.onByteEvent(ViewActionBar1881.this.mapLayer);
                    
                    // Close dialog.
                    dialog.dismiss();
                }
            }
        });
        
        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        
        // Show the alert dialog.
        dialog.show();
    }
    
    /**
     * Handle action.
     * 
     * @param action
     * @return
     */
    private byte handleAction(byte action)
    {
        // Return action.
        byte returnValue = action;
        
        // Handle.
        switch (action)
        {
            default:
                break;
            case 0:
            {
            	//Log the click.
                Analytics.logEvent(Analytics.AnalyticsEvent.ACTIONBAR_SEARCH, null);
                
                Intent i = new Intent(this.context, ActivityMain.class);
                // CLEAR_TOP reuses an existing instance by closing the activities above it.
                // NEW_TASK allows starting from a context that is not an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);
            }
            break;
            case 1:
            {
                this.showMapLayerDialog();
            }
            break;
            case 3:
            {
                if (this.listener != null)
                {
                    // The listener gets the code that was tapped, before the toggle.
                    listener.onByteEvent(action);
                }
                
                updateIcon((byte) 2);
                // Returned so that the item's action becomes 2. The next tap then hides the panel,
                // and the icon already shows that.
                returnValue = 2;
            }
            break;
            case 2:
            {
                if (this.listener != null)
                {
                    listener.onByteEvent(action);
                }
                
                updateIcon((byte) 3);
                returnValue = 3;
            }
            break;
            // Requires the view's context to be an Activity.
            case 7:
            {
                // Close the activity.
                ((Activity) context).finish();
            }
            break;
            case 4:
            {
            	//Log the click.
                Analytics.logEvent(Analytics.AnalyticsEvent.ACTIONBAR_MAP, null);
                
                Intent i = new Intent(this.context, ActivityMap.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                context.startActivity(i);
            }
            break;
            case 6:
            {
                //Log the click.
                Analytics.logEvent(Analytics.AnalyticsEvent.ACTIONBAR_SETTINGS, null);
                
                // Star the settings activity.
                Intent intent = new Intent();
                intent.setClass(context, tablet? ActivityMoreChoicesTablet.class:ActivityMoreChoicesPhone.class);
                context.startActivity(intent);
            }
            break;
        }
        
        // return action. 
        return returnValue;
    }
    
    /**
     * Update the view.
     */
    private void redraw()
    {
        // Update view.
        invalidate();
    }
    
    /**
     * Draw the control.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Call super class.
        super.onDraw(canvas);
        
        // Do we have a bitmap?
        if (this.taskbarBitmap == null)
        {
            // Without the taskbar bitmap nothing is painted, not even the background.
            return;
        }
        
        
        // Determine title indent.
        int indent = this.viewHeight / 10;
        
        // Get the width of the icon.
        int taskbarWidth = this.taskbarBitmap.getWidth();
        
        // Reset paint.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        
        // Color of taskbar background.
        paint.setColor(this.backgroundColor);
        
        // Fill the bar background.
        canvas.drawRect(0, 0, this.viewWidth, this.viewHeight, paint);
        
        // Default layout.
        int x = 0;
        
        // Draw up icon if required.
        if (this.showUp)
        {
            // Width of the up icon.
            int upWidth = upBitmap.getWidth();
            
            // Set src/dst rects.
            srcRect.set(0, 0, upWidth, this.barHeight);
            // The 4 px offset matches the top margin added in onMeasure. The source height is
            // taken from barHeight, not from the up bitmap's own height.
            dstRect.set(x, 4, (x + upWidth), (this.barHeight + 4));
            
            // Draw the up icon.
            canvas.drawBitmap(this.upBitmap, srcRect, dstRect, null);
            
            // Calculate the width to the up icon and the taskbar icon. 
            this.backWidth = (x + upWidth) + taskbarWidth;
            
            // Update x pos.
            x += upWidth;
        }
        
        // Update x pos.
        x += taskbarWidth;
        
        // Set src/dst rects.
        srcRect.set(0, 0, taskbarWidth, this.barHeight);
        // The taskbar icon ends at x, directly after the up arrow when it is shown.
        dstRect.set(x - taskbarWidth, 4, x, (this.barHeight + 4));
        
        // Draw the taskbar icon.
        canvas.drawBitmap(this.taskbarBitmap, srcRect, dstRect, null);
        
        
        // Icons are laid out from the right edge.
        int iconsLeft = this.viewWidth;
        
        // Draw item bitmaps.
        for (ActionItem item : this.items)
        {
            // draw the icon.
            item.left = drawIcon(canvas, item.icon, iconsLeft);
            
            // Use the calculated x pos.
            iconsLeft = item.left;
        }
        
        
        // Set paint for text.
        paint.setColor(this.textColor);
        // For barHeight 40, viewHeight is 48, so the text size is round(19.2) = 19 and the
        // baseline lands at 48 - 14.4 - 4 = 29.6.
        paint.setTextSize((int) Math.round(this.viewHeight * .4));
        paint.setTypeface(Typeface.SANS_SERIF);
        paint.setAntiAlias(true);
        
        // Set title indent.
        x += indent + indent;
        
        // Width the text can be.
        int textWidth = iconsLeft - x;
        
        // The text we will attempt to draw.
        String s = this.title;
        
        // Get width of text.
        float ftextWidth = paint.measureText(s);
        // Each pass drops two characters and appends an ellipsis, shortening the text by one. For
        // example, "Directory" (9) becomes "Directo…" (8). It stops at one character, even if that
        // still does not fit.
        while (ftextWidth > textWidth)
        {
            int len = s.length();
            if (len <= 1)
            {
                break;
            }
            s = s.substring(0, len - 2) + "\u2026";
            ftextWidth = paint.measureText(s);
        }
        
        // Draw the text.
        canvas.drawText(s, x, (float) (this.viewHeight - (this.viewHeight * .3) - 4.0), paint);
    }
    
    /**
     * Set the overall measurement of the control in relation to the parent.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Set the size.
        this.viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at the bar height plus 4 px above and below, whatever the parent offers.
        // Width takes the parent's size.
        this.viewHeight = this.barHeight + 4 + 4;
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }
    
    /**
     * Handle touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Get the x coord.
        int x = (int) event.getX();
        
        // Finish the activity.
        if ((x < this.backWidth) && (this.context instanceof Activity) && !this.finishing)
        {
            // Set finished state.
            this.finishing = true;
            
            // Finish.
            ((Activity)this.context).finish();
        }
        
        // Determine action.
        for (ActionItem item : this.items)
        {
            // Items are checked right to left. The first one whose left edge is below x is the
            // icon under the touch, or the nearest one to its right. Touches on the title match
            // nothing.
            if (x > item.left)
            {
                // Stores the follow-up code, so the panel toggle alternates between 2 and 3.
                item.action = handleAction(item.action);
                break;
            }
        }
        
        // A back-area touch can finish the activity and still reach the item loop above.
        return super.onTouchEvent(event);
    }
}
