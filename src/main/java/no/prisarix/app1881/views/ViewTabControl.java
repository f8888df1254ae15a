package no.prisarix.app1881.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.util.ArrayList;

import no.prisarix.app1881.R;

/**
 * Component showing a row of tabs.
 *
 */
public class ViewTabControl
    extends LinearLayout
{
    /**
     * A single tab.
     */
    public static class TabItem
    {
        /**
         * Label description used for the tabs.
         */
        private String label = null;
        
        /**
         * Is this tab selected?
         */
        private boolean selected = false;
        
        /**
         * Is this tab enabled?
         */
        private boolean enabled = true;
        
        /**
         * The left and right boundaries of the tab.
         */
        private int left = 0;
        /**
         * Both bounds stay 0 until the first draw, so before that only x = 0 hits a tab.
         */
        private int right = 0;
        
        /**
         * Draw the tab.
         */
        public void draw(Canvas c, Paint p, int left, int right, int height, int selectedTabColor, int tabTextColor, int disabledTextColor)
        {
            // Cache the tab boundary.
            this.left = left;
            // Cached so touch handling can test against the bounds last drawn.
            this.right = right;
            
            // TextSize in pixels.
            float textSize = 0.25f * height;
            
            // Color for text.
            p.setColor(this.enabled?tabTextColor:disabledTextColor);
            
            // Set size and style.
            p.setTextSize(textSize);
            // Reset by the caller's paint.reset() only once per draw, so each tab sets its own
            // color, size and typeface.
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setAntiAlias(true);
            
            // Get width of text.
            float textWidth = p.measureText(this.label);
            
            // Draw the text.
            c.drawText(this.label, left + ((right - left - textWidth) / 2), height - ((height - textSize) / 2), p);
            
            // Draw marker for selected tab
            if (this.selected)
            {
                // Calculate marker height.
                int markHeight = Math.round(0.12f * height);
                
                // Make marker.
                p.setColor(selectedTabColor);
                
                // Draw marker.
                c.drawRect(left, height - markHeight, right, height, p);
            }
        }
        
        /**
         * Check if the x value is within the tab.
         * @param x x position within the parent control
         * @return true if the x position is within the tab.
         */
        public boolean containsX(int x)
        {
            // Both ends are inclusive, so a shared edge pixel falls to the earlier tab because of
            // the loop order in onTouchEvent.
            return (this.left <= x) && (x <= this.right);
        }
        
        /**
         * Set enabled state of this tab.
         * @param enabled
         */
        public void setEnabled(boolean enabled)
        {
            this.enabled = enabled;
        }
        
        /**
         * Set selected state of this tab.
         * @param selected
         */
        public void setSelected(boolean selected, boolean unselectAll)
        {
            // Either way, the flag ends up equal to selected.
            if (selected != this.selected || unselectAll)
            {
                this.selected = selected;
            }
        }
    }
    
    /**
     * Keeps track of the selected index
     */
    private int selectedIndex = -1;
    
    /**
     * A listner of user selections.
     */
    private TabHost.OnTabChangeListener listener = null;
    
    /**
     * Are the tabs disabled?
     */
    private boolean disabled = false;
    
    /**
     * The width of the control.
     */
    private int viewWidth = 0;
    
    /**
     * The height of the control.
     */
    private int viewHeight = 0;
    
    /**
     * For drawing rects.
     */
    private final Paint paint = new Paint();
    
    /**
     * Color of panel background
     */
    private int backgroundColor = 0;
    
    /**
     * Color of text on tabs
     */
    private int textColor = 0;
    
    /**
     * Color of marker underneath the selected tab.
     */
    private int tabSelColor = 0;
    
    /**
     * Color of disabled text.
     */
    private int disabledTextColor = 0;
    
    /**
     * The background to be shown if hosted in a tab host, allowing a shadow to shown on the left and right.
     */
    private NinePatchDrawable background = null;
    
    /**
     * Tmp.
     */
    private final Rect bounds = new Rect();
    
    
    /**
     * List of tabs.
     */
    private final ArrayList<TabItem> tabs = new ArrayList<TabItem>();
    
    /**
     * Create the options control.
     * 
     * @param context
     * @param attrs
     */
    public ViewTabControl(Context context, AttributeSet attrs)
    {
        // The tab_bg drawable must be a nine-patch, or the cast below throws.
        super(context, attrs);
        
        // We want to draw the shadow.
        this.setWillNotDraw(false);
        
        // Get resources.
        Resources res = context.getResources();
        
        // Color of panel background
        this.backgroundColor = res.getColor(R.color.White);
        
        // Color of marker underneath the selected tab.
        this.tabSelColor = res.getColor(R.color.TabSelColor);
        
        // Color of text on tabs.
        this.textColor = res.getColor(R.color.Black);
        
        // Color of text on disabled tabs.
        this.disabledTextColor = res.getColor(R.color.DisabledTextColor);
        
        // This background to be shown if hosted in a tab host, allowing a shadow to shown on the left and right.
        this.background = (NinePatchDrawable)res.getDrawable(R.drawable.tab_bg);
    }
    
    /**
     * Return the count.
     * 
     * @return
     */
    private int tabCount()
    {
        return this.tabs.size();
    }
    
    /**
     * Add a tab and return its index
     * 
     * @param label text description
     * @return an index.
     */
    public int addTab(String label)
    {
        // Create a tab.
        TabItem tab = new TabItem();
        
        // Set its label.
        tab.label = label;
        
        // Add it to the tabs.
        this.tabs.add(tab);
        
        // Make sure it is redrawn.
        invalidate();
        
        // Return the index.
        return this.tabs.size() - 1;
    }
    
    /**
     * Return the selected index.
     * @return the index
     */
    public int getSelectedIndex()
    {
    	return this.selectedIndex;
    }
    
    /**
     * Set the disabled state of the tabs. 
     * @param value true if disabled, false if not
     */
    public void setDisabled(boolean value)
    {
    	// Only touch handling reads this. Drawing is unchanged and nothing is redrawn.
    	this.disabled = value;
    }
    
    /**
     * Select a tab by specifying its index.
     * 
     * @param index
     */
    public void selectTab(int index)
    {
        // If already selected do nothing.
        if (this.selectedIndex == index)
        {
            // Reselecting the current tab does not notify the listener again. This also keeps
            // repeated touch events from firing twice.
            return;
        }
        
        // Only if the index is valid.
        if (index < tabCount())
        {
            // If index is valid, unselect the current tab (if not -1)
            if (this.selectedIndex >= 0)
            {
                // selectedIndex is -1 when no tab is selected, so there is nothing to clear.
                this.tabs.get(this.selectedIndex).setSelected(false, false);
            }
            
            // Cache selected index.
            this.selectedIndex = index;
            
            // Set new selected state.
            this.tabs.get(this.selectedIndex).setSelected(true, false);
            
            // Make sure it is redrawn.
            invalidate();
            
            // This fires for programmatic selection too. It does not check whether the tab is
            // enabled; only touch handling does.
            if (this.listener != null)
            {
                // The tab is identified by its index as a string, for example "2".
                this.listener.onTabChanged(String.valueOf(this.selectedIndex));
            }
        }
    }
    
    /**
     * Set the listener.
     * @param listener a listener
     */
    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener)
    {
    	// May be null, in which case selection changes are not reported.
    	this.listener = listener;
    }
    
    /**
     * Set the specified tab to be disabled or enabled.
     * 
     * @param index
     * @param enabled
     */
    public void setTabEnabled(int index, boolean enabled)
    {
        // Only if the index is valid.
        if (index < tabCount())
        {
            // Set enabled state.
            this.tabs.get(index).setEnabled(enabled);
            
            // Make sure it is redrawn.
            invalidate();
        }
    }
    
    
    /**
     * Draw the panel.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Call super class.
        super.onDraw(canvas);
        
        // Reset paint.
        this.paint.reset();
        this.paint.setStyle(Paint.Style.FILL);
        
        // Color for panel background.
        this.paint.setColor(this.backgroundColor);
        
        // Set background size.
        this.bounds.set(0, 0, this.viewWidth, this.viewHeight);
        // The nine-patch fills the whole view, giving the shadow on the left and right edges.
        this.background.setBounds(this.bounds);
        this.background.draw(canvas);
        
        // Get the number of items.
        int count = tabCount();
        // With no tabs, the plain background rect is painted over the nine-patch. With tabs, the
        // background color is never used because each tab sets its own paint.
        if (count > 0)
        {
            // Determine the width of each tab.
            int width = this.viewWidth / count;
            
            // Draw each item.
            for (int i=0; i<count; ++i)
            {
                // Calculate the range for each tab.
                int left = i * width;
                // Integer division leaves a remainder, which goes to the last tab. With a width of
                // 1000 and 3 tabs, the tabs are 333, 333 and 334 wide.
                int right = (i == count - 1 ? this.viewWidth : i * width + width);
                
                // Draw the tab.
                this.tabs.get(i).draw(canvas, this.paint, left, right, this.viewHeight, this.tabSelColor, this.textColor, this.disabledTextColor);
            }
        }
        else
        {
            // Draw plain background.
            canvas.drawRect(0, 0, this.viewWidth, this.viewHeight, this.paint);
        }
    }
    
    /**
     * Take the full size offered by the parent.
     * 
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Get the width and height we should fill.
        this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        // Takes the offered sizes as they are. Under an UNSPECIFIED spec this can be 0.
        this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        
        // MUST set this.
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }
    
    /**
     * Determine if the selected tab changed.
     * 
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Tabs stay clickable unless the whole control is disabled. Disabled tabs are skipped
        // individually below.
        if (!this.disabled)
        {
            // Get the count.
            int count = tabCount();
            for (int i=0; i<count; ++i)
            {
                // Get the tab.
                TabItem tab = this.tabs.get(i);
                
                // Colision with an enabled tab?
                if (tab.enabled && tab.containsX((int)event.getX()))
                {
                    // Select the tab.
                    selectTab(i);
                    
                    // Only the first enabled tab containing x is selected.
                    break;
                }
            }
        }
        
        // The result of the superclass decides whether later events of the gesture are delivered.
        return super.onTouchEvent(event);
    }
}
