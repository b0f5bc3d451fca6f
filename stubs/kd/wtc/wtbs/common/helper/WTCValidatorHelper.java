/*
 * Stand-in for the sibling module's bean check: every field (of the class and its super classes)
 * that carries a runtime annotation named NotNull must hold a value, or KDBizException is thrown
 * naming the fields that are empty.
 */
package kd.wtc.wtbs.common.helper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;

public final class WTCValidatorHelper {

    private WTCValidatorHelper() {
    }

    public static void verify(Object bean) {
        if (bean == null) {
            throw new KDBizException("The object to verify is null.");
        }
        List<String> emptyFields = new ArrayList<>();
        for (Class<?> cls = bean.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !isNotNull(field)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    if (field.get(bean) == null) {
                        emptyFields.add(field.getName());
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    throw new KDBizException("Cannot read field " + field.getName() + ": " + e.getMessage());
                }
            }
        }
        if (!emptyFields.isEmpty()) {
            throw new KDBizException(bean.getClass().getSimpleName() + " " + emptyFields + " must not be null.");
        }
    }

    private static boolean isNotNull(Field field) {
        for (Annotation annotation : field.getAnnotations()) {
            if ("NotNull".equals(annotation.annotationType().getSimpleName())) {
                return true;
            }
        }
        return false;
    }
}
