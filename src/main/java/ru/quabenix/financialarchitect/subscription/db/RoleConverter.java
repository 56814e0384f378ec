/*
 * Maps a Role to its name for storage and back by a linear search of Role.values(); a name
 * matching no constant yields null.
 */
package ru.quabenix.financialarchitect.subscription.db;

import ru.quabenix.financialarchitect.subscription.model.Role;

public class RoleConverter {

  public String toValue(Role state) {
    return state.getName();
  }

  public Role fromValue(String stateName) {
    for (Role state : Role.values()) {
      if (state.getName().equals(stateName)) {
        return state;
      }
    }
    return null;
  }
}
