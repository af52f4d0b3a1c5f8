/*
 * Immutable description of an encoded field, pairing a name with annotations indexed by their
 * annotation type. Descriptors come from of(name) with no properties or from a Builder that
 * collects annotations before build; equality and hashing use both the name and the property map.
 */
package encoding;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.appcompat.widget.c_2;

public final class FieldDescriptor {
    public final String name;
    public final Map<Class<?>, Object> properties;

    /**
     * Mutable collector whose map stays null until the first property, so a builder that never
     * receives one builds with the shared empty map.
     */
    public static final class Builder {
        public final String name;
        public Map<Class<?>, Object> properties = null;

        public Builder(String name) {
            this.name = name;
        }

        /**
         * Keyed by annotationType, so adding a second annotation of the same type replaces the
         * first.
         */
        public <T extends Annotation> Builder withProperty(T t) {
            if (this.properties == null) {
                this.properties = new HashMap();
            }
            this.properties.put(t.annotationType(), t);
            return this;
        }

        public FieldDescriptor build() {
            // Copies the map before wrapping it unmodifiable, so later withProperty calls on the
            // same builder leave already built descriptors unchanged.
            return new FieldDescriptor(this.name, this.properties == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap(this.properties)));
        }
    }

    public FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor of(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public static Builder builder(String name) {
        return new Builder(name);
    }

    public String getName(){
        return this.name;
    }

    public <T extends Annotation> T getProperty(Class<T> annotationType) {
        // Returns null when no annotation of that type was added; the cast is unchecked but holds
        // because each value is stored under its own annotationType.
        return (T) this.properties.get(annotationType);
    }

    @Override
    public String toString() {
        StringBuilder builder = c_2.k("FieldDescriptor{name=");
        builder.append(this.name);
        builder.append(", properties=").append(this.properties.values());
        builder.append("}");
        return builder.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor that = (FieldDescriptor) obj;
        // Two descriptors are equal only when both the names and the property maps are equal.
        return !this.name.equals(that.name) || !this.properties.equals(that.properties) ? false : true;
    }

    @Override
    public int hashCode() {
        // Name hash times 31 plus the map hash, matching equals; for "id" with no properties this
        // is 3355 * 31 + 0 = 104005.
        return this.properties.hashCode() + (this.name.hashCode() * 31);
    }
}
