/*
 * Maps a SubscriptionState to its name for storage and back by scanning SubscriptionState.values()
 * in order; a name that matches no constant yields null.
 */
package ru.quabenix.financialarchitect.subscription.db;

import ru.quabenix.financialarchitect.subscription.model.SubscriptionState;

public class StateConverter {

  public String toValue(SubscriptionState state) {
    return state.getName();
  }

  public SubscriptionState fromValue(String stateName) {
    for (SubscriptionState state : SubscriptionState.values()) {
      if (state.getName().equals(stateName)) {
        return state;
      }
    }
    return null;
  }
}
