/*
 * Converts PartnerState to and from the lowercase string kept in the state column, using getValue
 * and fromValue; unknown strings read back as null.
 */
package ru.quabenix.financialarchitect.partner.storage;

import ru.quabenix.financialarchitect.partner.Partner.PartnerState;

public class PartnerStateConverter {

    public String stateToString(PartnerState state) {
        return state.getValue();
    }

    public PartnerState stringToState(String name) {
        return PartnerState.fromValue(name);
    }

}
