/*
 * Dagger factory for WriteHandlerChain that holds providers for the category updater and the
 * transfer, position and accrual updaters. get() resolves all four providers on every call and
 * builds a new chain through newInstance. Provider order must stay aligned with the chain
 * constructor. The first dependency supplies the chain's action lists, and the other three supply
 * its filters and predicates.
 */
package ru.quabenix.financialarchitect.service3;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;

public final class WriteHandlerChainProvider implements Factory<WriteHandlerChain> {
	private final Provider<CardCategoryUpdater> pipelineProvider;
	private final Provider<TransferProcessor> actionProvider;
	private final Provider<PositionUpdater> listenerProvider;
	private final Provider<AccrualUpdater> handlerProvider;

	/**
	 * Stores the providers without calling them; resolution waits until get().
	 */
	public WriteHandlerChainProvider(Provider<CardCategoryUpdater> pipelineProvider, Provider<TransferProcessor> actionProvider,
                                     Provider<PositionUpdater> listenerProvider, Provider<AccrualUpdater> handlerProvider) {
		this.pipelineProvider = pipelineProvider;
		this.actionProvider = actionProvider;
		this.listenerProvider = listenerProvider;
		this.handlerProvider = handlerProvider;
	}

	/**
	 * Static creation entry point; it only wraps the providers.
	 */
	public static WriteHandlerChainProvider create(Provider<CardCategoryUpdater> pipelineProvider,
                                                   Provider<TransferProcessor> actionProvider,
                                                   Provider<PositionUpdater> listenerProvider,
                                                   Provider<AccrualUpdater> handlerProvider) {
		return new WriteHandlerChainProvider(pipelineProvider, actionProvider, listenerProvider, handlerProvider);
	}

	/**
	 * These parameters are resolved services even though their names end in Provider.
	 */
	public static WriteHandlerChain newInstance(CardCategoryUpdater pipelineProvider, TransferProcessor actionProvider,
                                                PositionUpdater listenerProvider, AccrualUpdater handlerProvider) {
		return new WriteHandlerChain(pipelineProvider, actionProvider, listenerProvider, handlerProvider);
	}

	@Override
	public WriteHandlerChain get() {
		return newInstance(pipelineProvider.get(), actionProvider.get(), listenerProvider.get(), handlerProvider.get());
	}
}
