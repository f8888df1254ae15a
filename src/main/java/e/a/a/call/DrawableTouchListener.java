package e.a.a.call;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Sends ACTION_DOWN touches near a TextView's left or right compound drawable to the abstract
 * handlers. Every other event returns false, so the view handles it as usual.
 */
public abstract class DrawableTouchListener implements View.OnTouchListener {
    /**
     * Bredden på bildet til venstre og til høyre for teksten, målt på nytt ved hvert trykk.
     */
    private int leftDrawableWidth = 0;
    private int rightDrawableWidth = 0;
    
    /**
     * Implementasjonen av onTouch-metoden fra OnTouchListener-interfacet som kalles 
     * hver gang det klikkes i en TextView som har den aktuelle TouchListeneren.
     */
    @Override
    public boolean onTouch(View p_oView, MotionEvent p_oEvent) {
        // Measured on every event, before the action check, so the widths follow the drawables
        // currently set.
        measureDrawables(p_oView);
    	
        // Er det høyre bildet som ble trykket på?
        if (p_oEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Har vi høyre drawable?
        	int iX = (int) p_oEvent.getX();
            int iY = (int) p_oEvent.getY();
            // The hit area reaches 10 pixels beyond the drawable on each side. Example: with a
            // view 300 wide and a right drawable 40 wide, x counts from 250 (260 minus 10) up to
            // 310 minus the right padding.
            final int iDiffX = 10;
            final int iDiffY = 10;
            // The right drawable is tested first, so where both hit areas overlap the right
            // handler wins.
            if (rightDrawableWidth > 0) {
                // Det ble klikket et sted i x-området (+/- 10 piksler utenfor bildet), og i y-området (+/- 10 piksler omkring bildet)
            	int iDrawableX = p_oView.getMeasuredWidth() - rightDrawableWidth;
            	
                if (iX >= (iDrawableX - iDiffX) && iX <= (p_oView.getMeasuredWidth() - p_oView.getPaddingRight() + iDiffX) &&
                    iY >= (p_oView.getPaddingTop() - iDiffY) && iY <= (p_oView.getHeight() - p_oView.getPaddingBottom() + iDiffY)) {
                	// Ja, det var bildeboksen!
                	return onRightDrawableTouch(p_oEvent);
                }
            }
            // Er det venstre bildet som ble valgt?
            if (leftDrawableWidth > 0) {
                // Det ble klikket et sted i x-området (+/- 10 piksler utenfor bildet), og i y-området (+/- 10 piksler omkring bildet)
                if (iX > 0 && (iX <= (p_oView.getPaddingLeft() + iDiffX + leftDrawableWidth)) &&
                    iY >= (p_oView.getPaddingTop() - iDiffY) && iY <= (p_oView.getHeight() - p_oView.getPaddingBottom() + iDiffY)) {
                    
                    return onLeftDrawableTouch(p_oEvent);
                }
            }
        }
        
        return false;
    }

    public abstract boolean onLeftDrawableTouch(MotionEvent p_oEvent);
    public abstract boolean onRightDrawableTouch(MotionEvent p_oEvent);

	/**
	 * Widths come from getBounds(), so a drawable that has no bounds yet measures 0 and is never
	 * hit. Index 0 is the left drawable and index 2 the right one.
	 */
	private void measureDrawables(View p_oView) {
		if (p_oView instanceof TextView) {
            TextView oTextView = (TextView)p_oView;
            Drawable[] aoDrawables = oTextView.getCompoundDrawables();
            
            if (aoDrawables != null && aoDrawables.length == 4) {
            	if (aoDrawables[0] != null) {
                	leftDrawableWidth = aoDrawables[0].getBounds().width();
                } else {
                	leftDrawableWidth = 0;
                }
            	if (aoDrawables[2] != null) {
                	rightDrawableWidth = aoDrawables[2].getBounds().width();
    			} else {
                	rightDrawableWidth = 0;
    			}
            }
        }
	}
}
