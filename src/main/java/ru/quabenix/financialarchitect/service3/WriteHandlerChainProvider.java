package ru.quabenix.financialarchitect.service3;

import f.c.d_2;

import h.a.a;

import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.i.h.d.e.b.adjustment.TransferProcessor;

/**
 * Builds a WriteHandlerChain from four providers, one per constructor argument.
 */
public final class WriteHandlerChainProvider implements d_2<WriteHandlerChain> {
	private final a<CardCategoryUpdater> pipelineProvider;
	private final a<TransferProcessor> actionProvider;
	private final a<PositionUpdater> listenerProvider;
	private final a<AccrualUpdater> handlerProvider;

	public WriteHandlerChainProvider(a<CardCategoryUpdater> pipelineProvider, a<TransferProcessor> actionProvider,
                                     a<PositionUpdater> listenerProvider, a<AccrualUpdater> handlerProvider) {
		this.pipelineProvider = pipelineProvider;
		this.actionProvider = actionProvider;
		this.listenerProvider = listenerProvider;
		this.handlerProvider = handlerProvider;
	}

	public static WriteHandlerChainProvider create(a<CardCategoryUpdater> pipelineProvider,
                                                   a<TransferProcessor> actionProvider,
                                                   a<PositionUpdater> listenerProvider,
                                                   a<AccrualUpdater> handlerProvider) {
		return new WriteHandlerChainProvider(pipelineProvider, actionProvider, listenerProvider, handlerProvider);
	}

	/**
	 * Builds from ready objects without providers. The order of the last three arguments becomes
	 * the filter order: transfer, position, then accrual.
	 */
	public static WriteHandlerChain newInstance(CardCategoryUpdater pipelineProvider, TransferProcessor actionProvider,
                                                PositionUpdater listenerProvider, AccrualUpdater handlerProvider) {
		return new WriteHandlerChain(pipelineProvider, actionProvider, listenerProvider, handlerProvider);
	}

	@Override
	public WriteHandlerChain get() {
		// Each call gets fresh values from all four providers and builds a new chain, so hook
		// lists are never shared between chains.
		return newInstance(pipelineProvider.get(), actionProvider.get(), listenerProvider.get(), handlerProvider.get());
	}
}
