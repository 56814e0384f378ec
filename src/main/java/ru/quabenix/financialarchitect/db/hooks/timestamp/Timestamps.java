package ru.quabenix.financialarchitect.db.hooks.timestamp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Автоматическая установка значений времени создания и обновления записи.
 * <p>Время обновления не устанавливается, если ContentValues уже явно задает
 * значение для этого поля.</p>
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Timestamps {
    /**
     * An empty string turns off stamping of the creation time.
     */
    String createTimeField() default "create_time";

    /**
     * An empty string turns off stamping of the update time.
     */
    String updateTimeField() default "update_time";
}
