/*
 * Supplies AmountPatternFilter through dagger's Factory interface. Both get and createInstance
 * build a new filter on each call, while getInstance returns one factory that the nested holder
 * class creates on first use.
 */
package ru.quabenix.financialarchitect.newcore.modules.notifications.filter;

public final class AmountPatternFilterFactory implements dagger.internal.Factory<AmountPatternFilter> {
  @Override
  public AmountPatternFilter get() {
    return createInstance();
  }

  public static AmountPatternFilterFactory getInstance() {
    return Holder.INSTANCE;
  }

  public static AmountPatternFilter createInstance() {
    return new AmountPatternFilter();
  }

  private static final class Holder {
    private static final AmountPatternFilterFactory INSTANCE = new AmountPatternFilterFactory();
  }
}
