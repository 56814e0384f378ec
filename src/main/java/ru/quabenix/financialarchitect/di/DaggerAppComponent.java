/*
 * Assembles the app's dependency graph in three ordered passes, then serves it to Android classes
 * when they ask. The Builder takes only the Application. The constructor runs initialize for the
 * network, account, subscription, sync, billing and partner services, initialize2 for the finance
 * records and the notification pipeline, and initialize3 for the per-class injector factories.
 * Each pass stores Provider objects in fields, and no get may be made on them before the
 * constructor returns. After that, inject(FinancialArchitectApplication) installs a dispatcher
 * whose class-keyed map sends each requested object to a small injector, which writes its fields
 * through static helper classes.
 */
package ru.quabenix.financialarchitect.di;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

import ru.quabenix.financialarchitect.AppInjectorBinder;
import ru.quabenix.financialarchitect.FinancialArchitectApplication;
import ru.quabenix.financialarchitect.account.ui.AccountEditFragment;
import ru.quabenix.financialarchitect.account.ui.AccountEditFragmentAccessor;
import ru.quabenix.financialarchitect.account.ui.AccountListFragment;
import ru.quabenix.financialarchitect.account.ui.AccountListFragmentAccessor;
import ru.quabenix.financialarchitect.ads.admob.AdMobBannerFactory;
import ru.quabenix.financialarchitect.ads.admob.AdMobBannerFactoryProvider;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStore;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountService;
import ru.quabenix.financialarchitect.app.domain.finance.records.basic.BasicAccountServiceFactory;
import ru.quabenix.financialarchitect.app.features.debts.di.Handler2;
import ru.quabenix.financialarchitect.app.features.debts.di.Loader;
import ru.quabenix.financialarchitect.app.features.debts.di.Reader;
import ru.quabenix.financialarchitect.app.features.debts.di.Writer;
import ru.quabenix.financialarchitect.auth.AuthService;
import ru.quabenix.financialarchitect.auth.AuthServiceFactory;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingService;
import ru.quabenix.financialarchitect.billing.google.GoogleBillingServiceFactory;
import ru.quabenix.financialarchitect.category2.CategoryDao;
import ru.quabenix.financialarchitect.category2.CategoryService;
import ru.quabenix.financialarchitect.category2.CategoryServiceFactory;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income.IncomeEditFragment;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transaction.income.IncomeEditInjector;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransactionDao;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransactionDaoFactory;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferService;
import ru.quabenix.financialarchitect.core.domain.finance.operation.transfer.TransferServiceFactory;
import ru.quabenix.financialarchitect.core.features.accounts.HistoryLoader;
import ru.quabenix.financialarchitect.core.features.auth.di.AuthModule;
import ru.quabenix.financialarchitect.core.features.auth.di.AuthModuleProvideAuthApiFactory;
import ru.quabenix.financialarchitect.core.features.auth.di.LoginScreenSubcomponent;
import ru.quabenix.financialarchitect.core.features.auth.di.RecoveryScreenSubcomponent;
import ru.quabenix.financialarchitect.core.features.auth.di.RegisterScreenSubcomponent;
import ru.quabenix.financialarchitect.core.features.backup.ArchiveRepository;
import ru.quabenix.financialarchitect.core.features.backup.DataBackupController;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.ApiModule;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepository;
import ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionRepositoryFactory;
import ru.quabenix.financialarchitect.core.monetization.ProductRepository;
import ru.quabenix.financialarchitect.core.monetization.ProductRepositoryFactory;
import ru.quabenix.financialarchitect.core.monetization.ViewSlot;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProvider;
import ru.quabenix.financialarchitect.core.monetization.provider.google.BillingViewProviderFactory;
import ru.quabenix.financialarchitect.database.AppDatabaseHelper;
import ru.quabenix.financialarchitect.database.module.ApiServiceModuleFactory;
import ru.quabenix.financialarchitect.database.module.BillingModuleFactory;
import ru.quabenix.financialarchitect.database.module.BillingServiceProvider;
import ru.quabenix.financialarchitect.database.module.DaoFactory;
import ru.quabenix.financialarchitect.database.module.DataModule;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardEditFragment;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardEditFragmentHelper;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardListFragment;
import ru.quabenix.financialarchitect.debt.creditcard.CreditCardListFragmentHelper;
import ru.quabenix.financialarchitect.debts.credit.CreditDao;
import ru.quabenix.financialarchitect.debts.credit.CreditDao_Factory;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations;
import ru.quabenix.financialarchitect.debts.credit.CreditOperations_Factory;
import ru.quabenix.financialarchitect.debts.credit.CreditService;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditEditFragment;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditEditFragmentInjector;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragment;
import ru.quabenix.financialarchitect.debts.credit.ui.CreditListFragmentInjector;
import ru.quabenix.financialarchitect.dialogs.RateReminder;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardDao;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardDaoFactory;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardService;
import ru.quabenix.financialarchitect.domain.record.accounts.types.creditcard.CreditCardServiceFactory;
import ru.quabenix.financialarchitect.export.ExportFragment;
import ru.quabenix.financialarchitect.export.ExportFragmentInjector;
import ru.quabenix.financialarchitect.export.ExportFragmentMembersInjector;
import ru.quabenix.financialarchitect.export.ExportRepository;
import ru.quabenix.financialarchitect.dispatch.EventDispatcher;
import ru.quabenix.financialarchitect.dispatch.EventDispatcherFactory;
import ru.quabenix.financialarchitect.sources.AccountDataSource;
import ru.quabenix.financialarchitect.sources.AccountDataSourceFactory;
import ru.quabenix.financialarchitect.sources.PaymentDataSource;
import ru.quabenix.financialarchitect.sources.PaymentDataSourceFactory;
import ru.quabenix.financialarchitect.sources.TransferDataSource;
import ru.quabenix.financialarchitect.sources.TransferDataSourceFactory;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdater;
import ru.quabenix.financialarchitect.adjustment.AccrualUpdaterFactory;
import ru.quabenix.financialarchitect.adjustment.CardCategoryUpdater;
import ru.quabenix.financialarchitect.adjustment.CardCategoryUpdaterFactory;
import ru.quabenix.financialarchitect.adjustment.PositionUpdater;
import ru.quabenix.financialarchitect.adjustment.PositionUpdaterFactory;
import ru.quabenix.financialarchitect.adjustment.TransferProcessor;
import ru.quabenix.financialarchitect.adjustment.TransferProcessorFactory;
import ru.quabenix.financialarchitect.interaction.InteractionService;
import ru.quabenix.financialarchitect.interaction.InteractionServiceFactory;
import ru.quabenix.financialarchitect.item.ItemDao;
import ru.quabenix.financialarchitect.item.ItemDaoFactory;
import ru.quabenix.financialarchitect.logging.Logger;
import ru.quabenix.financialarchitect.network.auth.AuthApi;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptor;
import ru.quabenix.financialarchitect.network.auth.TokenInterceptorFactory;
import ru.quabenix.financialarchitect.newcore.db.AppDatabase;
import ru.quabenix.financialarchitect.newcore.db.TransactionRunner;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.AuthActivity;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.ResetPasswordFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.ResetPasswordInjector;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignInFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignInInjector;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignUpFragment;
import ru.quabenix.financialarchitect.newcore.modules.auth.ui.SignUpInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.AndroidParseServiceInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRepositoryFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.accountrecognition.AccountRecognitionRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.data.CategoryRuleRepository_Factory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleEditFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleEditFragmentInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleListFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.categoryrule.ui.RuleListFragmentInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.DaoModule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.LinkSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.NotificationDaoProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.NotificationListenerSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.OperationSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.ParseDaoProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.ParseServiceSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.ParserSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.QuerySubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.RecordSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.RuleSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.SmsReceiverSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.SmsSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.di.StoredSubcomponent;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.AmountPatternFilter;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.AmountPatternFilterFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFilters;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationFiltersFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSources;
import ru.quabenix.financialarchitect.newcore.modules.notifications.filter.NotificationSourcesFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.messages.MessageListFragmentInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.balance.TransactionNotificationMapperFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.card.ExpenseNotificationMapperFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotificationMapper;
import ru.quabenix.financialarchitect.newcore.modules.notifications.model.transfer.IncomeNotificationMapperFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreators;
import ru.quabenix.financialarchitect.newcore.modules.notifications.operations.OperationCreatorsFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.parser.sms.NotificationParsers;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParser;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationParserFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessor;
import ru.quabenix.financialarchitect.newcore.modules.notifications.processing.NotificationProcessorFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.CategoryRecognitionRulesFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.CategoryRecognitionRulesFragmentInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.RecognitionRuleEditFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.recognitionrules.ui.RecognitionRuleEditFragmentInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.AccountDaoFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.NotificationDaoModule;
import ru.quabenix.financialarchitect.newcore.modules.notifications.rules.RecognitionRulesFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.HandledMessageDigestDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.storage.NotificationDao;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AndroidNotificationListenerService;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.AppWhitelistSourceFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.ListenerServiceInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationParserProvider;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSourceFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSettingsFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.notification.NotificationSettingsInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.AndroidSMSReceiver;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsNotificationSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsNotificationSourceFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsReader;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsReaderFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsReceiverMembersInjector;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSource;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.SmsSourceFactory;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsFilterSettingsFragment;
import ru.quabenix.financialarchitect.newcore.modules.notifications.submodules.sources.sms.settings.SmsFilterSettingsInjector;
import ru.quabenix.financialarchitect.newcore.modules.sync.system.AndroidSyncService;
import ru.quabenix.financialarchitect.newcore.modules.sync.system.SyncServiceInjector;
import ru.quabenix.financialarchitect.partner.PartnerApi;
import ru.quabenix.financialarchitect.partner.PartnerService;
import ru.quabenix.financialarchitect.partner.PartnerServiceFactory;
import ru.quabenix.financialarchitect.partner.di.PartnerDaoProvider;
import ru.quabenix.financialarchitect.partner.di.PartnerDetailMembersInjector;
import ru.quabenix.financialarchitect.partner.di.PartnerListMembersInjector;
import ru.quabenix.financialarchitect.partner.di.PartnerModule;
import ru.quabenix.financialarchitect.partner.di.PartnerServiceProvider;
import ru.quabenix.financialarchitect.partner.storage.PartnerDao;
import ru.quabenix.financialarchitect.partner.ui.PartnerDetailFragment;
import ru.quabenix.financialarchitect.partner.ui.PartnerDetailFragmentInjector;
import ru.quabenix.financialarchitect.partner.ui.PartnerListFragment;
import ru.quabenix.financialarchitect.partner.ui.PartnerListFragmentInjector;
import ru.quabenix.financialarchitect.payment.PaymentApi;
import ru.quabenix.financialarchitect.payment.PaymentOptionsDao;
import ru.quabenix.financialarchitect.payment.PaymentViewModel;
import ru.quabenix.financialarchitect.payment.PaymentViewModelFactory;
import ru.quabenix.financialarchitect.posting.ChannelMessages;
import ru.quabenix.financialarchitect.posting.ExpenseEvents;
import ru.quabenix.financialarchitect.posting.IncomeEvents;
import ru.quabenix.financialarchitect.posting.LedgerPosterFactory;
import ru.quabenix.financialarchitect.posting.PairLedgerPosterFactory;
import ru.quabenix.financialarchitect.posting.ReversedLedgerPosterFactory;
import ru.quabenix.financialarchitect.prefs.DeviceInfo;
import ru.quabenix.financialarchitect.prefs.PreferenceStore;
import ru.quabenix.financialarchitect.provider.ProviderInjector;
import ru.quabenix.financialarchitect.provider.handlers.BackupHandler;
import ru.quabenix.financialarchitect.provider.handlers.BackupHandlerFactory;
import ru.quabenix.financialarchitect.repository.LabelRepository;
import ru.quabenix.financialarchitect.repository.ScheduleRepository;
import ru.quabenix.financialarchitect.repository.SettingRepository;
import ru.quabenix.financialarchitect.repository.TagRepository;
import ru.quabenix.financialarchitect.repository.UnitRepository;
import ru.quabenix.financialarchitect.service.FirebaseMessagingService;
import ru.quabenix.financialarchitect.service.ServiceInjector;
import ru.quabenix.financialarchitect.service.expense.ExpenseDao;
import ru.quabenix.financialarchitect.service.expense.ExpenseDaoFactory;
import ru.quabenix.financialarchitect.service.expense.ExpenseService;
import ru.quabenix.financialarchitect.service.expense.ExpenseServiceFactory;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptor;
import ru.quabenix.financialarchitect.service.network.HeaderInterceptorFactory;
import ru.quabenix.financialarchitect.service3.EntryMap;
import ru.quabenix.financialarchitect.service3.ReadHandlerChain;
import ru.quabenix.financialarchitect.service3.WriteHandlerChain;
import ru.quabenix.financialarchitect.services.AccessControlService;
import ru.quabenix.financialarchitect.services.AccessControlServiceFactory;
import ru.quabenix.financialarchitect.services.AnalyticalService;
import ru.quabenix.financialarchitect.services.AnalyticalServiceFactory;
import ru.quabenix.financialarchitect.services.StringResolver;
import ru.quabenix.financialarchitect.subscription.db.SubscriptionDao;
import ru.quabenix.financialarchitect.subscription.di.GoalSubcomponentBuilder;
import ru.quabenix.financialarchitect.subscription.di.HistorySubcomponentBuilder;
import ru.quabenix.financialarchitect.subscription.di.NetworkModule;
import ru.quabenix.financialarchitect.subscription.di.ProfileSubcomponentBuilder;
import ru.quabenix.financialarchitect.subscription.di.ReportSubcomponentBuilder;
import ru.quabenix.financialarchitect.subscription.di.SettingsSubcomponentBuilder;
import ru.quabenix.financialarchitect.subscription.di.SubscriptionDaoFactory;
import ru.quabenix.financialarchitect.subscription.service.LiteRateReminder;
import ru.quabenix.financialarchitect.subscription.service.LiteRateReminderFactory;
import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmer;
import ru.quabenix.financialarchitect.subscription.service.PartnershipConfirmerFactory;
import ru.quabenix.financialarchitect.subscription.service.ProRateReminder;
import ru.quabenix.financialarchitect.subscription.service.ProRateReminderFactory;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionService;
import ru.quabenix.financialarchitect.subscription.service.SubscriptionServiceFactory;
import ru.quabenix.financialarchitect.subscription2.LiteVersionFragment;
import ru.quabenix.financialarchitect.subscription2.PlansFragment;
import ru.quabenix.financialarchitect.subscription2.PlansFragment_MembersInjector;
import ru.quabenix.financialarchitect.subscription2.PurchaseFragment;
import ru.quabenix.financialarchitect.subscription2.PurchaseFragmentWiring;
import ru.quabenix.financialarchitect.subscription2.SubscriptionFragment;
import ru.quabenix.financialarchitect.subscription2.SubscriptionFragmentWiring;
import ru.quabenix.financialarchitect.subscription2.SubscriptionScreenWiring;
import ru.quabenix.financialarchitect.subscription2.SubscriptionSettingsFragment;
import ru.quabenix.financialarchitect.sync.SyncApi;
import ru.quabenix.financialarchitect.sync.SyncStateDao;
import ru.quabenix.financialarchitect.sync.di.AndroidSyncServiceSubcomponent;
import ru.quabenix.financialarchitect.sync.di.SyncApiFactory;
import ru.quabenix.financialarchitect.sync.di.SyncModule;
import ru.quabenix.financialarchitect.sync.di.SyncStateDaoFactory;
import ru.quabenix.financialarchitect.sync.di.SyncWorkerSubcomponent;
import ru.quabenix.financialarchitect.sync.dialog.SyncSettingsFragment;
import ru.quabenix.financialarchitect.sync.dialog.SyncSettingsFragmentBinder;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflict;
import ru.quabenix.financialarchitect.sync2.MultipleDeviceConflictFactory;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolver;
import ru.quabenix.financialarchitect.sync2.ServerVsLocalResolverFactory;
import ru.quabenix.financialarchitect.sync2.SyncPerformer;
import ru.quabenix.financialarchitect.sync2.SyncPerformer2;
import ru.quabenix.financialarchitect.sync2.SyncPerformer2Factory;
import ru.quabenix.financialarchitect.sync2.SyncPerformerFactory;
import ru.quabenix.financialarchitect.sync2.SyncRequestHandler;
import ru.quabenix.financialarchitect.sync2.SyncRequestHandlerFactory;
import ru.quabenix.financialarchitect.sync2.SyncService;
import ru.quabenix.financialarchitect.sync2.SyncServiceFactory;
import ru.quabenix.financialarchitect.timezone.TimezoneOffsets;
import ru.quabenix.financialarchitect.transaction.data.TransactionRepository;
import ru.quabenix.financialarchitect.transaction.data.TransactionRepositoryFactory;
import ru.quabenix.financialarchitect.transaction.data.TransactionService;
import ru.quabenix.financialarchitect.transaction.data.TransactionServiceFactory;
import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragment;
import ru.quabenix.financialarchitect.transaction.ui.expense.ExpenseEditFragmentInjector;
import ru.quabenix.financialarchitect.transfer.edit.TransferEditFragment;
import ru.quabenix.financialarchitect.transfer.edit.TransferEditInjector;
import ru.quabenix.financialarchitect.ui.BaseActivity;
import ru.quabenix.financialarchitect.ui.BaseActivityInjector;
import ru.quabenix.financialarchitect.ui.ContainerActivity;
import ru.quabenix.financialarchitect.ui.MainActivity;
import ru.quabenix.financialarchitect.ui.MainActivityInjector;
import ru.quabenix.financialarchitect.ui.category.CategoryListFragment;
import ru.quabenix.financialarchitect.ui.currency.CurrencyListFragment;
import ru.quabenix.financialarchitect.ui.home.HomeFragment;
import ru.quabenix.financialarchitect.ui.home.HomeFragmentHelper;
import ru.quabenix.financialarchitect.ui.operations.ChartFragmentProviders;
import ru.quabenix.financialarchitect.ui.operations.DetailScreen;
import ru.quabenix.financialarchitect.ui.operations.OperationChartsFragment;
import ru.quabenix.financialarchitect.ui.operations.ProviderBinder;
import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsFragment;
import ru.quabenix.financialarchitect.ui.settings.MoreFunctionsInjector;
import ru.quabenix.financialarchitect.ui.settings.SettingsFieldSetter;
import ru.quabenix.financialarchitect.ui.settings.SettingsFragment;
import ru.quabenix.financialarchitect.ui.statistics.StatisticsFragment;
import ru.quabenix.financialarchitect.ui.statistics.StatisticsFragmentInjector;
import ru.quabenix.financialarchitect.ui.transfers.OperationListFragment;
import ru.quabenix.financialarchitect.ui.transfers.OperationListFragmentInjector;
import ru.quabenix.financialarchitect.ui.transfers.TransferListBinder;
import ru.quabenix.financialarchitect.ui.transfers.TransferListFragment;
import ru.quabenix.financialarchitect.ui.widget.SyncSettingsBanner;

