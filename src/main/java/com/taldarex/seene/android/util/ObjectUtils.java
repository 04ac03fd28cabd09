package com.taldarex.seene.android.util;

import java.lang.reflect.Field;

import timber.log.Timber;

public class ObjectUtils {

  /**
   * Copies all non null fields from source to target
   * 
   * @param source the object whose non null fields are copied
   * @param target the object receiving the fields
   * @return the target
   * @throws IllegalArgumentException
   *           if source and target aren't of the same type
   */
  public static <E> E copyNonNull(E source, E target) {
    if (source == null || target == null) {
      return target;
    }

    // Exact runtime classes must match; a subclass instance is rejected.
    Class<?> clazz1 = source.getClass();
    Class<?> clazz2 = target.getClass();

    if (!clazz1.equals(clazz2)) {
      throw new IllegalArgumentException("Both source and target object must be of the same type!");
    }

    // Only fields declared on the class itself are copied; inherited ones are skipped.
    Field[] declaredFields = clazz1.getDeclaredFields();
    for (Field field : declaredFields) {
      try {
        field.setAccessible(true);
        Object field1 = field.get(source);
        // Fields that are null in the source leave the target value unchanged; primitives are
        // boxed, so they are always copied.
        if (field1 != null) {
          field.set(target, field1);
        }
      } catch (IllegalAccessException e) {
        Timber.e(e, "Exception accessing object field");
      }
    }

    return target;
  }
  
  private ObjectUtils() { }

}
