/*
 * Abstract source of a Path between a start and end point.
 */
package transition;

import android.graphics.Path;

public abstract class PathProvider {
   public abstract Path createPath(float start_x, float start_y, float end_x, float end_y);
}
