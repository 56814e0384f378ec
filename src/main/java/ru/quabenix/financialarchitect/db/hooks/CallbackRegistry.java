/*
 * Builds the lifecycle callbacks for an entity class by checking its class-level annotations and
 * creating one handler for each annotation found, passing that annotation's settings to the
 * handler.
 */
package ru.quabenix.financialarchitect.db.hooks;

import java.util.ArrayList;
import java.util.List;

import ru.quabenix.financialarchitect.storage.database.hooks.audit.Audit;
import ru.quabenix.financialarchitect.storage.database.hooks.audit.AuditBehavior;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionField;
import ru.quabenix.financialarchitect.storage.database.hooks.position.PositionHandler;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDelete;
import ru.quabenix.financialarchitect.storage.database.hooks.softdelete.SoftDeleteBehavior;
import ru.quabenix.financialarchitect.db.hooks.timestamp.TimestampCallback;
import ru.quabenix.financialarchitect.db.hooks.timestamp.Timestamps;

public class CallbackRegistry {
    /**
     * Returns a new list with new handler instances on each call, and the list is empty when none
     * of the four annotations is present. Handlers are added in a fixed order (timestamps, soft
     * delete, position, audit), and a caller that iterates the list sees them in that order.
     */
    public static List<LifecycleCallbacks> collectCallbacks(Class<?> clazz) {
        List<LifecycleCallbacks> callbacks = new ArrayList<>();

        if (clazz.isAnnotationPresent(Timestamps.class)) {
            Timestamps tsAnnotation = clazz.getAnnotation(Timestamps.class);
            callbacks.add(new TimestampCallback(tsAnnotation));
        }

        if (clazz.isAnnotationPresent(SoftDelete.class)) {
            SoftDelete deleteAnnotation = clazz.getAnnotation(SoftDelete.class);
            callbacks.add(new SoftDeleteBehavior(deleteAnnotation));
        }

        if (clazz.isAnnotationPresent(PositionField.class)) {
            PositionField positionAnnotation = clazz.getAnnotation(PositionField.class);
            callbacks.add(new PositionHandler(positionAnnotation));
        }

        if (clazz.isAnnotationPresent(Audit.class)) {
            Audit auditAnnotation = clazz.getAnnotation(Audit.class);
            callbacks.add(new AuditBehavior(auditAnnotation));
        }

        return callbacks;
    }

}
