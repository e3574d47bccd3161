package app.auth.common;

import android.support.annotation.Nullable;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for common object methods like equals, hash, or String creation.
 */
@KeepForSdk
public final class ObjectHelper {

    /**
     * Returns true if a and b are equal. This is helpful for implementing equals().
     */
    @KeepForSdk
    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        // Reference equality first makes two nulls equal; otherwise a.equals(b) decides.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Generate a hash code for multiple values. This is useful for implementing hashCode().
     */
    @KeepForSdk
    public static int hash(Object... objects) {
        // Order matters: hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(objects);
    }

    /**
     * Returns a new ToStringHelper that uses the simple class name of object as the string value.
     */
    @KeepForSdk
    public static ToStringHelper toStringHelper(Object object) {
        return new ToStringHelper(object);
    }

    /**
     * Use to store field values for creating a string representation of the object.
     */
    @KeepForSdk
    public static final class ToStringHelper {
        private final List<String> fields;
        private final Object object;

        private ToStringHelper(Object object) {
            // A null object fails here, not later in toString.
            this.object = Preconditions.checkNotNull(object);
            this.fields = new ArrayList<>();
        }

        /**
         * Add a new field value to this ToStringHelper with a name. Null values are allowed.
         */
        @KeepForSdk
        public final ToStringHelper add(String name, @Nullable Object value) {
            // The builder is sized for name, '=' and value exactly; a null value prints as "null",
            // a null name throws.
            fields.add(new StringBuilder(
                    String.valueOf(Preconditions.checkNotNull(name)).length() + 1 + String.valueOf(value).length()).append(name).append("=").append(value).toString());
            return this;
        }

        /**
         * Builds the string representation of the object, based on the added fields.
         */
        @Override
        @KeepForSdk
        public final String toString() {
            StringBuilder stringBuilder = new StringBuilder(100);
            stringBuilder.append(object.getClass().getSimpleName()).append('{');
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                stringBuilder.append(fields.get(i));
                // Separators go only between fields, e.g. "Foo{a=1, b=2}", and no fields gives
                // "Foo{}".
                if (i < size - 1) {
                    stringBuilder.append(", ");
                }
            }
            return stringBuilder.append('}').toString();
        }
    }
}
