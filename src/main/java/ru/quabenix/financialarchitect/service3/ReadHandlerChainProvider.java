package ru.quabenix.financialarchitect.service3;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;

public final class ReadHandlerChainProvider implements d_2<ReadHandlerChain> {
	private final a<ExpenseEvents> actionProvider;
	private final a<IncomeEvents> listenerProvider;
	private final a<ChannelMessages> handlerProvider;

	public ReadHandlerChainProvider(a<ExpenseEvents> actionProvider,
                                    a<IncomeEvents> listenerProvider,
                                    a<ChannelMessages> handlerProvider) {
		this.actionProvider = actionProvider;
		this.listenerProvider = listenerProvider;
		this.handlerProvider = handlerProvider;
	}

	public static ReadHandlerChainProvider create(a<ExpenseEvents> actionProvider,
												  a<IncomeEvents> listenerProvider,
												  a<ChannelMessages> handlerProvider) {
		return new ReadHandlerChainProvider(actionProvider, listenerProvider, handlerProvider);
	}

	public static ReadHandlerChain newInstance(
			ExpenseEvents actionProvider,
			IncomeEvents listenerProvider,
			ChannelMessages handlerProvider
	) {
		// Arguments pass straight through in constructor order: expense events, income events,
		// channel messages; swapping them changes the order the chain lists its handlers.
		return new ReadHandlerChain(actionProvider, listenerProvider, handlerProvider);
	}

	@Override
	public ReadHandlerChain get() {
		// A new chain per call, each holding its own filter and predicate lists.
		return newInstance(actionProvider.get(), listenerProvider.get(), handlerProvider.get());
	}
}
