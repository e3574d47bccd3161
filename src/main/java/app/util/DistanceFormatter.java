package app.util;

import android.content.Context;
import android.content.res.Resources;

import com.inlinelectric.oetouch.R;

/**
 * Formats distance values using the conversion factor in string resource "dist_conv".
 * If a positive limit is specified, distances beyond the limit are formatted with
 * "dist_max_display" and the limit.
 */
public class DistanceFormatter {
	private Resources    resources;
	private double       maxDistance;

	public DistanceFormatter(Context context, double maxDistance) {
		this.resources = context.getResources();
		this.maxDistance = maxDistance;
	}

	/**
	 * Format a distance and return it as a string.
	 *
	 * @param distance value of distance
	 * @return string
	 */
	public String format(double distance) {
		double conv = 1.0;
		try {
			// If the resource does not parse as a number, the factor stays 1.0 and distances pass
			// through unconverted.
			conv = Double.parseDouble(resources.getString(R.string.dist_conv));
		} catch (NumberFormatException ignore) {
		}
		distance *= conv;

		// A limit of zero or less turns the cap off; the cap compares the converted distance
		// against the limit as given.
		if (maxDistance > 0.0 && distance > maxDistance) {
			// The capped string shows the limit, not the distance, e.g. limit 50 and distance 80
			// both give the "max" text with 50.
			return resources.getString(R.string.dist_max_display, maxDistance);
		}

		return resources.getString(R.string.dist_display, distance);
	}
}
