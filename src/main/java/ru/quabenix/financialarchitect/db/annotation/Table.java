/*
 * Runtime-retained class annotation, readable through reflection, that names an entity's table.
 */
package ru.quabenix.financialarchitect.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Определяет таблицу базы данных для класса.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /**
     * Has no default, so each use must name the table.
     */
    String name();
}
