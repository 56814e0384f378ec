/*
 * Storage contract for the cached partner list. The Rx-returning methods serve PartnerService,
 * while the package-private insertAll and clearAll are combined by replaceAll so the table ends up
 * holding exactly the given collection.
 */
package ru.quabenix.financialarchitect.partner.storage;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Collection;
import java.util.List;

import ru.quabenix.financialarchitect.partner.Partner;

public abstract class PartnerDao {

    abstract void insertAll(Collection<Partner> partners);

    public abstract Completable delete(Partner partner);

    abstract void clearAll();

    public abstract Observable<List<Partner>> getAll();

    public abstract Single<Partner> getById(long id);

    public abstract Completable save(Partner partner);

    /**
     * Clearing comes first because the insert aborts on an id conflict; inserting into a filled
     * table would fail on any partner already cached.
     */
    public void replaceAll(Collection<Partner> partners) {
        clearAll();
        insertAll(partners);
    }

}
