/*
 * Subclass of NetworkStatus built through the protected constructor, so it has no connectivity
 * manager.
 */
package ru.quabenix.financialarchitect.service.network;

class NetworkStatusChecker extends NetworkStatus {

    protected NetworkStatusChecker() {
    }
}
