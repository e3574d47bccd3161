/*
 * registerId records each integer id once in a shared list, returning true only on first
 * registration.
 */
package app.ids2;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static final List<Integer> ids = new ArrayList<>();

    public synchronized static boolean registerId(int id) {
        boolean result = ids.contains(id);
        if (!result)
            ids.add(id);
        return !result;
    }
}
