package com.ebmwebsourcing.easycommons.lang.reflect;

import java.lang.reflect.Field;

/**
 * Stand-in for the reflection helper of the easycommons library, which cannot be had here: only
 * the member that the tests call.
 */
public final class ReflectionHelper {

    private ReflectionHelper() {
    }

    /**
     * @return the value of the given private field of the given object ({@code null} for a static
     *         field)
     */
    public static Object getPrivateFieldValue(final Class<?> clazz, final Object object, final String fieldName) {
        try {
            final Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
