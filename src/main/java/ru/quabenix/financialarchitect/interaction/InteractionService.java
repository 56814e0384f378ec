/*
 * Holds four injected interactions, created lazily in a fixed order, and merges their streams on
 * the io scheduler, passing on only those that report themselves active. It also tracks named
 * holders: the first acquire runs a start action, and the release that empties the set runs a stop
 * action, each in the background. Both actions are Runnables set from outside and may be null, in
 * which case nothing runs.
 */
package ru.quabenix.financialarchitect.interaction;

import android.util.Log;

import dagger.Lazy;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmer;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.sync2.SyncPerformer;
import ru.quabenix.financialarchitect.livedata.ObservableResultLiveData;
import ru.quabenix.financialarchitect.livedata.RunnableCompletableObserver;

public class InteractionService {

    private final Lazy<PartnershipConfirmer> firstProvider;
    private final Lazy<MultipleDeviceConflict> secondProvider;
    private final Lazy<ServerVsLocalResolver> thirdProvider;
    private final Lazy<SyncPerformer> fourthProvider;
    /**
     * Null until getInteractions first runs, and after that the same list is returned.
     */
    private List<Interaction> interactions;
    /**
     * Names of the current holders. Because it is a set, acquiring the same name twice counts
     * once.
     */
    private final Set<String> usableBy = new HashSet<>();
    private Runnable onActive, onPassive;



    public InteractionService(Lazy<PartnershipConfirmer> firstProvider,
                              Lazy<MultipleDeviceConflict> secondProvider,
                              Lazy<ServerVsLocalResolver> thirdProvider,
                              Lazy<SyncPerformer> fourthProvider) {
        this.firstProvider = firstProvider;

        this.secondProvider = secondProvider;
        this.thirdProvider = thirdProvider;
        this.fourthProvider = fourthProvider;
        Log.d("InteractionService-log", "created");
    }

    private Observable<Interaction> observeAll() {
        List<Observable<Interaction>> observables = new ArrayList<>();
        // Each interaction contributes its own stream. merge emits from all of them as items
        // arrive, and subscribeOn moves the subscription to the io scheduler.
        for (Interaction interaction : getInteractions()) {
            observables.add(interaction.observe());
        }
        return Observable.merge(observables)
                .subscribeOn(Schedulers.io());
    }

    public List<Interaction> getInteractions() {
        if (interactions == null) {
            Log.d("InteractionService-log", "creating interactions ... ");
            interactions = new ArrayList<>();
            // Each Lazy creates its value on the first get, so the dependencies are resolved only
            // here, in order from the first provider to the fourth.
            interactions.add(firstProvider.get());
            interactions.add(secondProvider.get());
            interactions.add(thirdProvider.get());
            interactions.add(fourthProvider.get());
        }
        return interactions;
    }

    public ObservableResultLiveData<Interaction> observeEnabled() {
        return ObservableResultLiveData.from(
                observeAll()
                        .filter(Interaction::isActive)
        );

    }

    /**
     * Example: acquire("a") runs the start action and acquire("b") does not. release("a") leaves
     * "b" and runs nothing, and release("b") empties the set and runs the stop action. Releasing
     * any name while the set is empty runs the stop action again.
     */
    public void release(String by) {
        usableBy.remove(by);
        // the last holder is gone: run the stop action in the background
        if (usableBy.isEmpty()) {
            if (onPassive != null) {
                Completable.fromRunnable(onPassive)
                        .subscribeOn(Schedulers.io())
                        .subscribe(RunnableCompletableObserver.empty())
                ;
            }
        }
    }

    public void acquire(String by) {
        // the first holder runs the start action in the background
        if (usableBy.isEmpty()) {
            if (onActive != null) {
                Completable.fromRunnable(onActive)
                        .subscribeOn(Schedulers.io())
                        .subscribe(RunnableCompletableObserver.empty())
                ;
            }
        }
        usableBy.add(by);
    }

    public void setStartAction(Runnable onActive) {
        this.onActive = onActive;
    }

    public void setStopAction(Runnable onPassive) {
        this.onPassive = onPassive;
    }
}
