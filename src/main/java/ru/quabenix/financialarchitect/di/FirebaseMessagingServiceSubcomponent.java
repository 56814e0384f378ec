package ru.quabenix.financialarchitect.di;

import ru.quabenix.financialarchitect.service.FirebaseMessagingService;

/**
 * Typed to FirebaseMessagingService; the Factory below must use the same type.
 */
public interface FirebaseMessagingServiceSubcomponent extends f.b.b<FirebaseMessagingService> {
    interface Factory extends f.b.b.a<FirebaseMessagingService> { }
}