/**
 * Written by hand in the shape of Dagger's generated component. The module instances and the
 * *Factory classes build the graph; every activity, fragment, service, receiver and the provider
 * that asks for injection gets its members through the DispatchingAndroidInjector set on the
 * application. Services that keep state (sessions, subscriptions, sync, interactions, the Room
 * database) are kept once per component; everything else is built again on each request.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * The module object the Builder created. Only the constructor assigns this field; the initialize
   * passes take the module as a parameter instead of reading it.
   */
  private final ApplicationModule applicationModule;

  /**
   * Wraps the Application given to the Builder. InstanceFactory returns that one object on every
   * get and does not accept null.
   */
  private Provider<Application> applicationProvider;

  /**
   * The same provider object as applicationProvider, cast to Provider<Context>, so every Context
   * dependency in this graph receives the Application itself and never an activity.
   */
  private Provider<Context> contextProvider;

  /**
   * Supplies PreferenceStore from ApplicationModule through SettingsStoreFactory. It is not
   * wrapped in DoubleCheck, so each get goes back to the module. The sync request handler, both
   * rate reminders, the whitelist, SMS and notification sources, several settings screens and the
   * banner factory read it.
   */
  private Provider<PreferenceStore> provideSettingsStoreProvider;

  /**
   * Despite its name this supplies DeviceInfo. It is unscoped and feeds the header interceptor,
   * AuthService, SyncPerformer, PaymentViewModel, SubscriptionRepository, PartnerService, the
   * message list, the subscription settings screen and syncSettingsBannerFactory.
   */
  private Provider<DeviceInfo> provideAccountStoreProvider;

  /**
   * Supplies TransactionRunner. It is the first constructor argument of the credit card, expense,
   * transaction, transfer and credit services wired in initialize2.
   */
  private Provider<TransactionRunner> provideRepositoryProvider;

  /**
   * One base URL string for every network API built here: auth, both subscription APIs, sync,
   * payment and partner. Changing the module value redirects all of them together.
   */
  private Provider<String> provideBaseUrlProvider;

  /**
   * Supplies StringResolver to the card category updater, the basic account and credit card
   * services, credit operations and both recognition-rule repositories.
   */
  private Provider<StringResolver> provideRemoteSourceProvider;

  /**
   * Despite its name this supplies Logger. It goes to CategoryService and to each finance service
   * constructed in initialize2.
   */
  private Provider<Logger> provideTimeProvider;

  /**
   * Supplies AppDatabaseHelper, used by AnalyticalService, SyncPerformer2 and BackupHandler. It is
   * a separate object from the Room AppDatabase below.
   */
  private Provider<AppDatabaseHelper> provideDataStoreProvider;

  /**
   * Scoped through DoubleCheck: the first get builds the AppDatabase and later gets return it.
   * Every module-provided DAO reads from this one instance (subscription, sync state, payment
   * options, partner, recognition and category rules, parse and notification). The finance DAOs in
   * initialize2 are built from the Context instead.
   */
  private Provider<AppDatabase> provideAppDatabaseProvider;

  /**
   * Supplies Gson. Each API factory receives it along with the base URL and the interceptors.
   */
  private Provider<Gson> provideDateFormatProvider;

  /**
   * Unscoped, so each get builds a HeaderInterceptor from DeviceInfo. Every API factory receives
   * it, including the auth one.
   */
  private Provider<HeaderInterceptor> headerInterceptorProvider;

  /**
   * The auth API gets the header interceptor but not the token interceptor. The token interceptor
   * is built from AuthService, which needs this API, so adding it here would close a cycle that no
   * DelegateFactory breaks.
   */
  private Provider<AuthApi> provideAuthApiProvider;

  /**
   * Scoped AuthService. The token interceptor, access control, sync request handling, the main
   * activity and the auth, plan and subscription screens all share this one instance.
   */
  private Provider<AuthService> authServiceProvider;

  /**
   * Unscoped and built from authServiceProvider. Each API factory except the auth one receives it,
   * so those APIs all reach the same AuthService.
   */
  private Provider<TokenInterceptor> tokenInterceptorProvider;

  /**
   * The subscription-package API, scoped. A second SubscriptionApi type from the core package is
   * also wired here, which is why both use fully qualified names.
   */
  private Provider<ru.quabenix.financialarchitect.subscription.SubscriptionApi> provideSubscriptionApiProvider;

  /**
   * Unscoped subscription DAO from NetworkModule, backed by the shared AppDatabase.
   */
  private Provider<SubscriptionDao> provideSubscriptionDaoProvider;

  /**
   * Scoped, and combines the subscription API with its DAO. Access control, partnership
   * confirmation, both rate reminders, the main activity and the subscription screens read it.
   */
  private Provider<SubscriptionService> subscriptionServiceProvider;

  /**
   * Scoped service built from auth and subscription state. It gates the sync request handler,
   * SyncService, BackupHandler, the notification parser, BaseActivity and several fragments, and
   * all of them see the same instance.
   */
  private Provider<AccessControlService> accessControlServiceProvider;

  /**
   * Unscoped, so each get creates a new AnalyticalService over AppDatabaseHelper. The reminders
   * and the home screen's RateReminderFactory use it.
   */
  private Provider<AnalyticalService> analyticalServiceProvider;

  /**
   * Scoped sync API, used by SyncService, both conflict resolvers, SyncPerformer2 and the
   * messaging service.
   */
  private Provider<SyncApi> provideSyncApiProvider;

  /**
   * Unscoped sync state DAO from SyncModule, backed by the shared AppDatabase.
   */
  private Provider<SyncStateDao> provideSyncStateDaoProvider;

  /**
   * A DelegateFactory placeholder whose delegate, set in initialize, is wrapped in DoubleCheck.
   * Every holder of this field therefore reaches one SyncService, even though it captured the
   * placeholder before the service could be made.
   */
  private Provider<SyncService> syncServiceProvider;

  /**
   * Scoped. SyncService needs it and it needs SyncService; the placeholder in syncServiceProvider
   * breaks that cycle.
   */
  private Provider<SyncRequestHandler> syncRequestHandlerProvider;

  /**
   * Scoped. Uses the subscription-package API and SubscriptionService, and is one of the four
   * inputs to InteractionService.
   */
  private Provider<PartnershipConfirmer> partnershipConfirmerProvider;

  /**
   * Scoped. Built from the sync API and SyncService; another input to InteractionService.
   */
  private Provider<MultipleDeviceConflict> multipleDeviceConflictProvider;

  /**
   * Scoped. Same inputs as multipleDeviceConflictProvider; also an input to InteractionService.
   */
  private Provider<ServerVsLocalResolver> serverVsLocalResolverProvider;

  /**
   * Scoped. Built from SyncService and DeviceInfo; the fourth input to InteractionService.
   */
  private Provider<SyncPerformer> syncPerformerProvider;

  /**
   * Scoped service assembled from the partnership confirmer, both conflict resolvers and
   * SyncPerformer. BaseActivity, MainActivity and the subscription settings screen receive it.
   */
  private Provider<InteractionService> interactionServiceProvider;

  /**
   * Scoped. Only AndroidSyncService injection reads it, and only through a Lazy, so it is built on
   * that service's first use.
   */
  private Provider<SyncPerformer2> syncPerformer2Provider;

  /**
   * Scoped Google billing service built from the Context. It feeds BillingViewProvider.
   */
  private Provider<GoogleBillingService> googleBillingServiceProvider;

  /**
   * A shared factory instance from AdMobBannerFactoryProvider.getInstance(); it is passed on to
   * BillingViewProvider.
   */
  private Provider<AdMobBannerFactory> adMobBannerFactoryProvider;

  /**
   * Scoped. viewSlot() wraps this one instance in a new ViewSlot for each activity.
   */
  private Provider<BillingViewProvider> billingViewProvider;

  /**
   * Despite its name this supplies PaymentApi, scoped, from DataModule.
   */
  private Provider<PaymentApi> provideApiServiceProvider;

  /**
   * Despite its name this supplies PaymentOptionsDao. It is unscoped and backed by the shared
   * AppDatabase.
   */
  private Provider<PaymentOptionsDao> provideDaoProvider;

  /**
   * Scoped view model built from the payment API, the payment options DAO and DeviceInfo. It backs
   * BillingServiceProvider.
   */
  private Provider<PaymentViewModel> paymentViewModelProvider;

  /**
   * Scoped billing service from BillingModuleFactory, built from the Context and PaymentViewModel.
   */
  private Provider<BillingServiceProvider> billingServiceProvider;

  /**
   * Scoped. Joins BillingViewProvider and BillingServiceProvider and feeds SubscriptionRepository.
   */
  private Provider<ProductRepository> productRepositoryProvider;

  /**
   * The core-package subscription API, scoped, and a different type from
   * provideSubscriptionApiProvider.
   */
  private Provider<ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionApi> provideApiProvider;

  /**
   * Scoped repository combining products, DeviceInfo and the core API. MainActivity and the
   * subscription, plans and purchase screens share it.
   */
  private Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  /**
   * Unscoped, built from preferences, SubscriptionService and AnalyticalService. MainActivity
   * receives it as a Lazy, which caches one reminder per activity instance.
   */
  private Provider<LiteRateReminder> liteRateReminderProvider;

  /**
   * Same inputs and the same handling as liteRateReminderProvider.
   */
  private Provider<ProRateReminder> proRateReminderProvider;

  /**
   * Despite its name this supplies PartnerApi, scoped, from PartnerModule.
   */
  private Provider<PartnerApi> providePartnerServiceProvider;

  /**
   * Unscoped partner DAO, backed by the shared AppDatabase.
   */
  private Provider<PartnerDao> providePartnerDaoProvider;

  /**
   * Scoped. Both partner screens receive it through Lazy wrappers that resolve to this one
   * instance.
   */
  private Provider<PartnerService> partnerServiceProvider;

  /**
   * Unscoped item DAO built from the Context. AccountStore, CreditCardDao and CreditDao all take
   * it.
   */
  private Provider<ItemDao> itemDaoProvider;

  /**
   * The finance-records AccountStore, built from the Context and ItemDao. It is not the DeviceInfo
   * provider named provideAccountStoreProvider.
   */
  private Provider<AccountStore> accountStoreProvider;

  /**
   * Unscoped category DAO from the Context. CategoryService, CreditCardDao, ExpenseDao,
   * TransactionRepository, CreditDao and the category rule repository use it.
   */
  private Provider<CategoryDao> categoryDaoProvider;

  /**
   * Unscoped, built from Logger and CategoryDao. The card category updater and credit operations
   * use it.
   */
  private Provider<CategoryService> categoryServiceProvider;

  /**
   * Unscoped, built from the Context, ItemDao and CategoryDao. EntryMap and CreditCardService read
   * it.
   */
  private Provider<CreditCardDao> creditCardDaoProvider;

  /**
   * DelegateFactory placeholder. The delegate set in initialize2 is not scoped, so each get builds
   * a new BasicAccountService.
   */
  private Provider<BasicAccountService> basicAccountServiceProvider;

  /**
   * DelegateFactory placeholder for ExpenseService, unscoped once its delegate is set.
   */
  private Provider<ExpenseService> expenseServiceProvider;

  /**
   * DelegateFactory placeholder for TransactionService, unscoped once set. Screens that show
   * income read from this service.
   */
  private Provider<TransactionService> transactionServiceProvider;

  /**
   * DelegateFactory placeholder for TransferService, unscoped once set.
   */
  private Provider<TransferService> transferServiceProvider;

  /**
   * DelegateFactory placeholder for CreditCardService, unscoped once set. It takes part in more of
   * the cycles than any other service here.
   */
  private Provider<CreditCardService> creditCardServiceProvider;

  /**
   * DelegateFactory placeholder for CreditService. Its delegate is an inline Provider rather than
   * a factory class.
   */
  private Provider<CreditService> creditServiceProvider;

  /**
   * Inline Provider that builds a new EntryMap from AccountStore and CreditCardDao on each get.
   */
  private Provider<EntryMap> entryMapProvider;

  /**
   * Unscoped, built from StringResolver and CategoryService; the first stage of WriteHandlerChain.
   */
  private Provider<CardCategoryUpdater> cardCategoryUpdaterProvider;

  /**
   * Built from the credit card and expense placeholders. It also feeds PaymentDataSource.
   */
  private Provider<TransferProcessor> transferProcessorProvider;

  /**
   * Built from the credit card and transaction placeholders. It also feeds TransferDataSource.
   */
  private Provider<PositionUpdater> positionUpdaterProvider;

  /**
   * Built from the credit card and transfer placeholders. It also feeds AccountDataSource.
   */
  private Provider<AccrualUpdater> accrualUpdaterProvider;

  /**
   * Inline Provider. Each get builds a WriteHandlerChain from one new instance of each of the four
   * updaters above.
   */
  private Provider<WriteHandlerChain> writeHandlerChainProvider;

  /**
   * Typed as ExpenseEvents and made by LedgerPosterFactory from the basic account and expense
   * placeholders.
   */
  private Provider<ExpenseEvents> ledgerPosterProvider;

  /**
   * Typed as IncomeEvents and made by ReversedLedgerPosterFactory from the basic account and
   * transaction placeholders.
   */
  private Provider<IncomeEvents> reversedLedgerPosterProvider;

  /**
   * Typed as ChannelMessages and made by PairLedgerPosterFactory from the basic account and
   * transfer placeholders.
   */
  private Provider<ChannelMessages> pairLedgerPosterProvider;

  /**
   * Inline Provider. Each get combines one new instance of each of the three posters above.
   */
  private Provider<ReadHandlerChain> readHandlerChainProvider;

  /**
   * Built from the Context, the EntryMap provider and CategoryDao; an input of ExpenseService.
   */
  private Provider<ExpenseDao> expenseDaoProvider;

  /**
   * Built from StringResolver, the credit and expense placeholders and CategoryService.
   * PaymentDataSource and EventDispatcher both take it.
   */
  private Provider<CreditOperations> creditOperationsProvider;

  /**
   * An input of ExpenseService, and it ties together the ledger poster, transfer processor, credit
   * operations and two placeholders.
   */
  private Provider<PaymentDataSource> paymentDataSourceProvider;

  /**
   * Built from the Context, EntryMap and CategoryDao; an input of TransactionService.
   */
  private Provider<TransactionRepository> transactionRepositoryProvider;

  /**
   * An input of TransactionService, built from the reversed poster, position updater and two
   * placeholders.
   */
  private Provider<TransferDataSource> transferDataSourceProvider;

  /**
   * Built from the Context and EntryMap; an input of TransferService.
   */
  private Provider<TransactionDao> transactionDaoProvider;

  /**
   * An input of TransferService, built from the pair poster, accrual updater and two placeholders.
   */
  private Provider<AccountDataSource> accountDataSourceProvider;

  /**
   * Built from the Context, ItemDao and CategoryDao; an input of CreditService.
   */
  private Provider<CreditDao> creditDaoProvider;

  /**
   * Built from CreditOperations; an input of CreditService.
   */
  private Provider<EventDispatcher> eventDispatcherProvider;

  /**
   * Despite its name this supplies AccountRecognitionRuleDao from NotificationDaoModule.
   */
  private Provider<AccountRecognitionRuleDao> accountDaoProvider;

  /**
   * Supplies CategoryRuleDao from NotificationDaoModule.
   */
  private Provider<CategoryRuleDao> categoryRuleDaoProvider;

  /**
   * Account recognition repository. All three notification mappers and the rule list and rule edit
   * fragments use it.
   */
  private Provider<AccountRecognitionRepository> accountRecognitionRepositoryProvider;

  /**
   * Category rule repository. The income and expense mappers and two recognition-rule fragments
   * use it.
   */
  private Provider<CategoryRuleRepository> categoryRuleRepositoryProvider;

  /**
   * Built from TransactionService and both rule repositories.
   */
  private Provider<IncomeNotificationMapper> incomeNotificationMapperProvider;

  /**
   * Built from ExpenseService and both rule repositories.
   */
  private Provider<ExpenseNotificationMapper> expenseNotificationMapperProvider;

  /**
   * Built from TransferService and only the account recognition repository.
   */
  private Provider<TransactionNotificationMapper> transactionNotificationMapperProvider;

  /**
   * Groups the three mappers; NotificationProcessor takes it.
   */
  private Provider<OperationCreators> operationCreatorsProvider;

  /**
   * Despite its name this supplies NotificationDao through ParseDaoProvider; NotificationProcessor
   * reads it.
   */
  private Provider<NotificationDao> provideParseDaoProvider;

  /**
   * Despite its name this supplies HandledMessageDigestDao through NotificationDaoProvider;
   * NotificationParser reads it.
   */
  private Provider<HandledMessageDigestDao> provideNotificationDaoProvider;

  /**
   * Scoped. MainActivity and the message list receive it through Lazy wrappers.
   */
  private Provider<NotificationProcessor> notificationProcessorProvider;

  /**
   * Scoped parser collection. The app whitelist source, the SMS source and NotificationParser
   * share it.
   */
  private Provider<NotificationParsers> notificationParsersProvider;

  /**
   * Scoped. The filters, the notification settings screen and the message list reach the same
   * instance.
   */
  private Provider<AppWhitelistSource> appWhitelistSourceProvider;

  /**
   * Unscoped reader built from the Context. SmsSource and SmsNotificationSource each receive it.
   */
  private Provider<SmsReader> smsReaderProvider;

  /**
   * Scoped. The filters, the message list and the SMS filter settings screen share it.
   */
  private Provider<SmsSource> smsSourceProvider;

  /**
   * Unscoped. A new one goes to each SMS receiver injection and into NotificationSources.
   */
  private Provider<SmsNotificationSource> smsNotificationSourceProvider;

  /**
   * Unscoped collection of notification sources.
   */
  private Provider<NotificationSources> notificationSourcesProvider;

  /**
   * A shared factory instance from AmountPatternFilterFactory.getInstance().
   */
  private Provider<AmountPatternFilter> amountPatternFilterProvider;

  /**
   * Unscoped. Each get bundles the filters anew over the scoped sources.
   */
  private Provider<NotificationFilters> notificationFiltersProvider;

  /**
   * Scoped. AndroidParseService and the message list reach this one parser.
   */
  private Provider<NotificationParser> notificationParserProvider;

  /**
   * Unscoped, so the notification listener service and the settings screen each get a new
   * NotificationSource.
   */
  private Provider<NotificationSource> notificationSourceProvider;

  /**
   * Unscoped. The content provider receives this provider itself and asks it for handlers.
   */
  private Provider<BackupHandler> backupHandlerProvider;

  /**
   * initialize3 fills this field and all those below with inline Providers that return a new
   * factory object on each get. The dispatch map stores these providers, not the factories.
   */
  private Provider<MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  private Provider<ContainerActivitySubcomponent.Factory> containerActivitySubcomponentFactoryProvider;

  private Provider<AuthActivitySubcomponent.Factory> authActivitySubcomponentFactoryProvider;

  private Provider<BudgetScreenSubcomponent.Factory> budgetScreenSubcomponentFactoryProvider;

  private Provider<ChartScreenSubcomponent.Factory> chartScreenSubcomponentFactoryProvider;

  private Provider<DetailScreenSubcomponent.Factory> detailScreenSubcomponentFactoryProvider;

  private Provider<FormScreenSubcomponent.Factory> formScreenSubcomponentFactoryProvider;

  private Provider<HistoryScreenSubcomponent.Factory> historyScreenSubcomponentFactoryProvider;

  private Provider<ListScreenSubcomponent.Factory> listScreenSubcomponentFactoryProvider;

  private Provider<ReportScreenSubcomponent.Factory> reportScreenSubcomponentFactoryProvider;

  private Provider<SummaryScreenSubcomponent.Factory> summaryScreenSubcomponentFactoryProvider;

  private Provider<ProviderSubcomponent.Factory> providerSubcomponentFactoryProvider;

  private Provider<FirebaseMessagingServiceSubcomponent.Factory> firebaseMessagingServiceSubcomponentFactoryProvider;

  /**
   * Provider for the CreditCardListFragment injector factory. Handler2.Callback is the factory
   * type and Handler2 is the injector it creates.
   */
  private Provider<Handler2.Callback> handler2FactoryProvider;

  private Provider<Loader.Callback> loaderFactoryProvider;

  private Provider<Reader.Callback> readerFactoryProvider;

  private Provider<Writer.Callback> writerFactoryProvider;

  /**
   * Typed as a Builder but used like the other factories. In the dispatch map it serves
   * ResetPasswordFragment.
   */
  private Provider<LoginScreenSubcomponent.Builder> loginScreenSubcomponentFactoryProvider;

  private Provider<RecoveryScreenSubcomponent.Builder> recoveryScreenSubcomponentFactoryProvider;

  private Provider<RegisterScreenSubcomponent.Builder> registerScreenSubcomponentFactoryProvider;

  private Provider<LinkSubcomponent.Builder> linkSubcomponentFactoryProvider;

  private Provider<NotificationListenerSubcomponent.Builder> notificationListenerSubcomponentFactoryProvider;

  private Provider<OperationSubcomponent.Builder> operationSubcomponentFactoryProvider;

  private Provider<ParseServiceSubcomponent.Builder> parseServiceSubcomponentFactoryProvider;

  private Provider<ParserSubcomponent.Builder> parserSubcomponentFactoryProvider;

  private Provider<QuerySubcomponent.Builder> querySubcomponentFactoryProvider;

  private Provider<RecordSubcomponent.Builder> recordSubcomponentFactoryProvider;

  private Provider<RuleSubcomponent.Builder> ruleSubcomponentFactoryProvider;

  private Provider<SmsReceiverSubcomponent.Builder> smsReceiverSubcomponentFactoryProvider;

  private Provider<SmsSubcomponent.Builder> smsSubcomponentFactoryProvider;

  private Provider<StoredSubcomponent.Builder> storedSubcomponentFactoryProvider;

  /**
   * The Listener types act as injector factories. This one serves ExpenseEditFragment in the
   * dispatch map.
   */
  private Provider<LabelRepository.Listener> labelRepositoryFactoryProvider;

  private Provider<ScheduleRepository.Listener> scheduleRepositoryFactoryProvider;

  private Provider<SettingRepository.Listener> settingRepositoryFactoryProvider;

  private Provider<TagRepository.Listener> tagRepositoryFactoryProvider;

  private Provider<UnitRepository.Listener> unitRepositoryFactoryProvider;

  /**
   * Serves SubscriptionFragment in the dispatch map.
   */
  private Provider<GoalSubcomponentBuilder.GoalSubcomponentBuilderFactory> goalSubcomponentBuilderFactoryProvider;

  private Provider<HistorySubcomponentBuilder.HistorySubcomponentBuilderFactory> historySubcomponentBuilderFactoryProvider;

  private Provider<ProfileSubcomponentBuilder.ProfileSubcomponentBuilderFactory> profileSubcomponentBuilderFactoryProvider;

  private Provider<ReportSubcomponentBuilder.ReportSubcomponentBuilderFactory> reportSubcomponentBuilderFactoryProvider;

  private Provider<SettingsSubcomponentBuilder.SettingsSubcomponentBuilderFactory> settingsSubcomponentBuilderFactoryProvider;

  /**
   * Serves AndroidSyncService in the dispatch map.
   */
  private Provider<AndroidSyncServiceSubcomponent.AndroidSyncServiceSubcomponentBuilder> androidSyncServiceSubcomponentFactoryProvider;

  private Provider<SyncWorkerSubcomponent.SyncWorkerSubcomponentBuilder> syncWorkerSubcomponentFactoryProvider;

  /**
   * Serves ExportFragment in the dispatch map.
   */
  private Provider<ExportFragmentMembersInjector.Factory> exportFragmentMembersInjectorFactoryProvider;

  private Provider<PartnerDetailMembersInjector.Factory> partnerDetailMembersInjectorFactoryProvider;

  private Provider<PartnerListMembersInjector.Factory> partnerListMembersInjectorFactoryProvider;

  /**
   * Shared by two map keys, CategoryListFragment and CurrencyListFragment. Each get returns a new
   * NoMembersInjectorFactory.
   */
  private Provider<AndroidInjector.Factory<?>> noMembersInjectorFactoryProvider;

  /**
   * Private, and reached only through Builder.build, which passes freshly made module objects. The
   * three passes must run in the order shown.
   */
  private DaggerAppComponent(ApplicationModule applicationModuleParam,
      AuthModule authModuleParam, NetworkModule networkModuleParam, SyncModule syncModuleParam,
      ApiModule apiModuleParam, DataModule dataModuleParam, PartnerModule partnerModuleParam,
      NotificationDaoModule notificationDaoModuleParam, DaoModule daoModuleParam,
      Application applicationParam) {
    this.applicationModule = applicationModuleParam;
    // Runs first because initialize2 passes fields assigned here, such as contextProvider,
    // provideAppDatabaseProvider and accessControlServiceProvider, into its factory calls by
    // value. A field that was still null at that moment would be captured as null.
    initialize(applicationModuleParam, authModuleParam, networkModuleParam, syncModuleParam,
        apiModuleParam, dataModuleParam, partnerModuleParam, applicationParam);
    // Wires the finance services and the notification pipeline, and sets every placeholder
    // delegate before returning.
    initialize2(notificationDaoModuleParam, daoModuleParam);
    // Fills the injector factory providers. mapOfClassOfAndProviderOfAndroidInjectorFactoryOf
    // reads these fields, so no injection may run before this returns.
    initialize3();
  }

  /**
   * Returns a Builder. application(...) must be called on it before build().
   */
  public static AppComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Builds a new class-to-provider map on each call. Each key is the exact class the dispatcher
   * looks up, and the value provides that class's injector factory. The factory names do not
   * follow the classes: HomeFragment is served by the budget-screen factory, and SignUpFragment by
   * the recovery-screen factory.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>> mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(
      ) {
    // The raw (Provider) casts drop the generic check, so the dispatcher trusts each provider's
    // result to be an AndroidInjector.Factory for its key. A wrong type would show up only when
    // that class is injected. Only providers go into the map, so an injector factory is created
    // only when its class is dispatched.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(47)
        .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
        .put(ContainerActivity.class, (Provider) containerActivitySubcomponentFactoryProvider)
        .put(AuthActivity.class, (Provider) authActivitySubcomponentFactoryProvider)
        .put(HomeFragment.class, (Provider) budgetScreenSubcomponentFactoryProvider)
        .put(StatisticsFragment.class, (Provider) chartScreenSubcomponentFactoryProvider)
        .put(DetailScreen.class, (Provider) detailScreenSubcomponentFactoryProvider)
        .put(OperationChartsFragment.class, (Provider) formScreenSubcomponentFactoryProvider)
        .put(OperationListFragment.class, (Provider) historyScreenSubcomponentFactoryProvider)
        .put(MoreFunctionsFragment.class, (Provider) listScreenSubcomponentFactoryProvider)
        .put(TransferListFragment.class, (Provider) reportScreenSubcomponentFactoryProvider)
        .put(SettingsFragment.class, (Provider) summaryScreenSubcomponentFactoryProvider)
        .put(ru.quabenix.financialarchitect.provider.Provider.class, (Provider) providerSubcomponentFactoryProvider)
        .put(FirebaseMessagingService.class, (Provider) firebaseMessagingServiceSubcomponentFactoryProvider)
        .put(CreditCardListFragment.class, (Provider) handler2FactoryProvider)
        .put(CreditCardEditFragment.class, (Provider) loaderFactoryProvider)
        .put(CreditEditFragment.class, (Provider) readerFactoryProvider)
        .put(CreditListFragment.class, (Provider) writerFactoryProvider)
        .put(ResetPasswordFragment.class, (Provider) loginScreenSubcomponentFactoryProvider)
        .put(SignUpFragment.class, (Provider) recoveryScreenSubcomponentFactoryProvider)
        .put(SignInFragment.class, (Provider) registerScreenSubcomponentFactoryProvider)
        .put(RecognitionRuleEditFragment.class, (Provider) linkSubcomponentFactoryProvider)
        .put(AndroidNotificationListenerService.class, (Provider) notificationListenerSubcomponentFactoryProvider)
        .put(RuleListFragment.class, (Provider) operationSubcomponentFactoryProvider)
        .put(AndroidParseService.class, (Provider) parseServiceSubcomponentFactoryProvider)
        .put(RuleEditFragment.class, (Provider) parserSubcomponentFactoryProvider)
        .put(NotificationSettingsFragment.class, (Provider) querySubcomponentFactoryProvider)
        .put(MessageListFragment.class, (Provider) recordSubcomponentFactoryProvider)
        .put(CategoryRecognitionRulesFragment.class, (Provider) ruleSubcomponentFactoryProvider)
        .put(AndroidSMSReceiver.class, (Provider) smsReceiverSubcomponentFactoryProvider)
        .put(SmsFilterSettingsFragment.class, (Provider) smsSubcomponentFactoryProvider)
        .put(RecognitionRulesFragment.class, (Provider) storedSubcomponentFactoryProvider)
        .put(ExpenseEditFragment.class, (Provider) labelRepositoryFactoryProvider)
        .put(TransferEditFragment.class, (Provider) scheduleRepositoryFactoryProvider)
        .put(AccountListFragment.class, (Provider) settingRepositoryFactoryProvider)
        .put(IncomeEditFragment.class, (Provider) tagRepositoryFactoryProvider)
        .put(AccountEditFragment.class, (Provider) unitRepositoryFactoryProvider)
        .put(SubscriptionFragment.class, (Provider) goalSubcomponentBuilderFactoryProvider)
        .put(LiteVersionFragment.class, (Provider) historySubcomponentBuilderFactoryProvider)
        .put(PlansFragment.class, (Provider) profileSubcomponentBuilderFactoryProvider)
        .put(SubscriptionSettingsFragment.class, (Provider) reportSubcomponentBuilderFactoryProvider)
        .put(PurchaseFragment.class, (Provider) settingsSubcomponentBuilderFactoryProvider)
        .put(AndroidSyncService.class, (Provider) androidSyncServiceSubcomponentFactoryProvider)
        .put(SyncSettingsFragment.class, (Provider) syncWorkerSubcomponentFactoryProvider)
        .put(ExportFragment.class, (Provider) exportFragmentMembersInjectorFactoryProvider)
        .put(PartnerDetailFragment.class, (Provider) partnerDetailMembersInjectorFactoryProvider)
        .put(PartnerListFragment.class, (Provider) partnerListMembersInjectorFactoryProvider)
        // Injectable through their base class, with no members of their own
        .put(CategoryListFragment.class, noMembersInjectorFactoryProvider)
        .put(CurrencyListFragment.class, noMembersInjectorFactoryProvider)
        .build();
  }

  /**
   * Creates a new dispatcher over a new map on each call. The application and each BaseActivity
   * therefore hold separate dispatcher objects with the same routing.
   */
  private DispatchingAndroidInjector<Object> dispatchingAndroidInjectorOfObject() {
    // The second map, for keys given as class-name strings, is empty, so routing rests on the
    // class-keyed map alone. DispatchingAndroidInjector matches the exact runtime class and throws
    // IllegalArgumentException when none matches, so a subclass needs an entry of its own.
    return DispatchingAndroidInjector_Factory.newInstance(
        mapOfClassOfAndProviderOfAndroidInjectorFactoryOf(),
        Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Creates a new ViewSlot per call, each wrapping the one scoped BillingViewProvider.
   * BaseActivity injection calls it once per activity.
   */
  private ViewSlot viewSlot() {
    return new ViewSlot(billingViewProvider.get());
  }

  /**
   * Creates a new banner factory per call from whatever the unscoped DeviceInfo and
   * PreferenceStore providers return at that moment. The subscription settings and partner list
   * screens each call it during their injection.
   */
  private SyncSettingsBanner.Factory syncSettingsBannerFactory() {
    return new SyncSettingsBanner.Factory(provideAccountStoreProvider.get(),
        provideSettingsStoreProvider.get());
  }

  /**
   * First pass: wires the Application, the module basics, auth, the network APIs, subscription,
   * sync, billing, payment, partner and BackupHandler. Each factory call receives field values as
   * they are at that line, so an assignment may only use fields set above it or a placeholder
   * already created.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final ApplicationModule applicationModuleParam,
      final AuthModule authModuleParam, final NetworkModule networkModuleParam,
      final SyncModule syncModuleParam, final ApiModule apiModuleParam,
      final DataModule dataModuleParam, final PartnerModule partnerModuleParam,
      final Application applicationParam) {
    // InstanceFactory rejects a null Application; Builder.application has already checked it.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // An Application is a Context, so the one provider is cast and serves both types.
    this.contextProvider = (Provider) applicationProvider;
    this.provideSettingsStoreProvider = SettingsStoreFactory.create(applicationModuleParam, contextProvider);
    this.provideAccountStoreProvider = AccountStoreFactory.create(applicationModuleParam, contextProvider);
    this.provideRepositoryProvider = RepositoryFactory.create(applicationModuleParam, contextProvider);
    this.provideBaseUrlProvider = BaseUrlFactory.create(applicationModuleParam);
    this.provideRemoteSourceProvider = RemoteSourceFactory.create(applicationModuleParam, contextProvider);
    this.provideTimeProvider = TimeProviderFactory.create(applicationModuleParam);
    this.provideDataStoreProvider = DataStoreFactory.create(applicationModuleParam, contextProvider);
    // DoubleCheck keeps one AppDatabase for the component. Without it, each DAO request would call
    // the module again.
    this.provideAppDatabaseProvider = DoubleCheck.provider(AppDatabaseFactory.create(applicationModuleParam, contextProvider));
    this.provideDateFormatProvider = DateFormatFactory.create(applicationModuleParam);
    this.headerInterceptorProvider = HeaderInterceptorFactory.create(provideAccountStoreProvider);
    this.provideAuthApiProvider = DoubleCheck.provider(AuthModuleProvideAuthApiFactory.create(authModuleParam, provideBaseUrlProvider, headerInterceptorProvider, provideDateFormatProvider));
    // Must be assigned before tokenInterceptorProvider, which captures authServiceProvider on the
    // next line.
    this.authServiceProvider = DoubleCheck.provider(AuthServiceFactory.create(contextProvider, provideAuthApiProvider, provideAccountStoreProvider));
    // Every API factory below this line, except none, takes this provider; only the auth API above
    // lacks it.
    this.tokenInterceptorProvider = TokenInterceptorFactory.create(authServiceProvider);
    this.provideSubscriptionApiProvider = DoubleCheck.provider(ru.quabenix.financialarchitect.subscription.di.SubscriptionApiFactory.create(networkModuleParam, provideBaseUrlProvider, tokenInterceptorProvider, headerInterceptorProvider, provideDateFormatProvider));
    this.provideSubscriptionDaoProvider = SubscriptionDaoFactory.create(networkModuleParam, provideAppDatabaseProvider);
    this.subscriptionServiceProvider = DoubleCheck.provider(SubscriptionServiceFactory.create(provideSubscriptionApiProvider, provideSubscriptionDaoProvider));
    // Needs both authServiceProvider and subscriptionServiceProvider assigned first. Many later
    // providers and screens capture it.
    this.accessControlServiceProvider = DoubleCheck.provider(AccessControlServiceFactory.create(authServiceProvider, subscriptionServiceProvider));
    this.analyticalServiceProvider = AnalyticalServiceFactory.create(provideDataStoreProvider);
    this.provideSyncApiProvider = DoubleCheck.provider(SyncApiFactory.create(syncModuleParam, provideBaseUrlProvider, tokenInterceptorProvider, headerInterceptorProvider, provideDateFormatProvider));
    this.provideSyncStateDaoProvider = SyncStateDaoFactory.create(syncModuleParam, provideAppDatabaseProvider);
    // Placeholder. SyncRequestHandler on the next line needs a Provider<SyncService> before the
    // real one can exist, because SyncService in turn needs the handler. A get on this placeholder
    // before setDelegate two lines down would throw IllegalStateException.
    this.syncServiceProvider = new DelegateFactory<>();
    this.syncRequestHandlerProvider = DoubleCheck.provider(SyncRequestHandlerFactory.create(accessControlServiceProvider, authServiceProvider, syncServiceProvider, provideSettingsStoreProvider));
    // Closes the sync cycle. The delegate is wrapped in DoubleCheck, so the handler, the conflict
    // resolvers, both performers, BackupHandler and the screens share one SyncService.
    // DelegateFactory refuses a second delegate, so this call must not run twice.
    DelegateFactory.setDelegate(syncServiceProvider, DoubleCheck.provider(SyncServiceFactory.create(contextProvider, provideSyncApiProvider, provideSyncStateDaoProvider, accessControlServiceProvider, syncRequestHandlerProvider)));
    this.partnershipConfirmerProvider = DoubleCheck.provider(PartnershipConfirmerFactory.create(provideSubscriptionApiProvider, subscriptionServiceProvider));
    this.multipleDeviceConflictProvider = DoubleCheck.provider(MultipleDeviceConflictFactory.create(provideSyncApiProvider, syncServiceProvider));
    this.serverVsLocalResolverProvider = DoubleCheck.provider(ServerVsLocalResolverFactory.create(provideSyncApiProvider, syncServiceProvider));
    this.syncPerformerProvider = DoubleCheck.provider(SyncPerformerFactory.create(syncServiceProvider, provideAccountStoreProvider));
    // Assigned after all four of its inputs, each of which is scoped, so InteractionService always
    // works with the component-wide instances.
    this.interactionServiceProvider = DoubleCheck.provider(InteractionServiceFactory.create(partnershipConfirmerProvider, multipleDeviceConflictProvider, serverVsLocalResolverProvider, syncPerformerProvider));
    this.syncPerformer2Provider = DoubleCheck.provider(SyncPerformer2Factory.create(contextProvider, provideSyncApiProvider, syncServiceProvider, provideDataStoreProvider));
    this.googleBillingServiceProvider = DoubleCheck.provider(GoogleBillingServiceFactory.create(contextProvider));
    this.adMobBannerFactoryProvider = AdMobBannerFactoryProvider.getInstance();
    // Combines the scoped Google billing service with the shared AdMob banner factory into one
    // scoped BillingViewProvider.
    this.billingViewProvider = DoubleCheck.provider(BillingViewProviderFactory.create(contextProvider, googleBillingServiceProvider, adMobBannerFactoryProvider));
    this.provideApiServiceProvider = DoubleCheck.provider(ApiServiceModuleFactory.create(dataModuleParam, provideBaseUrlProvider, tokenInterceptorProvider, headerInterceptorProvider, provideDateFormatProvider));
    this.provideDaoProvider = DaoFactory.create(dataModuleParam, provideAppDatabaseProvider);
    this.paymentViewModelProvider = DoubleCheck.provider(PaymentViewModelFactory.create(provideApiServiceProvider, provideDaoProvider, provideAccountStoreProvider));
    // BillingModuleFactory yields BillingServiceProvider. It needs paymentViewModelProvider,
    // assigned just above.
    this.billingServiceProvider = DoubleCheck.provider(BillingModuleFactory.create(contextProvider, paymentViewModelProvider));
    this.productRepositoryProvider = DoubleCheck.provider(ProductRepositoryFactory.create(billingViewProvider, billingServiceProvider));
    this.provideApiProvider = DoubleCheck.provider(ru.quabenix.financialarchitect.core.features.subscription.data.repository.SubscriptionApiFactory.create(apiModuleParam, provideBaseUrlProvider, tokenInterceptorProvider, headerInterceptorProvider, provideDateFormatProvider));
    // Needs ProductRepository and the core API, both assigned on the lines directly above.
    this.subscriptionRepositoryProvider = DoubleCheck.provider(SubscriptionRepositoryFactory.create(productRepositoryProvider, provideAccountStoreProvider, provideApiProvider));
    this.liteRateReminderProvider = LiteRateReminderFactory.create(provideSettingsStoreProvider, subscriptionServiceProvider, analyticalServiceProvider);
    this.proRateReminderProvider = ProRateReminderFactory.create(provideSettingsStoreProvider, subscriptionServiceProvider, analyticalServiceProvider);
    this.providePartnerServiceProvider = DoubleCheck.provider(PartnerServiceProvider.create(partnerModuleParam, provideBaseUrlProvider, tokenInterceptorProvider, headerInterceptorProvider, provideDateFormatProvider));
    this.providePartnerDaoProvider = PartnerDaoProvider.create(partnerModuleParam, provideAppDatabaseProvider);
    this.partnerServiceProvider = DoubleCheck.provider(PartnerServiceFactory.create(providePartnerServiceProvider, providePartnerDaoProvider, provideAccountStoreProvider));
    // BackupHandler is unscoped. It reaches SyncService through the placeholder, which already has
    // its delegate at this point.
    this.backupHandlerProvider = BackupHandlerFactory.create(provideDataStoreProvider, contextProvider, syncServiceProvider, accessControlServiceProvider);
  }

  /**
   * The finance services reach each other through Lazy, so the ones that take part in a cycle
   * start as DelegateFactory and get their real provider once the others exist.
   */
  @SuppressWarnings("unchecked")
  private void initialize2(final NotificationDaoModule notificationDaoModuleParam,
      final DaoModule daoModuleParam) {
    // All six placeholders are created before anything else in this pass, because the updaters,
    // posters, data sources and credit operations below capture them by value. Each delegate is
    // set only after that service's other inputs exist.
    this.basicAccountServiceProvider = new DelegateFactory<>();
    this.expenseServiceProvider = new DelegateFactory<>();
    this.transactionServiceProvider = new DelegateFactory<>();
    this.transferServiceProvider = new DelegateFactory<>();
    this.creditCardServiceProvider = new DelegateFactory<>();
    this.creditServiceProvider = new DelegateFactory<>();
    // The finance DAOs in this pass are built from the Context, not from the shared AppDatabase.
    this.itemDaoProvider = ItemDaoFactory.create(contextProvider);
    this.accountStoreProvider = ru.quabenix.financialarchitect.app.domain.finance.records.basic.AccountStoreFactory.create(contextProvider, itemDaoProvider);
    this.categoryDaoProvider = ru.quabenix.financialarchitect.category2.CategoryDaoFactory.create(contextProvider);
    this.categoryServiceProvider = CategoryServiceFactory.create(provideTimeProvider, categoryDaoProvider);
    this.creditCardDaoProvider = CreditCardDaoFactory.create(contextProvider, itemDaoProvider, categoryDaoProvider);
    // The inline provider reads accountStoreProvider and creditCardDaoProvider when get runs, not
    // here, so it sees their final values. Each get builds a new EntryMap.
    this.entryMapProvider = new Provider<EntryMap>() {
      @Override
      public EntryMap get() {
        return new EntryMap(accountStoreProvider.get(), creditCardDaoProvider.get());
      }
    };
    this.cardCategoryUpdaterProvider = CardCategoryUpdaterFactory.create(provideRemoteSourceProvider, categoryServiceProvider);
    // Captures the credit card and expense placeholders, whose delegates are set further down.
    // This works because no get is made before the pass ends.
    this.transferProcessorProvider = TransferProcessorFactory.create(creditCardServiceProvider, expenseServiceProvider);
    this.positionUpdaterProvider = PositionUpdaterFactory.create(creditCardServiceProvider, transactionServiceProvider);
    this.accrualUpdaterProvider = AccrualUpdaterFactory.create(creditCardServiceProvider, transferServiceProvider);
    // Reads the four updater fields at get time. Each get makes a new chain with new updaters,
    // since none of them is scoped.
    this.writeHandlerChainProvider = new Provider<WriteHandlerChain>() {
      @Override
      public WriteHandlerChain get() {
        return new WriteHandlerChain(cardCategoryUpdaterProvider.get(), transferProcessorProvider.get(),
            positionUpdaterProvider.get(), accrualUpdaterProvider.get());
      }
    };
    // Set right after writeHandlerChainProvider is assigned, because CreditCardServiceFactory
    // receives that field's value now. Cycle it completes: CreditCardService needs
    // WriteHandlerChain, which needs TransferProcessor, which needs CreditCardService again.
    DelegateFactory.setDelegate(creditCardServiceProvider, CreditCardServiceFactory.create(provideRepositoryProvider, provideRemoteSourceProvider, provideTimeProvider, creditCardDaoProvider, writeHandlerChainProvider));
    // Each of the three posters captures the basic account placeholder and one service
    // placeholder. Neither placeholder has a delegate yet.
    this.ledgerPosterProvider = LedgerPosterFactory.create(basicAccountServiceProvider, expenseServiceProvider);
    this.reversedLedgerPosterProvider = ReversedLedgerPosterFactory.create(basicAccountServiceProvider, transactionServiceProvider);
    this.pairLedgerPosterProvider = PairLedgerPosterFactory.create(basicAccountServiceProvider, transferServiceProvider);
    // Reads the three poster fields at get time, so it is valid even though the basic account
    // delegate is still unset.
    this.readHandlerChainProvider = new Provider<ReadHandlerChain>() {
      @Override
      public ReadHandlerChain get() {
        return new ReadHandlerChain(ledgerPosterProvider.get(), reversedLedgerPosterProvider.get(),
            pairLedgerPosterProvider.get());
      }
    };
    // Closes the basic account cycle: BasicAccountService needs ReadHandlerChain, whose
    // LedgerPoster needs BasicAccountService. readHandlerChainProvider must already be assigned
    // here.
    DelegateFactory.setDelegate(basicAccountServiceProvider, BasicAccountServiceFactory.create(provideRemoteSourceProvider, provideTimeProvider, accountStoreProvider, readHandlerChainProvider));
    // Captures the credit and expense placeholders while both delegates are still unset.
    this.creditOperationsProvider = CreditOperations_Factory.create(provideRemoteSourceProvider, creditServiceProvider, expenseServiceProvider, categoryServiceProvider);
    this.expenseDaoProvider = ExpenseDaoFactory.create(contextProvider, entryMapProvider, categoryDaoProvider);
    // Must exist before ExpenseService's delegate on the next line. Cycle that closes there:
    // ExpenseService needs PaymentDataSource, whose CreditOperations needs ExpenseService.
    this.paymentDataSourceProvider = PaymentDataSourceFactory.create(ledgerPosterProvider, transferProcessorProvider, creditOperationsProvider, basicAccountServiceProvider, creditCardServiceProvider);
    // Closes the expense cycle. From here on, ledgerPosterProvider and transferProcessorProvider
    // resolve fully.
    DelegateFactory.setDelegate(expenseServiceProvider, ExpenseServiceFactory.create(provideRepositoryProvider, provideTimeProvider, expenseDaoProvider, paymentDataSourceProvider));
    this.transactionRepositoryProvider = TransactionRepositoryFactory.create(contextProvider, entryMapProvider, categoryDaoProvider);
    // Must be assigned before TransactionService's delegate on the next line.
    this.transferDataSourceProvider = TransferDataSourceFactory.create(reversedLedgerPosterProvider, positionUpdaterProvider, basicAccountServiceProvider, creditCardServiceProvider);
    // Closes the transaction cycle that runs through the reversed poster and the position updater.
    DelegateFactory.setDelegate(transactionServiceProvider, TransactionServiceFactory.create(provideRepositoryProvider, provideTimeProvider, transactionRepositoryProvider, transferDataSourceProvider));
    this.transactionDaoProvider = TransactionDaoFactory.create(contextProvider, entryMapProvider);
    // Must be assigned before TransferService's delegate on the next line.
    this.accountDataSourceProvider = AccountDataSourceFactory.create(pairLedgerPosterProvider, accrualUpdaterProvider, basicAccountServiceProvider, creditCardServiceProvider);
    // Closes the transfer cycle that runs through the pair poster and the accrual updater.
    DelegateFactory.setDelegate(transferServiceProvider, TransferServiceFactory.create(provideRepositoryProvider, provideTimeProvider, transactionDaoProvider, accountDataSourceProvider));
    this.creditDaoProvider = CreditDao_Factory.create(contextProvider, itemDaoProvider, categoryDaoProvider);
    // EventDispatcher wraps CreditOperations, which holds the credit placeholder. The credit cycle
    // runs CreditService, EventDispatcher, CreditOperations and back to CreditService.
    this.eventDispatcherProvider = EventDispatcherFactory.create(creditOperationsProvider);
    // The delegate is an inline Provider that reads its four fields on every get. It builds a new
    // CreditService each time, like the other unscoped finance services.
    DelegateFactory.setDelegate(creditServiceProvider, new Provider<CreditService>() {
      @Override
      public CreditService get() {
        return new CreditService(provideRepositoryProvider.get(), provideTimeProvider.get(),
            creditDaoProvider.get(), eventDispatcherProvider.get());
      }
    });
    // AccountDaoFactory yields AccountRecognitionRuleDao, backed by the shared AppDatabase.
    this.accountDaoProvider = AccountDaoFactory.create(notificationDaoModuleParam, provideAppDatabaseProvider);
    // This CategoryDaoFactory, from the notification rules package, yields CategoryRuleDao, not
    // the category2 CategoryDao.
    this.categoryRuleDaoProvider = ru.quabenix.financialarchitect.newcore.modules.notifications.rules.CategoryDaoFactory.create(notificationDaoModuleParam, provideAppDatabaseProvider);
    // Reaches both the basic account and credit card services. Both placeholders already have
    // delegates at this point.
    this.accountRecognitionRepositoryProvider = AccountRecognitionRepositoryFactory.create(accountDaoProvider, entryMapProvider, provideRemoteSourceProvider, basicAccountServiceProvider, creditCardServiceProvider);
    this.categoryRuleRepositoryProvider = CategoryRuleRepository_Factory.create(categoryRuleDaoProvider, categoryDaoProvider, provideRemoteSourceProvider);
    // The income mapper reads TransactionService. The expense and transaction mappers on the next
    // two lines read ExpenseService and TransferService.
    this.incomeNotificationMapperProvider = IncomeNotificationMapperFactory.create(transactionServiceProvider, accountRecognitionRepositoryProvider, categoryRuleRepositoryProvider);
    this.expenseNotificationMapperProvider = ExpenseNotificationMapperFactory.create(expenseServiceProvider, accountRecognitionRepositoryProvider, categoryRuleRepositoryProvider);
    this.transactionNotificationMapperProvider = TransactionNotificationMapperFactory.create(transferServiceProvider, accountRecognitionRepositoryProvider);
    this.operationCreatorsProvider = OperationCreatorsFactory.create(incomeNotificationMapperProvider, expenseNotificationMapperProvider, transactionNotificationMapperProvider);
    this.provideParseDaoProvider = ParseDaoProvider.create(daoModuleParam, provideAppDatabaseProvider);
    this.provideNotificationDaoProvider = NotificationDaoProvider.create(daoModuleParam, provideAppDatabaseProvider);
    // One NotificationProcessor per component. The processor built on the first get is returned to
    // every later caller.
    this.notificationProcessorProvider = DoubleCheck.provider(NotificationProcessorFactory.create(provideParseDaoProvider, operationCreatorsProvider));
    // NotificationParsers has a no-argument constructor. DoubleCheck makes the three consumers
    // below share one instance.
    this.notificationParsersProvider = DoubleCheck.provider(new Provider<NotificationParsers>() {
      @Override
      public NotificationParsers get() {
        return new NotificationParsers();
      }
    });
    // Scoped, so the filters, the settings screen and the message list see one whitelist source.
    this.appWhitelistSourceProvider = DoubleCheck.provider(AppWhitelistSourceFactory.create(contextProvider, provideSettingsStoreProvider, notificationParsersProvider));
    this.smsReaderProvider = SmsReaderFactory.create(contextProvider);
    // Scoped, and takes the unscoped SmsReader together with the shared parsers.
    this.smsSourceProvider = DoubleCheck.provider(SmsSourceFactory.create(provideSettingsStoreProvider, smsReaderProvider, notificationParsersProvider));
    this.smsNotificationSourceProvider = SmsNotificationSourceFactory.create(smsReaderProvider);
    // The notification source list is built from the SMS notification source alone.
    this.notificationSourcesProvider = NotificationSourcesFactory.create(smsNotificationSourceProvider);
    this.amountPatternFilterProvider = AmountPatternFilterFactory.getInstance();
    // Bundles the amount pattern filter with the scoped whitelist and SMS sources. The filters
    // therefore see the same source objects as the settings and message list screens.
    this.notificationFiltersProvider = NotificationFiltersFactory.create(amountPatternFilterProvider, appWhitelistSourceProvider, smsSourceProvider);
    // Scoped parser gathering the filters, parsers, digest DAO, processor, sources and access
    // control. Every input it needs has been assigned above.
    this.notificationParserProvider = DoubleCheck.provider(NotificationParserFactory.create(notificationFiltersProvider, notificationParsersProvider, provideNotificationDaoProvider, notificationProcessorProvider, notificationSourcesProvider, accessControlServiceProvider));
    // Takes NotificationParserProvider.getInstance() as its first argument, not the
    // notificationParserProvider field. It is unscoped, so each get builds a new source.
    this.notificationSourceProvider = NotificationSourceFactory.create(NotificationParserProvider.getInstance(), contextProvider, provideSettingsStoreProvider);
  }

  /**
   * Third pass. It fills each injector-factory field with an inline Provider that returns a new
   * factory per get. The inner factory classes are non-static, so the injectors they create read
   * this component's provider fields directly.
   */
  private void initialize3() {
    // The same pattern repeats for each field below: nothing is built here, and a factory is
    // created only when the dispatcher asks for it.
    this.mainActivitySubcomponentFactoryProvider = new Provider<MainActivitySubcomponent.Factory>() {
      @Override
      public MainActivitySubcomponent.Factory get() {
        return new MainActivitySubcomponentFactory();
      }
    };
    this.containerActivitySubcomponentFactoryProvider = new Provider<ContainerActivitySubcomponent.Factory>() {
      @Override
      public ContainerActivitySubcomponent.Factory get() {
        return new ContainerActivitySubcomponentFactory();
      }
    };
    this.authActivitySubcomponentFactoryProvider = new Provider<AuthActivitySubcomponent.Factory>() {
      @Override
      public AuthActivitySubcomponent.Factory get() {
        return new AuthActivitySubcomponentFactory();
      }
    };
    this.budgetScreenSubcomponentFactoryProvider = new Provider<BudgetScreenSubcomponent.Factory>() {
      @Override
      public BudgetScreenSubcomponent.Factory get() {
        return new BudgetScreenSubcomponentFactory();
      }
    };
    this.chartScreenSubcomponentFactoryProvider = new Provider<ChartScreenSubcomponent.Factory>() {
      @Override
      public ChartScreenSubcomponent.Factory get() {
        return new ChartScreenSubcomponentFactory();
      }
    };
    this.detailScreenSubcomponentFactoryProvider = new Provider<DetailScreenSubcomponent.Factory>() {
      @Override
      public DetailScreenSubcomponent.Factory get() {
        return new DetailScreenSubcomponentFactory();
      }
    };
    this.formScreenSubcomponentFactoryProvider = new Provider<FormScreenSubcomponent.Factory>() {
      @Override
      public FormScreenSubcomponent.Factory get() {
        return new FormScreenSubcomponentFactory();
      }
    };
    this.historyScreenSubcomponentFactoryProvider = new Provider<HistoryScreenSubcomponent.Factory>() {
      @Override
      public HistoryScreenSubcomponent.Factory get() {
        return new HistoryScreenSubcomponentFactory();
      }
    };
    this.listScreenSubcomponentFactoryProvider = new Provider<ListScreenSubcomponent.Factory>() {
      @Override
      public ListScreenSubcomponent.Factory get() {
        return new ListScreenSubcomponentFactory();
      }
    };
    this.reportScreenSubcomponentFactoryProvider = new Provider<ReportScreenSubcomponent.Factory>() {
      @Override
      public ReportScreenSubcomponent.Factory get() {
        return new ReportScreenSubcomponentFactory();
      }
    };
    this.summaryScreenSubcomponentFactoryProvider = new Provider<SummaryScreenSubcomponent.Factory>() {
      @Override
      public SummaryScreenSubcomponent.Factory get() {
        return new SummaryScreenSubcomponentFactory();
      }
    };
    this.providerSubcomponentFactoryProvider = new Provider<ProviderSubcomponent.Factory>() {
      @Override
      public ProviderSubcomponent.Factory get() {
        return new ProviderSubcomponentFactory();
      }
    };
    this.firebaseMessagingServiceSubcomponentFactoryProvider = new Provider<FirebaseMessagingServiceSubcomponent.Factory>() {
      @Override
      public FirebaseMessagingServiceSubcomponent.Factory get() {
        return new FirebaseMessagingServiceSubcomponentFactory();
      }
    };
    this.handler2FactoryProvider = new Provider<Handler2.Callback>() {
      @Override
      public Handler2.Callback get() {
        return new Handler2Factory();
      }
    };
    this.loaderFactoryProvider = new Provider<Loader.Callback>() {
      @Override
      public Loader.Callback get() {
        return new LoaderFactory();
      }
    };
    this.readerFactoryProvider = new Provider<Reader.Callback>() {
      @Override
      public Reader.Callback get() {
        return new ReaderFactory();
      }
    };
    this.writerFactoryProvider = new Provider<Writer.Callback>() {
      @Override
      public Writer.Callback get() {
        return new WriterFactory();
      }
    };
    this.loginScreenSubcomponentFactoryProvider = new Provider<LoginScreenSubcomponent.Builder>() {
      @Override
      public LoginScreenSubcomponent.Builder get() {
        return new LoginScreenSubcomponentFactory();
      }
    };
    this.recoveryScreenSubcomponentFactoryProvider = new Provider<RecoveryScreenSubcomponent.Builder>() {
      @Override
      public RecoveryScreenSubcomponent.Builder get() {
        return new RecoveryScreenSubcomponentFactory();
      }
    };
    this.registerScreenSubcomponentFactoryProvider = new Provider<RegisterScreenSubcomponent.Builder>() {
      @Override
      public RegisterScreenSubcomponent.Builder get() {
        return new RegisterScreenSubcomponentFactory();
      }
    };
    this.linkSubcomponentFactoryProvider = new Provider<LinkSubcomponent.Builder>() {
      @Override
      public LinkSubcomponent.Builder get() {
        return new LinkSubcomponentFactory();
      }
    };
    this.notificationListenerSubcomponentFactoryProvider = new Provider<NotificationListenerSubcomponent.Builder>() {
      @Override
      public NotificationListenerSubcomponent.Builder get() {
        return new NotificationListenerSubcomponentFactory();
      }
    };
    this.operationSubcomponentFactoryProvider = new Provider<OperationSubcomponent.Builder>() {
      @Override
      public OperationSubcomponent.Builder get() {
        return new OperationSubcomponentFactory();
      }
    };
    this.parseServiceSubcomponentFactoryProvider = new Provider<ParseServiceSubcomponent.Builder>() {
      @Override
      public ParseServiceSubcomponent.Builder get() {
        return new ParseServiceSubcomponentFactory();
      }
    };
    this.parserSubcomponentFactoryProvider = new Provider<ParserSubcomponent.Builder>() {
      @Override
      public ParserSubcomponent.Builder get() {
        return new ParserSubcomponentFactory();
      }
    };
    this.querySubcomponentFactoryProvider = new Provider<QuerySubcomponent.Builder>() {
      @Override
      public QuerySubcomponent.Builder get() {
        return new QuerySubcomponentFactory();
      }
    };
    this.recordSubcomponentFactoryProvider = new Provider<RecordSubcomponent.Builder>() {
      @Override
      public RecordSubcomponent.Builder get() {
        return new RecordSubcomponentFactory();
      }
    };
    this.ruleSubcomponentFactoryProvider = new Provider<RuleSubcomponent.Builder>() {
      @Override
      public RuleSubcomponent.Builder get() {
        return new RuleSubcomponentFactory();
      }
    };
    this.smsReceiverSubcomponentFactoryProvider = new Provider<SmsReceiverSubcomponent.Builder>() {
      @Override
      public SmsReceiverSubcomponent.Builder get() {
        return new SmsReceiverSubcomponentFactory();
      }
    };
    this.smsSubcomponentFactoryProvider = new Provider<SmsSubcomponent.Builder>() {
      @Override
      public SmsSubcomponent.Builder get() {
        return new SmsSubcomponentFactory();
      }
    };
    this.storedSubcomponentFactoryProvider = new Provider<StoredSubcomponent.Builder>() {
      @Override
      public StoredSubcomponent.Builder get() {
        return new StoredSubcomponentFactory();
      }
    };
    this.labelRepositoryFactoryProvider = new Provider<LabelRepository.Listener>() {
      @Override
      public LabelRepository.Listener get() {
        return new LabelRepositoryFactory();
      }
    };
    this.scheduleRepositoryFactoryProvider = new Provider<ScheduleRepository.Listener>() {
      @Override
      public ScheduleRepository.Listener get() {
        return new ScheduleRepositoryFactory();
      }
    };
    this.settingRepositoryFactoryProvider = new Provider<SettingRepository.Listener>() {
      @Override
      public SettingRepository.Listener get() {
        return new SettingRepositoryFactory();
      }
    };
    this.tagRepositoryFactoryProvider = new Provider<TagRepository.Listener>() {
      @Override
      public TagRepository.Listener get() {
        return new TagRepositoryFactory();
      }
    };
    this.unitRepositoryFactoryProvider = new Provider<UnitRepository.Listener>() {
      @Override
      public UnitRepository.Listener get() {
        return new UnitRepositoryFactory();
      }
    };
    this.goalSubcomponentBuilderFactoryProvider = new Provider<GoalSubcomponentBuilder.GoalSubcomponentBuilderFactory>() {
      @Override
      public GoalSubcomponentBuilder.GoalSubcomponentBuilderFactory get() {
        return new GoalSubcomponentBuilderFactory();
      }
    };
    this.historySubcomponentBuilderFactoryProvider = new Provider<HistorySubcomponentBuilder.HistorySubcomponentBuilderFactory>() {
      @Override
      public HistorySubcomponentBuilder.HistorySubcomponentBuilderFactory get() {
        return new HistorySubcomponentBuilderFactory();
      }
    };
    this.profileSubcomponentBuilderFactoryProvider = new Provider<ProfileSubcomponentBuilder.ProfileSubcomponentBuilderFactory>() {
      @Override
      public ProfileSubcomponentBuilder.ProfileSubcomponentBuilderFactory get() {
        return new ProfileSubcomponentBuilderFactory();
      }
    };
    this.reportSubcomponentBuilderFactoryProvider = new Provider<ReportSubcomponentBuilder.ReportSubcomponentBuilderFactory>() {
      @Override
      public ReportSubcomponentBuilder.ReportSubcomponentBuilderFactory get() {
        return new ReportSubcomponentBuilderFactory();
      }
    };
    this.settingsSubcomponentBuilderFactoryProvider = new Provider<SettingsSubcomponentBuilder.SettingsSubcomponentBuilderFactory>() {
      @Override
      public SettingsSubcomponentBuilder.SettingsSubcomponentBuilderFactory get() {
        return new SettingsSubcomponentBuilderFactory();
      }
    };
    this.androidSyncServiceSubcomponentFactoryProvider = new Provider<AndroidSyncServiceSubcomponent.AndroidSyncServiceSubcomponentBuilder>() {
      @Override
      public AndroidSyncServiceSubcomponent.AndroidSyncServiceSubcomponentBuilder get() {
        return new AndroidSyncServiceSubcomponentFactory();
      }
    };
    this.syncWorkerSubcomponentFactoryProvider = new Provider<SyncWorkerSubcomponent.SyncWorkerSubcomponentBuilder>() {
      @Override
      public SyncWorkerSubcomponent.SyncWorkerSubcomponentBuilder get() {
        return new SyncWorkerSubcomponentFactory();
      }
    };
    this.exportFragmentMembersInjectorFactoryProvider = new Provider<ExportFragmentMembersInjector.Factory>() {
      @Override
      public ExportFragmentMembersInjector.Factory get() {
        return new ExportFragmentMembersInjectorFactory();
      }
    };
    this.partnerDetailMembersInjectorFactoryProvider = new Provider<PartnerDetailMembersInjector.Factory>() {
      @Override
      public PartnerDetailMembersInjector.Factory get() {
        return new PartnerDetailMembersInjectorFactory();
      }
    };
    this.partnerListMembersInjectorFactoryProvider = new Provider<PartnerListMembersInjector.Factory>() {
      @Override
      public PartnerListMembersInjector.Factory get() {
        return new PartnerListMembersInjectorFactory();
      }
    };
    // The one generic factory provider, reused by two map keys.
    this.noMembersInjectorFactoryProvider = new Provider<AndroidInjector.Factory<?>>() {
      @Override
      public AndroidInjector.Factory<?> get() {
        return new NoMembersInjectorFactory<Object>();
      }
    };
  }

  /**
   * Called after build. The application receives its dispatcher here, and injection of activities,
   * fragments, services, the receiver and the content provider goes through that dispatcher
   * afterwards.
   */
  @Override
  public void inject(FinancialArchitectApplication application) {
    injectFinancialArchitectApplication(application);
  }

  private FinancialArchitectApplication injectFinancialArchitectApplication(
      FinancialArchitectApplication instance) {
    // The dispatcher is the only member set on the application.
    AppInjectorBinder.setInjector(instance, dispatchingAndroidInjectorOfObject());
    return instance;
  }

  /**
   * The members every BaseActivity takes; MainActivityImpl and the other activity injectors call
   * this first.
   */
  private void injectBaseActivity(BaseActivity instance) {
    // A new ViewSlot is built for every activity during injection, while the services below are
    // deferred.
    BaseActivityInjector.injectViewSlot(instance, viewSlot());
    // Each activity gets its own dispatcher over the same map, which it can use to inject its
    // fragments.
    BaseActivityInjector.injectAndroidInjector(instance, dispatchingAndroidInjectorOfObject());
    // The Lazy delays access control until the activity first needs it. Because the provider is
    // scoped, every activity's Lazy still resolves to the same shared instance.
    BaseActivityInjector.injectAccessControl(instance, DoubleCheck.lazy(accessControlServiceProvider));
    BaseActivityInjector.injectInteractionService(instance, DoubleCheck.lazy(interactionServiceProvider));
    // Same deferred pattern for the single SyncService behind the placeholder.
    BaseActivityInjector.injectSyncService(instance, DoubleCheck.lazy(syncServiceProvider));
  }

  /**
   * Collects the one required input. Every module is created in build with its no-argument
   * constructor.
   */
  private static final class Builder implements AppComponent.Builder {
    private Application application;

    @Override
    public Builder application(Application application) {
      // A null Application fails at once with a NullPointerException, not later in build.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public AppComponent build() {
      // Throws IllegalStateException when application(...) was never called.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // The argument order must match the constructor's parameter list, with the Application last.
      return new DaggerAppComponent(new ApplicationModule(), new AuthModule(), new NetworkModule(),
          new SyncModule(), new ApiModule(), new DataModule(), new PartnerModule(),
          new NotificationDaoModule(), new DaoModule(), application);
    }
  }

  /**
   * Generic factory for classes that have no members to fill but must still be found by the
   * dispatcher. Each create returns a new injector whose inject does nothing.
   */
  private static final class NoMembersInjectorFactory<T> implements AndroidInjector.Factory<T> {
    @Override
    public AndroidInjector<T> create(T arg0) {
      // Rejects null like the other factories, even though the injector ignores the instance.
      Preconditions.checkNotNull(arg0);
      return new AndroidInjector<T>() {
        @Override
        public void inject(T arg0) {
        }
      };
    }
  }

  /**
   * The factory the dispatcher calls for MainActivity. It rejects null and returns a new injector
   * per activity.
   */
  private final class MainActivitySubcomponentFactory implements MainActivitySubcomponent.Factory {
    @Override
    public MainActivitySubcomponent create(MainActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new MainActivitySubcomponentImpl(arg0);
    }
  }

  /**
   * Injector for MainActivity. The activity given to the constructor is not stored; inject
   * receives the object to fill as its own argument.
   */
  private final class MainActivitySubcomponentImpl implements MainActivitySubcomponent {
    private MainActivitySubcomponentImpl(MainActivity arg0) {
    }

    @Override
    public void inject(MainActivity arg0) {
      injectMainActivity(arg0);
    }

    /**
     * Writes the shared BaseActivity members first, then the main-screen ones.
     */
    private MainActivity injectMainActivity(MainActivity instance) {
      injectBaseActivity(instance);
      // Every service here is passed as a Lazy, so none is built during injection. Scoped
      // providers resolve to the shared instance, while each reminder Lazy caches a new reminder
      // for this activity.
      MainActivityInjector.injectAuthService(instance, DoubleCheck.lazy(authServiceProvider));
      MainActivityInjector.injectInteractionService(instance, DoubleCheck.lazy(interactionServiceProvider));
      MainActivityInjector.injectSubscriptionRepository(instance, DoubleCheck.lazy(subscriptionRepositoryProvider));
      MainActivityInjector.injectNotificationProcessor(instance, DoubleCheck.lazy(notificationProcessorProvider));
      MainActivityInjector.injectLiteRateReminder(instance, DoubleCheck.lazy(liteRateReminderProvider));
      MainActivityInjector.injectProRateReminder(instance, DoubleCheck.lazy(proRateReminderProvider));
      MainActivityInjector.injectSubscriptionService(instance, DoubleCheck.lazy(subscriptionServiceProvider));
      MainActivityInjector.injectSyncService(instance, DoubleCheck.lazy(syncServiceProvider));
      return instance;
    }
  }

  /**
   * ContainerActivity factory. Null is rejected, and each call makes a new injector.
   */
  private final class ContainerActivitySubcomponentFactory implements ContainerActivitySubcomponent.Factory {
    @Override
    public ContainerActivitySubcomponent create(ContainerActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new ContainerActivitySubcomponentImpl(arg0);
    }
  }

  private final class ContainerActivitySubcomponentImpl implements ContainerActivitySubcomponent {
    private ContainerActivitySubcomponentImpl(ContainerActivity arg0) {
    }

    @Override
    public void inject(ContainerActivity arg0) {
      // ContainerActivity receives only the BaseActivity members.
      injectBaseActivity(arg0);
    }
  }

  /**
   * AuthActivity factory, the same shape as the container one.
   */
  private final class AuthActivitySubcomponentFactory implements AuthActivitySubcomponent.Factory {
    @Override
    public AuthActivitySubcomponent create(AuthActivity arg0) {
      Preconditions.checkNotNull(arg0);
      return new AuthActivitySubcomponentImpl(arg0);
    }
  }

  private final class AuthActivitySubcomponentImpl implements AuthActivitySubcomponent {
    private AuthActivitySubcomponentImpl(AuthActivity arg0) {
    }

    @Override
    public void inject(AuthActivity arg0) {
      // AuthActivity also receives only the BaseActivity members; the auth fragments get
      // AuthService from their own injectors.
      injectBaseActivity(arg0);
    }
  }

  /**
   * Mapped to HomeFragment in the dispatch map.
   */
  private final class BudgetScreenSubcomponentFactory implements BudgetScreenSubcomponent.Factory {
    @Override
    public BudgetScreenSubcomponent create(HomeFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new BudgetScreenSubcomponentImpl(arg0);
    }
  }

  private final class BudgetScreenSubcomponentImpl implements BudgetScreenSubcomponent {
    private BudgetScreenSubcomponentImpl(HomeFragment arg0) {
    }

    @Override
    public void inject(HomeFragment arg0) {
      // Builds a new RateReminderFactory on each injection from a newly requested PreferenceStore
      // and AnalyticalService. Because AnalyticalService is unscoped, each HomeFragment gets its
      // own.
      HomeFragmentHelper.setPresenter(arg0, new RateReminder.RateReminderFactory(
          provideSettingsStoreProvider.get(), analyticalServiceProvider.get()));
    }
  }

  /**
   * Mapped to StatisticsFragment.
   */
  private final class ChartScreenSubcomponentFactory implements ChartScreenSubcomponent.Factory {
    @Override
    public ChartScreenSubcomponent create(StatisticsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ChartScreenSubcomponentImpl(arg0);
    }
  }

  private final class ChartScreenSubcomponentImpl implements ChartScreenSubcomponent {
    private ChartScreenSubcomponentImpl(StatisticsFragment arg0) {
    }

    @Override
    public void inject(StatisticsFragment arg0) {
      // A new HistoryLoader per injection. Each Lazy builds and caches its own service on first
      // use, since both services are unscoped.
      StatisticsFragmentInjector.setSettings(arg0, new HistoryLoader(
          DoubleCheck.lazy(basicAccountServiceProvider), DoubleCheck.lazy(creditCardServiceProvider)));
    }
  }

  /**
   * Mapped to DetailScreen.
   */
  private final class DetailScreenSubcomponentFactory implements DetailScreenSubcomponent.Factory {
    @Override
    public DetailScreenSubcomponent create(DetailScreen arg0) {
      Preconditions.checkNotNull(arg0);
      return new DetailScreenSubcomponentImpl(arg0);
    }
  }

  private final class DetailScreenSubcomponentImpl implements DetailScreenSubcomponent {
    private DetailScreenSubcomponentImpl(DetailScreen arg0) {
    }

    @Override
    public void inject(DetailScreen arg0) {
      // Income comes from TransactionService and expense from ExpenseService. Each Lazy builds its
      // own instance on first use.
      ProviderBinder.setIncomeProvider(arg0, DoubleCheck.lazy(transactionServiceProvider));
      ProviderBinder.setExpenseProvider(arg0, DoubleCheck.lazy(expenseServiceProvider));
    }
  }

  /**
   * Mapped to OperationChartsFragment.
   */
  private final class FormScreenSubcomponentFactory implements FormScreenSubcomponent.Factory {
    @Override
    public FormScreenSubcomponent create(OperationChartsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new FormScreenSubcomponentImpl(arg0);
    }
  }

  private final class FormScreenSubcomponentImpl implements FormScreenSubcomponent {
    private FormScreenSubcomponentImpl(OperationChartsFragment arg0) {
    }

    @Override
    public void inject(OperationChartsFragment arg0) {
      // The summaries use the same pairing as DetailScreen: expense from ExpenseService, income
      // from TransactionService.
      ChartFragmentProviders.injectExpenseSummaryProvider(arg0, DoubleCheck.lazy(expenseServiceProvider));
      ChartFragmentProviders.injectIncomeSummaryProvider(arg0, DoubleCheck.lazy(transactionServiceProvider));
    }
  }

  /**
   * Mapped to OperationListFragment.
   */
  private final class HistoryScreenSubcomponentFactory implements HistoryScreenSubcomponent.Factory {
    @Override
    public HistoryScreenSubcomponent create(OperationListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new HistoryScreenSubcomponentImpl(arg0);
    }
  }

  private final class HistoryScreenSubcomponentImpl implements HistoryScreenSubcomponent {
    private HistoryScreenSubcomponentImpl(OperationListFragment arg0) {
    }

    @Override
    public void inject(OperationListFragment arg0) {
      // Three Lazy sources, one per operation type. None is built until the list first reads it.
      OperationListFragmentInjector.injectIncomeProvider(arg0, DoubleCheck.lazy(transactionServiceProvider));
      OperationListFragmentInjector.injectExpenseProvider(arg0, DoubleCheck.lazy(expenseServiceProvider));
      OperationListFragmentInjector.injectTransferProvider(arg0, DoubleCheck.lazy(transferServiceProvider));
    }
  }

  /**
   * Mapped to MoreFunctionsFragment.
   */
  private final class ListScreenSubcomponentFactory implements ListScreenSubcomponent.Factory {
    @Override
    public ListScreenSubcomponent create(MoreFunctionsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ListScreenSubcomponentImpl(arg0);
    }
  }

  private final class ListScreenSubcomponentImpl implements ListScreenSubcomponent {
    private ListScreenSubcomponentImpl(MoreFunctionsFragment arg0) {
    }

    @Override
    public void inject(MoreFunctionsFragment arg0) {
      // A new controller and archive repository per injection, both over the application Context.
      MoreFunctionsInjector.setActions(arg0,
          new DataBackupController(new ArchiveRepository(contextProvider.get())));
    }
  }

  /**
   * Mapped to TransferListFragment.
   */
  private final class ReportScreenSubcomponentFactory implements ReportScreenSubcomponent.Factory {
    @Override
    public ReportScreenSubcomponent create(TransferListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ReportScreenSubcomponentImpl(arg0);
    }
  }

  private final class ReportScreenSubcomponentImpl implements ReportScreenSubcomponent {
    private ReportScreenSubcomponentImpl(TransferListFragment arg0) {
    }

    @Override
    public void inject(TransferListFragment arg0) {
      // Requested eagerly, so a new TransferService is constructed during injection rather than on
      // first use.
      TransferListBinder.setSource(arg0, transferServiceProvider.get());
    }
  }

  /**
   * Mapped to SettingsFragment.
   */
  private final class SummaryScreenSubcomponentFactory implements SummaryScreenSubcomponent.Factory {
    @Override
    public SummaryScreenSubcomponent create(SettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new SummaryScreenSubcomponentImpl(arg0);
    }
  }

  private final class SummaryScreenSubcomponentImpl implements SummaryScreenSubcomponent {
    private SummaryScreenSubcomponentImpl(SettingsFragment arg0) {
    }

    @Override
    public void inject(SettingsFragment arg0) {
      // The scoped access control instance is set eagerly. The timezone store below is new for
      // each injection.
      SettingsFieldSetter.setFeatureToggles(arg0, accessControlServiceProvider.get());
      SettingsFieldSetter.setTimezoneStore(arg0, new TimezoneOffsets(contextProvider.get()));
    }
  }

  /**
   * Mapped to the app's own Provider class.
   */
  private final class ProviderSubcomponentFactory implements ProviderSubcomponent.Factory {
    @Override
    public ProviderSubcomponent create(ru.quabenix.financialarchitect.provider.Provider arg0) {
      Preconditions.checkNotNull(arg0);
      return new ProviderSubcomponentImpl(arg0);
    }
  }

  private final class ProviderSubcomponentImpl implements ProviderSubcomponent {
    private ProviderSubcomponentImpl(ru.quabenix.financialarchitect.provider.Provider arg0) {
    }

    @Override
    public void inject(ru.quabenix.financialarchitect.provider.Provider arg0) {
      // Hands over the provider itself rather than a handler. The content provider can ask for a
      // BackupHandler when needed and gets a new one on each get.
      ProviderInjector.setBackupHandler(arg0, backupHandlerProvider);
    }
  }

  /**
   * Mapped to FirebaseMessagingService.
   */
  private final class FirebaseMessagingServiceSubcomponentFactory implements FirebaseMessagingServiceSubcomponent.Factory {
    @Override
    public FirebaseMessagingServiceSubcomponent create(FirebaseMessagingService arg0) {
      Preconditions.checkNotNull(arg0);
      return new FirebaseMessagingServiceSubcomponentImpl(arg0);
    }
  }

  private final class FirebaseMessagingServiceSubcomponentImpl implements FirebaseMessagingServiceSubcomponent {
    private FirebaseMessagingServiceSubcomponentImpl(FirebaseMessagingService arg0) {
    }

    @Override
    public void inject(FirebaseMessagingService arg0) {
      // SyncService is deferred, while the scoped SyncApi on the next line is fetched eagerly.
      ServiceInjector.setComponentProvider(arg0, DoubleCheck.lazy(syncServiceProvider));
      ServiceInjector.setApi(arg0, provideSyncApiProvider.get());
    }
  }

  /**
   * Mapped to CreditCardListFragment.
   */
  private final class Handler2Factory implements Handler2.Callback {
    @Override
    public Handler2 create(CreditCardListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new Handler2Impl(arg0);
    }
  }

  private final class Handler2Impl implements Handler2 {
    private Handler2Impl(CreditCardListFragment arg0) {
    }

    @Override
    public void inject(CreditCardListFragment arg0) {
      // The card service is deferred and new on first use. Access control is the shared instance,
      // fetched now.
      CreditCardListFragmentHelper.setRepositoryProvider(arg0, DoubleCheck.lazy(creditCardServiceProvider));
      CreditCardListFragmentHelper.setAccessControl(arg0, accessControlServiceProvider.get());
    }
  }

  /**
   * Mapped to CreditCardEditFragment.
   */
  private final class LoaderFactory implements Loader.Callback {
    @Override
    public Loader create(CreditCardEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LoaderImpl(arg0);
    }
  }

  private final class LoaderImpl implements Loader {
    private LoaderImpl(CreditCardEditFragment arg0) {
    }

    @Override
    public void inject(CreditCardEditFragment arg0) {
      // Eager, so each edit screen injection builds its own CreditCardService.
      CreditCardEditFragmentHelper.setRepository(arg0, creditCardServiceProvider.get());
    }
  }

  /**
   * Mapped to CreditEditFragment.
   */
  private final class ReaderFactory implements Reader.Callback {
    @Override
    public Reader create(CreditEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ReaderImpl(arg0);
    }
  }

  private final class ReaderImpl implements Reader {
    private ReaderImpl(CreditEditFragment arg0) {
    }

    @Override
    public void inject(CreditEditFragment arg0) {
      // The inline delegate builds a new CreditService for each injection.
      CreditEditFragmentInjector.setPresenter(arg0, creditServiceProvider.get());
    }
  }

  /**
   * Mapped to CreditListFragment.
   */
  private final class WriterFactory implements Writer.Callback {
    @Override
    public Writer create(CreditListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new WriterImpl(arg0);
    }
  }

  private final class WriterImpl implements Writer {
    private WriterImpl(CreditListFragment arg0) {
    }

    @Override
    public void inject(CreditListFragment arg0) {
      // Feature flags come from the shared access control. The credit service is deferred and new
      // on first use.
      CreditListFragmentInjector.injectFeatureFlags(arg0, accessControlServiceProvider.get());
      CreditListFragmentInjector.injectPresenterProvider(arg0, DoubleCheck.lazy(creditServiceProvider));
    }
  }

  /**
   * Mapped to ResetPasswordFragment.
   */
  private final class LoginScreenSubcomponentFactory implements LoginScreenSubcomponent.Builder {
    @Override
    public LoginScreenSubcomponent create(ResetPasswordFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LoginScreenSubcomponentImpl(arg0);
    }
  }

  private final class LoginScreenSubcomponentImpl implements LoginScreenSubcomponent {
    private LoginScreenSubcomponentImpl(ResetPasswordFragment arg0) {
    }

    @Override
    public void inject(ResetPasswordFragment arg0) {
      // Each auth fragment, including this one, receives the same scoped AuthService.
      ResetPasswordInjector.injectAuth(arg0, authServiceProvider.get());
    }
  }

  /**
   * Mapped to SignUpFragment.
   */
  private final class RecoveryScreenSubcomponentFactory implements RecoveryScreenSubcomponent.Builder {
    @Override
    public RecoveryScreenSubcomponent create(SignUpFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new RecoveryScreenSubcomponentImpl(arg0);
    }
  }

  private final class RecoveryScreenSubcomponentImpl implements RecoveryScreenSubcomponent {
    private RecoveryScreenSubcomponentImpl(SignUpFragment arg0) {
    }

    @Override
    public void inject(SignUpFragment arg0) {
      SignUpInjector.injectAuth(arg0, authServiceProvider.get());
    }
  }

  /**
   * Mapped to SignInFragment.
   */
  private final class RegisterScreenSubcomponentFactory implements RegisterScreenSubcomponent.Builder {
    @Override
    public RegisterScreenSubcomponent create(SignInFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new RegisterScreenSubcomponentImpl(arg0);
    }
  }

  private final class RegisterScreenSubcomponentImpl implements RegisterScreenSubcomponent {
    private RegisterScreenSubcomponentImpl(SignInFragment arg0) {
    }

    @Override
    public void inject(SignInFragment arg0) {
      SignInInjector.injectAuth(arg0, authServiceProvider.get());
    }
  }

  /**
   * Mapped to RecognitionRuleEditFragment.
   */
  private final class LinkSubcomponentFactory implements LinkSubcomponent.Builder {
    @Override
    public LinkSubcomponent create(RecognitionRuleEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LinkSubcomponentImpl(arg0);
    }
  }

  private final class LinkSubcomponentImpl implements LinkSubcomponent {
    private LinkSubcomponentImpl(RecognitionRuleEditFragment arg0) {
    }

    @Override
    public void inject(RecognitionRuleEditFragment arg0) {
      // A new CategoryRuleRepository per injection, over the shared rule DAO's database.
      RecognitionRuleEditFragmentInjector.injectRepository(arg0, categoryRuleRepositoryProvider.get());
    }
  }

  /**
   * Mapped to AndroidNotificationListenerService.
   */
  private final class NotificationListenerSubcomponentFactory implements NotificationListenerSubcomponent.Builder {
    @Override
    public NotificationListenerSubcomponent create(AndroidNotificationListenerService arg0) {
      Preconditions.checkNotNull(arg0);
      return new NotificationListenerSubcomponentImpl(arg0);
    }
  }

  private final class NotificationListenerSubcomponentImpl implements NotificationListenerSubcomponent {
    private NotificationListenerSubcomponentImpl(AndroidNotificationListenerService arg0) {
    }

    @Override
    public void inject(AndroidNotificationListenerService arg0) {
      // Each injection hands the listener service a new NotificationSource.
      ListenerServiceInjector.setDelegate(arg0, notificationSourceProvider.get());
    }
  }

  /**
   * Mapped to RuleListFragment.
   */
  private final class OperationSubcomponentFactory implements OperationSubcomponent.Builder {
    @Override
    public OperationSubcomponent create(RuleListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new OperationSubcomponentImpl(arg0);
    }
  }

  private final class OperationSubcomponentImpl implements OperationSubcomponent {
    private OperationSubcomponentImpl(RuleListFragment arg0) {
    }

    @Override
    public void inject(RuleListFragment arg0) {
      // A new AccountRecognitionRepository per injection; building it reaches the basic account
      // and credit card services through their providers.
      RuleListFragmentInjector.injectRepository(arg0, accountRecognitionRepositoryProvider.get());
    }
  }

  /**
   * Mapped to AndroidParseService.
   */
  private final class ParseServiceSubcomponentFactory implements ParseServiceSubcomponent.Builder {
    @Override
    public ParseServiceSubcomponent create(AndroidParseService arg0) {
      Preconditions.checkNotNull(arg0);
      return new ParseServiceSubcomponentImpl(arg0);
    }
  }

  private final class ParseServiceSubcomponentImpl implements ParseServiceSubcomponent {
    private ParseServiceSubcomponentImpl(AndroidParseService arg0) {
    }

    @Override
    public void inject(AndroidParseService arg0) {
      // The scoped parser, so the parse service and the message list act on one
      // NotificationParser.
      AndroidParseServiceInjector.setParser(arg0, notificationParserProvider.get());
    }
  }

  /**
   * Mapped to RuleEditFragment.
   */
  private final class ParserSubcomponentFactory implements ParserSubcomponent.Builder {
    @Override
    public ParserSubcomponent create(RuleEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ParserSubcomponentImpl(arg0);
    }
  }

  private final class ParserSubcomponentImpl implements ParserSubcomponent {
    private ParserSubcomponentImpl(RuleEditFragment arg0) {
    }

    @Override
    public void inject(RuleEditFragment arg0) {
      // Gets the same repository type as RuleListFragment, as a separate new instance.
      RuleEditFragmentInjector.injectRepository(arg0, accountRecognitionRepositoryProvider.get());
    }
  }

  /**
   * Mapped to NotificationSettingsFragment.
   */
  private final class QuerySubcomponentFactory implements QuerySubcomponent.Builder {
    @Override
    public QuerySubcomponent create(NotificationSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new QuerySubcomponentImpl(arg0);
    }
  }

  private final class QuerySubcomponentImpl implements QuerySubcomponent {
    private QuerySubcomponentImpl(NotificationSettingsFragment arg0) {
    }

    @Override
    public void inject(NotificationSettingsFragment arg0) {
      // The whitelist source is the scoped one the filters also use, while the notification source
      // is new for this screen.
      NotificationSettingsInjector.injectNotificationSettings(arg0, appWhitelistSourceProvider.get());
      NotificationSettingsInjector.injectNotificationSource(arg0, notificationSourceProvider.get());
      NotificationSettingsInjector.injectPreferences(arg0, provideSettingsStoreProvider.get());
    }
  }

  /**
   * Mapped to MessageListFragment.
   */
  private final class RecordSubcomponentFactory implements RecordSubcomponent.Builder {
    @Override
    public RecordSubcomponent create(MessageListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new RecordSubcomponentImpl(arg0);
    }
  }

  private final class RecordSubcomponentImpl implements RecordSubcomponent {
    private RecordSubcomponentImpl(MessageListFragment arg0) {
    }

    @Override
    public void inject(MessageListFragment arg0) {
      // Flags, device info and preferences are fetched now. Parser, whitelist, processor and SMS
      // source are deferred, and each resolves to the component's shared instance.
      MessageListFragmentInjector.setFeatureFlags(arg0, accessControlServiceProvider.get());
      MessageListFragmentInjector.setAppInfo(arg0, provideAccountStoreProvider.get());
      MessageListFragmentInjector.setParseRepositoryProvider(arg0, DoubleCheck.lazy(notificationParserProvider));
      MessageListFragmentInjector.setNotificationSourceProvider(arg0, DoubleCheck.lazy(appWhitelistSourceProvider));
      MessageListFragmentInjector.setNotificationRepositoryProvider(arg0, DoubleCheck.lazy(notificationProcessorProvider));
      MessageListFragmentInjector.setSmsSourceProvider(arg0, DoubleCheck.lazy(smsSourceProvider));
      MessageListFragmentInjector.setPreferences(arg0, provideSettingsStoreProvider.get());
    }
  }

  /**
   * Mapped to CategoryRecognitionRulesFragment.
   */
  private final class RuleSubcomponentFactory implements RuleSubcomponent.Builder {
    @Override
    public RuleSubcomponent create(CategoryRecognitionRulesFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new RuleSubcomponentImpl(arg0);
    }
  }

  private final class RuleSubcomponentImpl implements RuleSubcomponent {
    private RuleSubcomponentImpl(CategoryRecognitionRulesFragment arg0) {
    }

    @Override
    public void inject(CategoryRecognitionRulesFragment arg0) {
      CategoryRecognitionRulesFragmentInjector.injectRepository(arg0, categoryRuleRepositoryProvider.get());
    }
  }

  /**
   * Mapped to AndroidSMSReceiver.
   */
  private final class SmsReceiverSubcomponentFactory implements SmsReceiverSubcomponent.Builder {
    @Override
    public SmsReceiverSubcomponent create(AndroidSMSReceiver arg0) {
      Preconditions.checkNotNull(arg0);
      return new SmsReceiverSubcomponentImpl(arg0);
    }
  }

  private final class SmsReceiverSubcomponentImpl implements SmsReceiverSubcomponent {
    private SmsReceiverSubcomponentImpl(AndroidSMSReceiver arg0) {
    }

    @Override
    public void inject(AndroidSMSReceiver arg0) {
      // Shared access control, plus a new SmsNotificationSource for each receiver injection.
      SmsReceiverMembersInjector.injectTracker(arg0, accessControlServiceProvider.get());
      SmsReceiverMembersInjector.injectSmsSource(arg0, smsNotificationSourceProvider.get());
    }
  }

  /**
   * Mapped to SmsFilterSettingsFragment.
   */
  private final class SmsSubcomponentFactory implements SmsSubcomponent.Builder {
    @Override
    public SmsSubcomponent create(SmsFilterSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new SmsSubcomponentImpl(arg0);
    }
  }

  private final class SmsSubcomponentImpl implements SmsSubcomponent {
    private SmsSubcomponentImpl(SmsFilterSettingsFragment arg0) {
    }

    @Override
    public void inject(SmsFilterSettingsFragment arg0) {
      SmsFilterSettingsInjector.setPrefs(arg0, provideSettingsStoreProvider.get());
      // The scoped SmsSource, the same object the notification filters and the message list read.
      SmsFilterSettingsInjector.setSmsFilter(arg0, smsSourceProvider.get());
    }
  }

  /**
   * Mapped to RecognitionRulesFragment.
   */
  private final class StoredSubcomponentFactory implements StoredSubcomponent.Builder {
    @Override
    public StoredSubcomponent create(RecognitionRulesFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new StoredSubcomponentImpl(arg0);
    }
  }

  private final class StoredSubcomponentImpl implements StoredSubcomponent {
    private StoredSubcomponentImpl(RecognitionRulesFragment arg0) {
    }

    /**
     * Sets nothing. The map entry still lets dispatch for RecognitionRulesFragment succeed instead
     * of throwing.
     */
    @Override
    public void inject(RecognitionRulesFragment arg0) {
    }
  }

  /**
   * Mapped to ExpenseEditFragment.
   */
  private final class LabelRepositoryFactory implements LabelRepository.Listener {
    @Override
    public LabelRepository create(ExpenseEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new LabelRepositoryImpl(arg0);
    }
  }

  private final class LabelRepositoryImpl implements LabelRepository {
    private LabelRepositoryImpl(ExpenseEditFragment arg0) {
    }

    @Override
    public void inject(ExpenseEditFragment arg0) {
      // Eager, so each expense edit screen builds its own ExpenseService during injection.
      ExpenseEditFragmentInjector.injectService(arg0, expenseServiceProvider.get());
    }
  }

  /**
   * Mapped to TransferEditFragment.
   */
  private final class ScheduleRepositoryFactory implements ScheduleRepository.Listener {
    @Override
    public ScheduleRepository create(TransferEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ScheduleRepositoryImpl(arg0);
    }
  }

  private final class ScheduleRepositoryImpl implements ScheduleRepository {
    private ScheduleRepositoryImpl(TransferEditFragment arg0) {
    }

    @Override
    public void inject(TransferEditFragment arg0) {
      // Eager, so each injection builds a new TransferService.
      TransferEditInjector.injectRepository(arg0, transferServiceProvider.get());
    }
  }

  /**
   * Mapped to AccountListFragment.
   */
  private final class SettingRepositoryFactory implements SettingRepository.Listener {
    @Override
    public SettingRepository create(AccountListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new SettingRepositoryImpl(arg0);
    }
  }

  private final class SettingRepositoryImpl implements SettingRepository {
    private SettingRepositoryImpl(AccountListFragment arg0) {
    }

    @Override
    public void inject(AccountListFragment arg0) {
      // Eager, so each injection builds a new BasicAccountService.
      AccountListFragmentAccessor.setRepository(arg0, basicAccountServiceProvider.get());
    }
  }

  /**
   * Mapped to IncomeEditFragment.
   */
  private final class TagRepositoryFactory implements TagRepository.Listener {
    @Override
    public TagRepository create(IncomeEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new TagRepositoryImpl(arg0);
    }
  }

  private final class TagRepositoryImpl implements TagRepository {
    private TagRepositoryImpl(IncomeEditFragment arg0) {
    }

    @Override
    public void inject(IncomeEditFragment arg0) {
      // Income editing writes through TransactionService, built anew for each injection.
      IncomeEditInjector.injectService(arg0, transactionServiceProvider.get());
    }
  }

  /**
   * Mapped to AccountEditFragment.
   */
  private final class UnitRepositoryFactory implements UnitRepository.Listener {
    @Override
    public UnitRepository create(AccountEditFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new UnitRepositoryImpl(arg0);
    }
  }

  private final class UnitRepositoryImpl implements UnitRepository {
    private UnitRepositoryImpl(AccountEditFragment arg0) {
    }

    @Override
    public void inject(AccountEditFragment arg0) {
      // Same service as the account list, as a separate new instance.
      AccountEditFragmentAccessor.setRepository(arg0, basicAccountServiceProvider.get());
    }
  }

  /**
   * Mapped to SubscriptionFragment.
   */
  private final class GoalSubcomponentBuilderFactory implements GoalSubcomponentBuilder.GoalSubcomponentBuilderFactory {
    @Override
    public GoalSubcomponentBuilder create(SubscriptionFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new GoalSubcomponentBuilderImpl(arg0);
    }
  }

  private final class GoalSubcomponentBuilderImpl implements GoalSubcomponentBuilder {
    private GoalSubcomponentBuilderImpl(SubscriptionFragment arg0) {
    }

    @Override
    public void inject(SubscriptionFragment arg0) {
      // AuthService and SubscriptionRepository are set eagerly as the shared instances.
      // SubscriptionService and SyncService are deferred but resolve to the shared ones too.
      SubscriptionFragmentWiring.setSessionManager(arg0, authServiceProvider.get());
      SubscriptionFragmentWiring.setTransactionSource(arg0, DoubleCheck.lazy(subscriptionServiceProvider));
      SubscriptionFragmentWiring.setPaymentSource(arg0, DoubleCheck.lazy(syncServiceProvider));
      SubscriptionFragmentWiring.setSubscriptionRepository(arg0, subscriptionRepositoryProvider.get());
    }
  }

  /**
   * Mapped to LiteVersionFragment.
   */
  private final class HistorySubcomponentBuilderFactory implements HistorySubcomponentBuilder.HistorySubcomponentBuilderFactory {
    @Override
    public HistorySubcomponentBuilder create(LiteVersionFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new HistorySubcomponentBuilderImpl(arg0);
    }
  }

  private final class HistorySubcomponentBuilderImpl implements HistorySubcomponentBuilder {
    private HistorySubcomponentBuilderImpl(LiteVersionFragment arg0) {
    }

    /**
     * Sets nothing; the entry only lets dispatch find LiteVersionFragment.
     */
    @Override
    public void inject(LiteVersionFragment arg0) {
    }
  }

  /**
   * Mapped to PlansFragment.
   */
  private final class ProfileSubcomponentBuilderFactory implements ProfileSubcomponentBuilder.ProfileSubcomponentBuilderFactory {
    @Override
    public ProfileSubcomponentBuilder create(PlansFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ProfileSubcomponentBuilderImpl(arg0);
    }
  }

  private final class ProfileSubcomponentBuilderImpl implements ProfileSubcomponentBuilder {
    private ProfileSubcomponentBuilderImpl(PlansFragment arg0) {
    }

    @Override
    public void inject(PlansFragment arg0) {
      // setBilling receives AuthService. The deferred subscription and sync services resolve to
      // the component's shared instances.
      PlansFragment_MembersInjector.setBilling(arg0, authServiceProvider.get());
      PlansFragment_MembersInjector.setSubscriptionProvider(arg0, DoubleCheck.lazy(subscriptionServiceProvider));
      PlansFragment_MembersInjector.setStatusProvider(arg0, DoubleCheck.lazy(syncServiceProvider));
      PlansFragment_MembersInjector.setRepository(arg0, subscriptionRepositoryProvider.get());
    }
  }

  /**
   * Mapped to SubscriptionSettingsFragment.
   */
  private final class ReportSubcomponentBuilderFactory implements ReportSubcomponentBuilder.ReportSubcomponentBuilderFactory {
    @Override
    public ReportSubcomponentBuilder create(SubscriptionSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ReportSubcomponentBuilderImpl(arg0);
    }
  }

  private final class ReportSubcomponentBuilderImpl implements ReportSubcomponentBuilder {
    private ReportSubcomponentBuilderImpl(SubscriptionSettingsFragment arg0) {
    }

    @Override
    public void inject(SubscriptionSettingsFragment arg0) {
      // Every member here is fetched eagerly, so the scoped services, including InteractionService
      // and SyncService, are built by the time this screen is injected if they were not built
      // already.
      SubscriptionScreenWiring.setSessionManager(arg0, authServiceProvider.get());
      SubscriptionScreenWiring.setStateSource(arg0, provideAccountStoreProvider.get());
      SubscriptionScreenWiring.setPurchaseManager(arg0, interactionServiceProvider.get());
      SubscriptionScreenWiring.setSubscriptionRepository(arg0, subscriptionRepositoryProvider.get());
      SubscriptionScreenWiring.setTransactionSource(arg0, subscriptionServiceProvider.get());
      SubscriptionScreenWiring.setPaymentSource(arg0, syncServiceProvider.get());
      // A new banner factory for this screen, built from the current DeviceInfo and
      // PreferenceStore.
      SubscriptionScreenWiring.setStateListener(arg0, syncSettingsBannerFactory());
    }
  }

  /**
   * Mapped to PurchaseFragment.
   */
  private final class SettingsSubcomponentBuilderFactory implements SettingsSubcomponentBuilder.SettingsSubcomponentBuilderFactory {
    @Override
    public SettingsSubcomponentBuilder create(PurchaseFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new SettingsSubcomponentBuilderImpl(arg0);
    }
  }

  private final class SettingsSubcomponentBuilderImpl implements SettingsSubcomponentBuilder {
    private SettingsSubcomponentBuilderImpl(PurchaseFragment arg0) {
    }

    @Override
    public void inject(PurchaseFragment arg0) {
      // Only the session and the subscription repository are set, both shared instances.
      PurchaseFragmentWiring.setSessionManager(arg0, authServiceProvider.get());
      PurchaseFragmentWiring.setSubscriptionRepository(arg0, subscriptionRepositoryProvider.get());
    }
  }

  /**
   * Mapped to AndroidSyncService.
   */
  private final class AndroidSyncServiceSubcomponentFactory implements AndroidSyncServiceSubcomponent.AndroidSyncServiceSubcomponentBuilder {
    @Override
    public AndroidSyncServiceSubcomponent create(AndroidSyncService arg0) {
      Preconditions.checkNotNull(arg0);
      return new AndroidSyncServiceSubcomponentImpl(arg0);
    }
  }

  private final class AndroidSyncServiceSubcomponentImpl implements AndroidSyncServiceSubcomponent {
    private AndroidSyncServiceSubcomponentImpl(AndroidSyncService arg0) {
    }

    @Override
    public void inject(AndroidSyncService arg0) {
      // Deferred, so SyncPerformer2 is built on the service's first use and then shared.
      SyncServiceInjector.setPerformerProvider(arg0, DoubleCheck.lazy(syncPerformer2Provider));
    }
  }

  /**
   * Mapped to SyncSettingsFragment.
   */
  private final class SyncWorkerSubcomponentFactory implements SyncWorkerSubcomponent.SyncWorkerSubcomponentBuilder {
    @Override
    public SyncWorkerSubcomponent create(SyncSettingsFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new SyncWorkerSubcomponentImpl(arg0);
    }
  }

  private final class SyncWorkerSubcomponentImpl implements SyncWorkerSubcomponent {
    private SyncWorkerSubcomponentImpl(SyncSettingsFragment arg0) {
    }

    @Override
    public void inject(SyncSettingsFragment arg0) {
      // The shared SyncService, fetched eagerly.
      SyncSettingsFragmentBinder.setPresenter(arg0, syncServiceProvider.get());
    }
  }

  /**
   * Mapped to ExportFragment.
   */
  private final class ExportFragmentMembersInjectorFactory implements ExportFragmentMembersInjector.Factory {
    @Override
    public ExportFragmentMembersInjector create(ExportFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new ExportFragmentMembersInjectorImpl(arg0);
    }
  }

  private final class ExportFragmentMembersInjectorImpl implements ExportFragmentMembersInjector {
    private ExportFragmentMembersInjectorImpl(ExportFragment arg0) {
    }

    @Override
    public void inject(ExportFragment arg0) {
      // A new ExportRepository per injection. Its two Lazy services each build and cache their own
      // instance on first use.
      ExportFragmentInjector.setRepository(arg0, new ExportRepository(contextProvider.get(),
          DoubleCheck.lazy(basicAccountServiceProvider), DoubleCheck.lazy(creditCardServiceProvider)));
    }
  }

  /**
   * Mapped to PartnerDetailFragment.
   */
  private final class PartnerDetailMembersInjectorFactory implements PartnerDetailMembersInjector.Factory {
    @Override
    public PartnerDetailMembersInjector create(PartnerDetailFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new PartnerDetailMembersInjectorImpl(arg0);
    }
  }

  private final class PartnerDetailMembersInjectorImpl implements PartnerDetailMembersInjector {
    private PartnerDetailMembersInjectorImpl(PartnerDetailFragment arg0) {
    }

    @Override
    public void inject(PartnerDetailFragment arg0) {
      // Shared access control now; the scoped PartnerService is deferred until first use.
      PartnerDetailFragmentInjector.injectPermissionChecker(arg0, accessControlServiceProvider.get());
      PartnerDetailFragmentInjector.injectPartnerService(arg0, DoubleCheck.lazy(partnerServiceProvider));
    }
  }

  /**
   * Mapped to PartnerListFragment.
   */
  private final class PartnerListMembersInjectorFactory implements PartnerListMembersInjector.Factory {
    @Override
    public PartnerListMembersInjector create(PartnerListFragment arg0) {
      Preconditions.checkNotNull(arg0);
      return new PartnerListMembersInjectorImpl(arg0);
    }
  }

  private final class PartnerListMembersInjectorImpl implements PartnerListMembersInjector {
    private PartnerListMembersInjectorImpl(PartnerListFragment arg0) {
    }

    @Override
    public void inject(PartnerListFragment arg0) {
      PartnerListFragmentInjector.injectPermissionChecker(arg0, accessControlServiceProvider.get());
      PartnerListFragmentInjector.injectPartnerService(arg0, DoubleCheck.lazy(partnerServiceProvider));
      // Besides the same two members as the detail screen, the list gets a new banner factory
      // built from the current DeviceInfo and PreferenceStore.
      PartnerListFragmentInjector.injectListPresenterFactory(arg0, syncSettingsBannerFactory());
    }
  }
}
