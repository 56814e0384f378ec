/*
 * Runtime-retained field annotation, readable through reflection, that names the column a field
 * maps to.
 */
package ru.quabenix.financialarchitect.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Определяет имя столбца базы данных для поля.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Empty by default, so code reading the annotation must handle an empty name.
     */
    String name() default "";
}
