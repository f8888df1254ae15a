package no.pelrirel.webatlas.android;

/**
 * The visible area in pixels at the current zoom. Pixel y grows downward, so top is less than
 * bottom.
 */
class Projection {
	final double left;
	final double bottom;
	final double right;
	final double top;

	Projection(double left, double bottom, double right, double top) {
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		this.top = top;
	}
}
