/*
 * Dagger factory for ReadHandlerChain that keeps one provider each for the expense, income and
 * channel-message services. get() resolves all three providers on every call and builds a new
 * chain through newInstance. The provider order must match the chain constructor: expense, income,
 * then channel messages.
 */
package ru.quabenix.financialarchitect.service3;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public final class ReadHandlerChainProvider implements Factory<ReadHandlerChain> {
	private final Provider<ExpenseEvents> actionProvider;
	private final Provider<IncomeEvents> listenerProvider;
	private final Provider<ChannelMessages> handlerProvider;

	public ReadHandlerChainProvider(Provider<ExpenseEvents> actionProvider,
                                    Provider<IncomeEvents> listenerProvider,
                                    Provider<ChannelMessages> handlerProvider) {
		this.actionProvider = actionProvider;
		this.listenerProvider = listenerProvider;
		this.handlerProvider = handlerProvider;
	}

	/**
	 * Static creation entry point; it only wraps the three providers and resolves none of them
	 * yet.
	 */
	public static ReadHandlerChainProvider create(Provider<ExpenseEvents> actionProvider,
												  Provider<IncomeEvents> listenerProvider,
												  Provider<ChannelMessages> handlerProvider) {
		return new ReadHandlerChainProvider(actionProvider, listenerProvider, handlerProvider);
	}

	/**
	 * Despite their names, these parameters are the resolved services themselves, not providers.
	 */
	public static ReadHandlerChain newInstance(
			ExpenseEvents actionProvider,
			IncomeEvents listenerProvider,
			ChannelMessages handlerProvider
	) {
		return new ReadHandlerChain(actionProvider, listenerProvider, handlerProvider);
	}

	@Override
	public ReadHandlerChain get() {
		return newInstance(actionProvider.get(), listenerProvider.get(), handlerProvider.get());
	}
}
