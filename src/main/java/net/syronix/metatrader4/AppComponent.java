/*
 * Builds and connects the app's object graph. An application-level component creates the
 * long-lived collaborators, and nested service, retained, activity, view-model and fragment
 * components build on it and pass those collaborators to Android classes through injector calls.
 * Callers start from AppComponent.builder(), supply an AppModule and get an AppInjector. From
 * there retainedBuilder() leads to activityBuilder(), which leads to fragmentBuilder() and
 * viewModelBuilder(), and each child keeps references to every component above it. Provider fields
 * are read through get() wherever a collaborator is looked up, while private helper methods
 * construct new objects on every call. A raw SwitchProvider runs its constructor on every get();
 * most app-level ids are wrapped in Singletons.singleton, and the unwrapped ones give a new object
 * per lookup.
 */
package net.syronix.metatrader4;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.syronix.channels.AuthApiClient;
import net.syronix.channels.AuthApiClientFactory;
import net.syronix.channels.ChatBannedUsersFragment;
import net.syronix.channels.ChatBannedUsersFragmentInjector;
import net.syronix.channels.ChatBannedUsersViewModel;
import net.syronix.channels.MenuFragmentBase;
import net.syronix.channels.ChatBaseDialogInjector;
import net.syronix.channels.BaseMenuFragment;
import net.syronix.channels.ChatBaseFragmentInjector;
import net.syronix.channels.ChatCreateFragment;
import net.syronix.channels.ChatCreateFragmentInjector;
import net.syronix.channels.ChatCreateFragmentNew;
import net.syronix.channels.ChatCreateFragmentNewInjector;
import net.syronix.channels.ChatCreateViewModel;
import net.syronix.channels.ChatCropDialog;
import net.syronix.channels.ChatDetailsEditViewModel;
import net.syronix.channels.ChatDialogViewModel;
import net.syronix.channels.ChatDialogsBaseFragment;
import net.syronix.channels.ChatDialogsBaseFragmentInjector;
import net.syronix.channels.ChatDialogsFragmentChannels;
import net.syronix.channels.ChatDialogsFragmentChannelsInjector;
import net.syronix.channels.ChatDialogsFragmentMt5;
import net.syronix.channels.ChatDialogsFragmentMt5Injector;
import net.syronix.channels.ChatFragmentOld;
import net.syronix.channels.ChatFragmentOldInjector;
import net.syronix.channels.ChatGroupConstructor;
import net.syronix.channels.ChatGroupConstructorInjector;
import net.syronix.channels.LanguagePickerImpl;
import net.syronix.channels.ChatLoginDialog;
import net.syronix.channels.ChatLoginDialogInjector;
import net.syronix.channels.ChatMessageListFragment;
import net.syronix.channels.ChatMessageListInjector;
import net.syronix.channels.ChatMessagesFragment;
import net.syronix.channels.ChatMessagesFragmentInjector;
import net.syronix.channels.ChatMessagesViewModel;
import net.syronix.channels.ChatPropertiesFragment;
import net.syronix.channels.ChatPropertiesFragmentInjector;
import net.syronix.channels.ChatPropertiesViewModel;
import net.syronix.channels.ChatSearchFragment;
import net.syronix.channels.ChatSearchFragmentInjector;
import net.syronix.channels.WeakListenerHolder;
import net.syronix.channels.ChatShareContentFragment;
import net.syronix.channels.ChatShareContentFragmentInjector;
import net.syronix.channels.ChatUsersViewModel;
import net.syronix.channels.ChatViewModel;
import net.syronix.channels.DownloadDispatcher;
import net.syronix.channels.LanguageListFragment;
import net.syronix.channels.LanguageListViewModel;
import net.syronix.channels.MessageMenuViewModel;
import net.syronix.channels.NamedItemImpl;
import net.syronix.channels.NotificationsBase;
import net.syronix.channels.PopularChannelsFragment;
import net.syronix.channels.PopularChannelsFragmentInjector;
import net.syronix.channels.PushJobService;
import net.syronix.channels.PushMessageService;
import net.syronix.channels.PushMessagesFragment;
import net.syronix.channels.PushMessagesFragmentInjector;
import net.syronix.channels.SocketChatEngine;
import net.syronix.channels.SocketChatEngineFactory;
import net.syronix.metatrader4.notification.FCMService;
import net.syronix.metatrader4.ui.MainActivity;
import net.syronix.metatrader4.ui.MainActivityFieldSetters;
import net.syronix.metatrader4.ui.about.ContactDevFragment;
import net.syronix.metatrader4.ui.about.ContactDevPresenterSetter;
import net.syronix.metatrader4.ui.accounts.AccountParamsFragment;
import net.syronix.metatrader4.ui.accounts.AccountParamsFragmentInjector;
import net.syronix.metatrader4.ui.accounts.AccountTypeFragment;
import net.syronix.metatrader4.ui.accounts.AccountTypeFragmentInjector;
import net.syronix.metatrader4.ui.accounts.AccountsFragment;
import net.syronix.metatrader4.ui.accounts.AccountsFragmentInjector;
import net.syronix.metatrader4.ui.accounts.AllocDemoAccountFragment;
import net.syronix.metatrader4.ui.accounts.AllocDemoAccountFragmentInjector;
import net.syronix.metatrader4.ui.accounts.BrokerInfoFragment;
import net.syronix.metatrader4.ui.accounts.BrokerInfoFragmentInjector;
import net.syronix.metatrader4.ui.accounts.BrokerInfoViewModel;
import net.syronix.metatrader4.ui.accounts.ChangePasswordFragment;
import net.syronix.metatrader4.ui.accounts.ChangePasswordFragmentInjector;
import net.syronix.metatrader4.ui.accounts.LoginFragment;
import net.syronix.metatrader4.ui.accounts.LoginFragmentInjector;
import net.syronix.metatrader4.ui.accounts.ServerListViewModel;
import net.syronix.metatrader4.ui.accounts.ServersListFragment;
import net.syronix.metatrader4.ui.charts.ChartWindowsFragment;
import net.syronix.metatrader4.ui.charts.ChartWindowsFragmentInjector;
import net.syronix.metatrader4.ui.charts.ChartsFragment;
import net.syronix.metatrader4.ui.charts.ChartsFragmentInjector;
import net.syronix.metatrader4.ui.common.ActionBarFragment;
import net.syronix.metatrader4.ui.common.ActionBarFragmentInjector;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivity;
import net.syronix.metatrader4.ui.common.MetaTraderBaseActivityInjector;
import net.syronix.metatrader4.ui.common.ToolbarFragment;
import net.syronix.metatrader4.ui.common.ToolbarFragmentInjector;
import net.syronix.metatrader4.ui.indicators.IndicatorLevelsFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorLevelsFragmentInjector;
import net.syronix.metatrader4.ui.indicators.IndicatorParamsFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorParamsFragmentInjector;
import net.syronix.metatrader4.ui.indicators.IndicatorsFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorsFragmentInjector;
import net.syronix.metatrader4.ui.journal.JournalFragment;
import net.syronix.metatrader4.ui.journal.JournalFragmentInjector;
import net.syronix.metatrader4.ui.journal.SendDescriptionFragment;
import net.syronix.metatrader4.ui.journal.SendDescriptionFragmentInjector;
import net.syronix.metatrader4.ui.mail.MailFragment;
import net.syronix.metatrader4.ui.mail.MailFragmentInjector;
import net.syronix.metatrader4.ui.mail.MailListFragment;
import net.syronix.metatrader4.ui.mail.MailListFragmentInjector;
import net.syronix.metatrader4.ui.mail.SendMailFragment;
import net.syronix.metatrader4.ui.mail.SendMailFragmentInjector;
import net.syronix.metatrader4.ui.news.fragments.NewsCategoriesFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsCategoriesFragmentInjector;
import net.syronix.metatrader4.ui.news.fragments.NewsFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsFragmentInjector;
import net.syronix.metatrader4.ui.news.fragments.NewsListFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsListFragmentInjector;
import net.syronix.metatrader4.ui.objects.ObjectAddFragment;
import net.syronix.metatrader4.ui.objects.ObjectAddFragmentInjector;
import net.syronix.metatrader4.ui.objects.ObjectInfoFragment;
import net.syronix.metatrader4.ui.objects.ObjectInfoFragmentInjector;
import net.syronix.metatrader4.ui.objects.ObjectLevelsFragment;
import net.syronix.metatrader4.ui.objects.ObjectLevelsFragmentInjector;
import net.syronix.metatrader4.ui.objects.ObjectsFragment;
import net.syronix.metatrader4.ui.objects.ObjectsFragmentInjector;
import net.syronix.metatrader4.ui.otp.OTPFragment;
import net.syronix.metatrader4.ui.otp.OTPFragmentInjector;
import net.syronix.metatrader4.ui.otp.OTPPassword;
import net.syronix.metatrader4.ui.otp.OTPPasswordInjector;
import net.syronix.metatrader4.ui.selected.SelectedEditFragment;
import net.syronix.metatrader4.ui.selected.SelectedEditFragmentInjector;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.selected.SelectedFragmentInjector;
import net.syronix.metatrader4.ui.settings.SettingsFragment;
import net.syronix.metatrader4.ui.settings.SettingsFragmentInjector;
import net.syronix.metatrader4.ui.symbols.SymbolInfoFragment;
import net.syronix.metatrader4.ui.symbols.SymbolInfoFragmentInjector;
import net.syronix.metatrader4.ui.symbols.SymbolsFoldersFragment;
import net.syronix.metatrader4.ui.symbols.SymbolsFoldersFragmentInjector;
import net.syronix.metatrader4.ui.symbols.SymbolsFragment;
import net.syronix.metatrader4.ui.symbols.SymbolsFragmentInjector;
import net.syronix.metatrader4.ui.trade.OrderBaseFragment;
import net.syronix.metatrader4.ui.trade.OrderBaseFragmentInjector;
import net.syronix.metatrader4.ui.trade.OrderFragment;
import net.syronix.metatrader4.ui.trade.OrderFragmentInjector;
import net.syronix.metatrader4.ui.trade.OrderSendFragment;
import net.syronix.metatrader4.ui.trade.OrderSendFragmentInjector;
import net.syronix.metatrader4.ui.trade.TradeFragment;
import net.syronix.metatrader4.ui.trade.TradeFragmentInjector;

import unnamed.AccountStore;
import unnamed.ActivityBuilder;
import unnamed.ActivityInjector;
import dagger.hilt.android.ActivityRetainedLifecycle;
import unnamed.ChatFileStore;
import unnamed.AppInfoProvider;
import unnamed.AppInjector;
import unnamed.AppModule;
import unnamed.LocaleNameProvider;
import unnamed.AttachmentCache;
import unnamed.AttachmentDownloader;
import unnamed.AttachmentStore;
import unnamed.BrokerInfoViewModelKey;
import unnamed.BrokerRepository;
import unnamed.ScreenProperties;
import unnamed.ChartsSource;
import unnamed.ChatBannedUsersViewModelKey;
import unnamed.ClipboardHelper;
import unnamed.UserProfileFragment;
import unnamed.ChatContactsDialogInjector;
import unnamed.ChatCreateViewModelKey;
import unnamed.ChatDetailsEditViewModelKey;
import unnamed.ChatDialogRepository;
import unnamed.ChatDialogSearcher;
import unnamed.ChatDialogViewModelKey;
import unnamed.ChatEngineWrapper;
import unnamed.ChatEventBusImpl;
import unnamed.ChatDetailsDialog;
import unnamed.ModelBinder;
import unnamed.ChatUsersDialogFragment;
import unnamed.ChatJoinDialogInjector;
import unnamed.ChatMessageFragment;
import unnamed.FieldAssigner;
import unnamed.ComplaintSender;
import unnamed.ChatMemberListFragment;
import unnamed.ChatMemberListFragmentInjector;
import unnamed.ChatMessagesViewModelKey;
import unnamed.LoginManager;
import unnamed.ChatPropertiesViewModelKey;
import unnamed.ChatPushHandler;
import unnamed.ChatRepository;
import unnamed.ChatNavigator;
import unnamed.AppForegroundTracker;
import unnamed.ActivityTracker;
import unnamed.ChatSorter;
import unnamed.UserAuthorizationHandler;
import unnamed.ChatTask;
import unnamed.ChatUserInfoSaver;
import unnamed.ChatUsersController;
import unnamed.ChatChannelRepository;
import unnamed.ChatUsersViewModelKey;
import unnamed.ChatViewModelKey;
import unnamed.Checks;
import unnamed.Clock;
import unnamed.ConfigLoader;
import unnamed.PlayServicesStatusDialog;
import unnamed.ConnectionManager;
import unnamed.ContactDevSender;
import unnamed.ContactList;
import unnamed.ContextModule;
import unnamed.ContextStorage;
import unnamed.CookieProvider;
import unnamed.DefaultMessageHandler;
import unnamed.DefaultRequestDecorator;
import unnamed.DelegateProvider;
import unnamed.DeviceInfo;
import unnamed.DialogCacheHolder;
import unnamed.DialogFactory;
import unnamed.DialogListProcessor;
import unnamed.DialogManager;
import unnamed.DialogSyncer;
import unnamed.ServerSelector;
import unnamed.ErrorReporter;
import unnamed.FcmInjector;
import unnamed.AttachmentFileViewer;
import unnamed.FileStorage;
import unnamed.Formatter;
import unnamed.ForwardMessageSender;
import unnamed.FragmentBuilder;
import unnamed.FragmentInjector;
import unnamed.FragmentTabBinder;
import unnamed.GoogleRegistrationHandler;
import unnamed.Hasher;
import unnamed.HistoryRepository;
import unnamed.HttpClient;
import unnamed.ChatIconLoadTask;
import unnamed.ImageCache;
import unnamed.InternalFactoryFactoryCreator;
import unnamed.ViewModelNames;
import unnamed.LanguageModule;
import unnamed.LanguageRepository;
import unnamed.LanguageRepositoryFactory;
import unnamed.LifecycleHook;
import unnamed.LifecycleHookFactory;
import unnamed.MapBuilder;
import unnamed.MediaLoader;
import unnamed.MessageAction;
import unnamed.MessageHandler;
import unnamed.MessageLinkShare;
import unnamed.MessageMenuViewModelKey;
import unnamed.MqIdSender;
import unnamed.NavigationManager;
import unnamed.EulaDialog;
import unnamed.NavigationDialogInjector;
import unnamed.NavigationModule;
import unnamed.RegistrationDialogs;
import unnamed.PolicyBinder;
import unnamed.ActivityResolver;
import unnamed.PushBindTask;
import unnamed.PageController;
import unnamed.PageControllerFactory;
import unnamed.PageNavigator;
import unnamed.PreferenceHelper;
import unnamed.Provider;
import unnamed.PushJobServiceAccessor;
import unnamed.PushMessageHelper;
import unnamed.PushNotifier;
import unnamed.PushReceiver;
import unnamed.PushRegistrationHandler;
import unnamed.RequestDecorator;
import unnamed.ResourceHelper;
import unnamed.ResponseParser;
import unnamed.RetainedBuilder;
import unnamed.RetainedInjector;
import unnamed.RetainedLifecycleFactory;
import unnamed.RootCheckImpl;
import androidx.lifecycle.SavedStateHandle;
import unnamed.Scheduler;
import unnamed.ViewModelClassNames;
import unnamed.ServiceBuilder;
import unnamed.ServiceInjector;
import unnamed.SetBuilder;
import unnamed.ShareHelper;
import unnamed.ChatDownloadPolicy;
import unnamed.SimpleDialog;
import unnamed.Singletons;
import unnamed.StorageDirs;
import unnamed.DeletePushTokenUseCase;
import unnamed.TaskExecutor;
import unnamed.ThreadHelper;
import unnamed.ThreadPoolRunner;
import unnamed.PresenterFactory;
import unnamed.PopupController;
import unnamed.UrlSchemeHandler;
import unnamed.UserAgentProvider;
import unnamed.ViewModelBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import unnamed.ViewModelInjector;
import dagger.hilt.android.ViewModelLifecycle;

public final class AppComponent {
    /**
     * Each call returns a new, empty Builder, and separate builders share no state.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Required input, stored only through appModule(...) and checked again in build().
         */
        private AppModule appModule;
        /**
         * No setter assigns this field, so it is still null when build() runs and build() always
         * replaces it with a new NavigationModule.
         */
        private NavigationModule navigationModule;

        public Builder appModule(AppModule appModule) {
            // The argument goes through Checks.checkNotNull before it is stored, and the builder
            // is returned so the call can be chained straight into build().
            this.appModule = Checks.checkNotNull(appModule);
            return this;
        }

        /**
         * Every call constructs a separate AppComponentImpl, so building twice gives two graphs,
         * each with its own provider fields created by its own initialize().
         */
        public AppInjector build() {
            // appModule(...) must have been called before build. Checks.checkBound is the guard
            // for that order.
            Checks.checkBound(appModule, AppModule.class);
            if (navigationModule == null) {
                navigationModule = new NavigationModule();
            }
            // Both modules are stored on the component before any binding is resolved, because
            // every SwitchProvider.get() reads appModule or navigationModule from it at lookup
            // time.
            return new AppComponentImpl(appModule, navigationModule);
        }

        private Builder() {
        }
    }

    /**
     * Application-level component. It owns the provider fields behind the long-lived collaborators
     * and the helper methods that build short-lived ones, and every child component keeps a
     * reference to it. The provider fields are assigned once, in initialize(), which the
     * constructor calls after storing both modules.
     */
    private static final class AppComponentImpl extends AppInjector {
        private Provider<NamedItemImpl> namedItemImplProvider;
        private Provider<AccountStore> accountStoreProvider;
        private Provider<ImageCache> imageCacheProvider;
        /**
         * Holds a DelegateProvider, not a SwitchProvider, because DownloadDispatcher (id 4) and
         * AttachmentCache (id 5) need each other. The real provider is attached only after the
         * cache provider exists.
         */
        private Provider<DownloadDispatcher> downloadDispatcherProvider;
        private Provider<AttachmentCache> attachmentCacheProvider;
        private Provider<ThreadPoolRunner> threadPoolRunnerProvider;
        private Provider<ChatRepository> chatRepositoryProvider;
        /**
         * Typed as NavigationManager and backed by id 7. The PageController binding (id 10) and
         * lifecycleHook() both read it.
         */
        private Provider<NavigationManager> navControllerProvider;
        private Provider<AppInfoProvider> appInfoProviderProvider;
        /**
         * Backed by id 9, a PopupController. The same provider object is cast to LifecycleHook in
         * the activity component, wrapped in FragmentTabBinder and PresenterFactory, and passed to
         * fragments as update observer and presenter.
         */
        private Provider<PopupController> updateManagerProvider;
        private Provider<PageController> pageControllerProvider;
        private Provider<NotificationsBase> notificationsBaseProvider;
        /**
         * Backed by id 12, a WeakListenerHolder. It is handed to MainActivity, the two symbols
         * screens, ChatSearchFragment and PushMessagesFragment.
         */
        private Provider<WeakListenerHolder> chatSessionHolderProvider;
        private Provider<ChatUsersController> chatUsersControllerProvider;
        private Provider<ConnectionManager> connectionManagerProvider;
        /**
         * Backed by id 15, an AppForegroundTracker, and read only by the chat dialog list
         * fragments.
         */
        private Provider<AppForegroundTracker> chatSettingsProvider;
        private Provider<ContactList> contactListProvider;
        private Provider<ChatDialogRepository> chatDialogRepositoryProvider;
        /**
         * Deliberately unwrapped: each get() runs case 18 and builds a new DialogSyncer, so
         * anything holding this provider can produce fresh syncers.
         */
        private Provider<DialogSyncer> dialogSyncerProvider;
        private Provider<BrokerRepository> brokerRepositoryProvider;
        private Provider<ChatEventBusImpl> chatEventBusImplProvider;
        /**
         * Consumers in this file read this field, which wraps the id-20 provider that is also kept
         * in chatEventBusImplProvider.
         */
        private Provider<ChatEventBusImpl> chatEventBusProvider;
        /**
         * Backed by id 21 and read by all three service injections, so FCMService, PushJobService
         * and PushMessageService all go through this one provider.
         */
        private Provider<PushReceiver> pushReceiverProvider;
        /**
         * Field initializers run before the constructor body, so self is already set when
         * initialize() passes it to each SwitchProvider.
         */
        private final AppComponentImpl self = this;
        private final AppModule appModule;
        private final NavigationModule navigationModule;

        /**
         * Builds its own HttpClient through httpClient(), so the parser never uses the client that
         * the caller receives separately.
         */
        private ResponseParser responseParser() {
            return new ResponseParser(httpClient());
        }

        /**
         * Each saver gets a new Formatter, and callers never share a saver.
         */
        private ChatUserInfoSaver chatUserInfoSaver() {
            return new ChatUserInfoSaver(new Formatter());
        }

        /**
         * Each call wraps the module's context in a new ShareHelper. ClipboardHelper in the view
         * models and PlayServicesStatusDialog in fragments each receive one.
         */
        private ShareHelper shareHelper() {
            return new ShareHelper(ContextModule.provideContext(appModule));
        }

        /**
         * Builds a new HttpClient, ResponseParser and the other collaborators on each call. Every
         * consumer (UserAuthorizationHandler, ChatEngineWrapper, and others) therefore gets its own
         * AuthApiClient; only the NamedItemImpl is shared.
         */
        private AuthApiClient authApiClient() {
            // One call builds two HttpClient objects (one passed directly, one inside
            // responseParser()) and two CookieProvider objects, plus a fresh Clock, Scheduler,
            // saver and decorator set. Only the NamedItemImpl is read from a provider. chatTasks()
            // calls this five times, which gives ten HttpClients from this method alone.
            return AuthApiClientFactory.create(httpClient(), new Clock(), responseParser(), new Scheduler(),
                    chatUserInfoSaver(), new ResourceHelper(), new PreferenceHelper(), namedItemImplProvider.get(),
                    new ThreadHelper(), requestDecorators());
        }

        /**
         * New per call. AccountStore, NotificationsBase and DownloadDispatcher each get their own
         * ContextStorage when their bindings are built.
         */
        private ContextStorage contextStorage() {
            return new ContextStorage(ContextModule.provideContext(appModule));
        }

        /**
         * The PageNavigator is new per call but wraps whatever pageControllerProvider.get()
         * returns, so navigators given to different fragments all drive the id-10 PageController.
         */
        private PageNavigator pageNavigator() {
            return new PageNavigator(pageControllerProvider.get());
        }

        /**
         * Named dialogHistory but returns a DialogListProcessor. In this file it is called only
         * while building ChatDialogRepository in case 17.
         */
        private DialogListProcessor dialogHistory() {
            return new DialogListProcessor(chatRepositoryProvider.get());
        }

        /**
         * Named chatSyncer but returns a UserAuthorizationHandler. It is the first entry added in
         * chatTasks() and gets its own AuthApiClient and DialogFactory.
         */
        private UserAuthorizationHandler chatSyncer() {
            return new UserAuthorizationHandler(new Clock(), authApiClient(), dialogFactory());
        }

        /**
         * Combines the context and three provider-backed collaborators with a new AttachmentStore.
         * historyRepository() calls it, so each HistoryRepository gets its own MediaLoader.
         */
        private MediaLoader mediaLoader() {
            return new MediaLoader(ContextModule.provideContext(appModule), chatRepositoryProvider.get(),
                    attachmentCacheProvider.get(), attachmentStore(), downloadDispatcherProvider.get());
        }

        /**
         * Called once per ChatMessagesViewModel (id 5 of the view-model component). Each view
         * model therefore gets its own repository and loader over chatRepositoryProvider.get().
         */
        private HistoryRepository historyRepository() {
            return new HistoryRepository(chatRepositoryProvider.get(), mediaLoader());
        }

        /**
         * One of the six ChatTask entries, with its own AuthApiClient and Clock.
         */
        private ChatEngineWrapper chatEngineWrapper() {
            return new ChatEngineWrapper(authApiClient(), new Clock());
        }

        /**
         * Named syncWorker but returns a DeletePushTokenUseCase. Its only consumer here is
         * PushReceiver in case 21.
         */
        private DeletePushTokenUseCase syncWorker() {
            return new DeletePushTokenUseCase(new ConfigLoader(), new ThreadHelper(), chatRepositoryProvider.get(), new Formatter(),
                    new Scheduler());
        }

        /**
         * Named updateDialogHelper but returns a PresenterFactory around the id-9 PopupController.
         * Every base-dialog injection gets a new one.
         */
        private PresenterFactory updateDialogHelper() {
            return new PresenterFactory(updateManagerProvider.get());
        }

        /**
         * Last of the six ChatTask entries. It reads the account store from id 2 and builds its
         * own HttpClient.
         */
        private ChatIconLoadTask iconLoadTask() {
            return new ChatIconLoadTask(httpClient(), accountStoreProvider.get(), new Clock());
        }

        /**
         * New AttachmentStore with its own FileStorage on each call. Bindings and fragments that
         * take one therefore hold distinct store objects.
         */
        private AttachmentStore attachmentStore() {
            return new AttachmentStore(fileStorage());
        }

        /**
         * New per call. The socket engine and ConnectionManager (id 14) each receive one.
         */
        private StorageDirs storageDirs() {
            return new StorageDirs(ContextModule.provideContext(appModule));
        }

        /**
         * Delegates to LifecycleHookFactory with the navigation module and the id-7
         * NavigationManager. The result is the first of the activity's three lifecycle hooks and
         * is rebuilt on each call.
         */
        private LifecycleHook lifecycleHook() {
            return LifecycleHookFactory.provide(navigationModule, navControllerProvider.get());
        }

        /**
         * Used on its own as a ChatTask and also inside chatDialogSearcher(), which builds a
         * second, independent handler with another AuthApiClient.
         */
        private GoogleRegistrationHandler googleRegistrationHandler() {
            return new GoogleRegistrationHandler(authApiClient(), new Clock(), new Formatter());
        }

        /**
         * Each call builds two AuthApiClients: one directly and one inside the nested
         * googleRegistrationHandler().
         */
        private ChatDialogSearcher chatDialogSearcher() {
            return new ChatDialogSearcher(authApiClient(), new Clock(), googleRegistrationHandler(), new Hasher());
        }

        /**
         * Each HttpClient gets a fresh UserAgentProvider and CookieProvider, and callers never
         * reuse a client.
         */
        private HttpClient httpClient() {
            return new HttpClient(new UserAgentProvider(), cookieProvider());
        }

        /**
         * Rebuilt from the module's context on every call.
         */
        private CookieProvider cookieProvider() {
            return new CookieProvider(ContextModule.provideContext(appModule));
        }

        /**
         * Runs once, from the constructor, and only stores providers. No binding is built here,
         * because each SwitchProvider defers its constructor call until get(). The ids do not
         * follow field order: ChatRepository is id 0 but is assigned after ids 1 to 6, which is
         * harmless because nothing resolves until later.
         */
        private void initialize(AppModule appModuleParam, NavigationModule navigationModuleParam) {
            namedItemImplProvider = Singletons.singleton(new SwitchProvider<>(self, 1));
            accountStoreProvider = Singletons.singleton(new SwitchProvider<>(self, 2));
            imageCacheProvider = Singletons.singleton(new SwitchProvider<>(self, 3));
            // DownloadDispatcher and AttachmentCache depend on each other, so the delegate is set afterwards
            downloadDispatcherProvider = new DelegateProvider<>();
            // Case 5 passes downloadDispatcherProvider through Singletons.lazy instead of calling
            // get() on it, so building the cache does not itself ask for the dispatcher.
            attachmentCacheProvider = Singletons.singleton(new SwitchProvider<>(self, 5));
            // The delegate must be attached before anything calls
            // downloadDispatcherProvider.get(). The dispatcher (case 4) calls
            // attachmentCacheProvider.get(), so resolving either binding can construct the other.
            DelegateProvider.setDelegate(downloadDispatcherProvider, Singletons.singleton(new SwitchProvider<>(self, 4)));
            threadPoolRunnerProvider = Singletons.singleton(new SwitchProvider<>(self, 6));
            // Case 0 reads the providers for ids 2 to 6 and builds the socket engine, so the first
            // get() here constructs that whole cluster.
            chatRepositoryProvider = Singletons.singleton(new SwitchProvider<>(self, 0));
            navControllerProvider = Singletons.singleton(new SwitchProvider<>(self, 7));
            appInfoProviderProvider = Singletons.singleton(new SwitchProvider<>(self, 8));
            updateManagerProvider = Singletons.singleton(new SwitchProvider<>(self, 9));
            pageControllerProvider = Singletons.singleton(new SwitchProvider<>(self, 10));
            notificationsBaseProvider = Singletons.singleton(new SwitchProvider<>(self, 11));
            chatSessionHolderProvider = Singletons.singleton(new SwitchProvider<>(self, 12));
            chatUsersControllerProvider = Singletons.singleton(new SwitchProvider<>(self, 13));
            connectionManagerProvider = Singletons.singleton(new SwitchProvider<>(self, 14));
            chatSettingsProvider = Singletons.singleton(new SwitchProvider<>(self, 15));
            contactListProvider = Singletons.singleton(new SwitchProvider<>(self, 16));
            chatDialogRepositoryProvider = Singletons.singleton(new SwitchProvider<>(self, 17));
            // Left unwrapped, so every get() returns a new DialogSyncer. dialogCacheHolder()
            // passes this provider itself rather than a single instance.
            dialogSyncerProvider = new SwitchProvider<>(self, 18);
            brokerRepositoryProvider = Singletons.singleton(new SwitchProvider<>(self, 19));
            // The assignment inside the cast stores the raw id-20 provider in
            // chatEventBusImplProvider, while chatEventBusProvider receives the
            // Singletons.singleton wrapper around it.
            chatEventBusProvider = Singletons.singleton((Provider) (chatEventBusImplProvider = new SwitchProvider<>(self, 20)));
            pushReceiverProvider = Singletons.singleton(new SwitchProvider<>(self, 21));
        }

        /**
         * Passes the id-0 ChatRepository to the application through
         * ServiceBinder.setTerminalService. Because this calls get(), injecting the application
         * constructs ChatRepository along with the socket engine, download dispatcher, attachment
         * cache, account store, image cache and thread pool that case 0 reads.
         */
        private MT4Application injectMT4Application2(MT4Application application) {
            ServiceBinder.setTerminalService(application, chatRepositoryProvider.get());
            return application;
        }

        /**
         * New per call. ConnectionManager (id 14) and ChatLoginDialog each receive one.
         */
        private DeviceInfo deviceInfo() {
            return new DeviceInfo(ContextModule.provideContext(appModule));
        }

        /**
         * Receives dialogSyncerProvider itself, so a holder can ask for new DialogSyncer objects
         * later instead of keeping one fixed at construction.
         */
        private DialogCacheHolder dialogCacheHolder() {
            return new DialogCacheHolder(dialogSyncerProvider);
        }

        /**
         * Named chatSession but returns a ChatNavigator built from providers 0 and 10.
         * ChatMessagesViewModel and the chat message fragments each get a new one.
         */
        private ChatNavigator chatSession() {
            return new ChatNavigator(chatRepositoryProvider.get(), pageControllerProvider.get());
        }

        /**
         * Its only caller here is attachmentStore(), so each AttachmentStore has its own
         * FileStorage.
         */
        private FileStorage fileStorage() {
            return new FileStorage(ContextModule.provideContext(appModule));
        }

        /**
         * Each call gives a new factory with its own Formatter. UserAuthorizationHandler and
         * MqIdSender each receive one.
         */
        private DialogFactory dialogFactory() {
            return new DialogFactory(new Formatter());
        }

        /**
         * Named notificationScheduler but returns a PushBindTask. Its only consumer here is
         * PushReceiver.
         */
        private PushBindTask notificationScheduler() {
            return new PushBindTask(ContextModule.provideContext(appModule), chatRepositoryProvider.get(),
                    new UserAgentProvider());
        }

        /**
         * Same constructor arguments as FragmentComponentImpl.pushNotifier(). This copy feeds
         * PushReceiver only.
         */
        private PushNotifier pushNotifier() {
            return new PushNotifier(chatRepositoryProvider.get(), new Formatter(), new ActivityResolver(),
                    new ErrorReporter());
        }

        /**
         * Reads connectionManagerProvider, so PushReceiver and the fragments whose helpers use
         * ConnectionManager reach it through the same provider.
         */
        private PushRegistrationHandler pushRegistrationHandler() {
            return new PushRegistrationHandler(new ThreadHelper(), connectionManagerProvider.get(),
                    chatRepositoryProvider.get(), new Formatter(), new Hasher());
        }

        /**
         * Uses no AuthApiClient. It builds its own HttpClient and a new decorator set.
         */
        private MqIdSender mqIdSender() {
            return new MqIdSender(httpClient(), dialogFactory(), new Scheduler(), new Clock(), requestDecorators());
        }

        /**
         * Collections.singleton returns an immutable one-element set. Each caller gets a new set
         * with a new DefaultRequestDecorator.
         */
        private Set<RequestDecorator> requestDecorators() {
            return Collections.singleton(new DefaultRequestDecorator());
        }

        /**
         * Six tasks are added, matching the capacity hint 6. Worked count: chatSyncer,
         * googleRegistrationHandler and chatEngineWrapper each build one AuthApiClient and
         * chatDialogSearcher builds two, which makes five. At two HttpClients per AuthApiClient,
         * plus one each from mqIdSender and iconLoadTask, one call creates twelve HttpClient
         * objects.
         */
        private Set<ChatTask> chatTasks() {
            return SetBuilder.<ChatTask>newSetBuilder(6).add(chatSyncer()).add(googleRegistrationHandler())
                    .add(chatDialogSearcher()).add(chatEngineWrapper()).add(mqIdSender()).add(iconLoadTask()).build();
        }

        /**
         * Immutable one-element set. DialogSyncer in case 18 gets a new one each time it is built.
         */
        private Set<MessageHandler> messageHandlers() {
            return Collections.singleton(new DefaultMessageHandler());
        }

        /**
         * Called only from case 0, so it runs when ChatRepository is first resolved. Its own
         * httpClient() plus the twelve inside chatTasks() make thirteen HttpClient objects per
         * call, while the image cache, account store, dispatcher and attachment cache come from
         * providers.
         */
        private SocketChatEngine socketChatEngine() {
            return SocketChatEngineFactory.create(ContextModule.provideContext(appModule), new Clock(), new Formatter(),
                    httpClient(), attachmentStore(), chatTasks(), namedItemImplProvider.get(), imageCacheProvider.get(),
                    accountStoreProvider.get(), storageDirs(), downloadDispatcherProvider.get(), new RootCheckImpl(),
                    contextStorage(), new Scheduler(), new ErrorReporter(), attachmentCacheProvider.get());
        }

        @Override
        public ServiceBuilder serviceBuilder() {
            return new ServiceComponentBuilderImpl(self);
        }

        @Override
        public void injectMT4Application(MT4Application application) {
            injectMT4Application2(application);
        }

        @Override
        public Set<Boolean> fragmentGetContextFixFlags() {
            return Collections.emptySet();
        }

        @Override
        public RetainedBuilder retainedBuilder() {
            return new ActivityRetainedComponentBuilderImpl(self);
        }

        /**
         * Private, so only Builder.build() creates the component. Both modules are stored before
         * initialize(), so providers resolved later find them set.
         */
        private AppComponentImpl(AppModule appModule, NavigationModule navigationModule) {
            this.appModule = appModule;
            this.navigationModule = navigationModule;
            initialize(appModule, navigationModule);
        }

        // Creates the binding picked by id.
        private static final class SwitchProvider<T> implements Provider<T> {
            /**
             * Back-reference used at get() time to read the component's modules, providers and
             * helper methods, so construction order of the providers does not matter.
             */
            private final AppComponentImpl appComponentImpl;
            /**
             * Chosen in initialize(). It must have a matching case below, or get() throws
             * AssertionError.
             */
            private final int id;

            SwitchProvider(AppComponentImpl appComponentImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.id = id;
            }

            @Override
            public T get() {
                // Each get() dispatches on id again and runs one constructor. Any reuse of the
                // result depends on the wrapper initialize() put around this provider.
                switch (id) {
                    case 0:
                        // The unchecked cast to T is right only because each id is stored in a
                        // field of the matching type. Pairing an id with the wrong field fails
                        // later with ClassCastException where the value is used. The TaskExecutor
                        // cast requires ThreadPoolRunner to implement TaskExecutor.
                        return (T) new ChatRepository(ContextModule.provideContext(appComponentImpl.appModule),
                                appComponentImpl.socketChatEngine(), new Hasher(),
                                appComponentImpl.downloadDispatcherProvider.get(), appComponentImpl.attachmentStore(),
                                appComponentImpl.accountStoreProvider.get(),
                                appComponentImpl.attachmentCacheProvider.get(),
                                (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get());
                    case 1:
                        return (T) new NamedItemImpl();
                    case 2:
                        return (T) new AccountStore(appComponentImpl.contextStorage());
                    case 3:
                        return (T) new ImageCache(ContextModule.provideContext(appComponentImpl.appModule));
                    case 4:
                        // Calls attachmentCacheProvider.get(). If the cache is not built yet, case
                        // 5 runs and receives a lazy wrapper around this dispatcher's provider
                        // rather than an instance.
                        return (T) new DownloadDispatcher(appComponentImpl.attachmentCacheProvider.get(),
                                ContextModule.provideContext(appComponentImpl.appModule),
                                appComponentImpl.imageCacheProvider.get(), appComponentImpl.attachmentStore(),
                                new Clock(), appComponentImpl.contextStorage());
                    case 5:
                        // The dispatcher is passed through Singletons.lazy, not get(). That is
                        // what lets cases 4 and 5 depend on each other without one constructor
                        // calling the other's.
                        return (T) new AttachmentCache(appComponentImpl.imageCacheProvider.get(),
                                Singletons.lazy(appComponentImpl.downloadDispatcherProvider));
                    case 6:
                        return (T) new ThreadPoolRunner();
                    case 7:
                        return (T) new NavigationManager();
                    case 8:
                        return (T) new AppInfoProvider(ContextModule.provideContext(appComponentImpl.appModule));
                    case 9:
                        return (T) new PopupController();
                    case 10:
                        // Resolving id 10 also resolves id 7, since the factory receives the
                        // NavigationManager along with the navigation module.
                        return (T) PageControllerFactory.provide(appComponentImpl.navigationModule,
                                appComponentImpl.navControllerProvider.get());
                    case 11:
                        return (T) new NotificationsBase(new Formatter(), appComponentImpl.contextStorage());
                    case 12:
                        return (T) new WeakListenerHolder();
                    case 13:
                        // Resolves ChatRepository first, so the first ChatUsersController lookup
                        // may build the whole id-0 cluster. The runner is cast to TaskExecutor as
                        // in case 0.
                        return (T) new ChatUsersController(appComponentImpl.chatRepositoryProvider.get(),
                                new ChatSorter(), (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get());
                    case 14:
                        // The only binding here built from deviceInfo(). Its other arguments are
                        // all new objects.
                        return (T) new ConnectionManager(new ConfigLoader(), new Formatter(),
                                appComponentImpl.deviceInfo(), new Scheduler(), appComponentImpl.storageDirs(),
                                new ThreadHelper());
                    case 15:
                        return (T) new AppForegroundTracker(ContextModule.provideContext(appComponentImpl.appModule));
                    case 16:
                        return (T) new ContactList(appComponentImpl.chatRepositoryProvider.get());
                    case 17:
                        // Needs ids 0, 11 and 6 plus a new DialogListProcessor. Consumers cast the
                        // result to DialogManager, which requires ChatDialogRepository to
                        // implement that type.
                        return (T) new ChatDialogRepository(appComponentImpl.chatRepositoryProvider.get(),
                                appComponentImpl.notificationsBaseProvider.get(), appComponentImpl.dialogHistory(),
                                (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get());
                    case 18:
                        // Reached through the unwrapped dialogSyncerProvider, so this constructor
                        // runs on every get() with a new handler set.
                        return (T) new DialogSyncer(appComponentImpl.messageHandlers(), new Scheduler(),
                                new ResourceHelper());
                    case 19:
                        return (T) new BrokerRepository(ContextModule.provideContext(appComponentImpl.appModule));
                    case 20:
                        // Consumers in this file reach this binding through the wrapped
                        // chatEventBusProvider.
                        return (T) new ChatEventBusImpl();
                    case 21:
                        // PushReceiver is a singleton, but its DeletePushTokenUseCase,
                        // PushRegistrationHandler, PushNotifier and NotificationScheduler are
                        // built fresh for it here.
                        return (T) new PushReceiver(ContextModule.provideContext(appComponentImpl.appModule),
                                appComponentImpl.notificationsBaseProvider.get(),
                                appComponentImpl.chatRepositoryProvider.get(), appComponentImpl.syncWorker(),
                                appComponentImpl.pushRegistrationHandler(),
                                appComponentImpl.connectionManagerProvider.get(), new RootCheckImpl(), new Clock(),
                                appComponentImpl.pushNotifier(), appComponentImpl.notificationScheduler());
                    default:
                        // An id outside 0 to 21 means initialize() and this switch disagree. The
                        // error carries the bad id.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Service-level injector. Each method gives one of three push-related services the id-21
     * PushReceiver from the app component. It keeps no providers of its own, so every injection
     * reads the app component's provider.
     */
    private static final class ServiceComponentImpl extends ServiceInjector {
        private final ServiceComponentImpl self = this;
        private final AppComponentImpl appComponentImpl;

        private FCMService injectFCMService2(FCMService service) {
            // FCMService also gets a new ConfigLoader, which the other two services do not
            // receive.
            FcmInjector.injectConfigLoader(service, new ConfigLoader());
            FcmInjector.injectPushReceiver(service, appComponentImpl.pushReceiverProvider.get());
            return service;
        }

        private PushJobService injectPushJobService2(PushJobService service) {
            // The payload slot receives the same receiver provider's result that FCMService and
            // PushMessageService get.
            PushJobServiceAccessor.setPushPayload(service, appComponentImpl.pushReceiverProvider.get());
            return service;
        }

        private PushMessageService injectPushMessageService2(PushMessageService service) {
            PushMessageHelper.setPayload(service, appComponentImpl.pushReceiverProvider.get());
            return service;
        }

        @Override
        public void injectPushJobService(PushJobService service) {
            injectPushJobService2(service);
        }

        @Override
        public void injectFCMService(FCMService service) {
            injectFCMService2(service);
        }

        @Override
        public void injectPushMessageService(PushMessageService service) {
            injectPushMessageService2(service);
        }

        /**
         * The builder has already checked the Service. The constructor keeps only the app
         * component reference.
         */
        private ServiceComponentImpl(AppComponentImpl appComponentImpl, Service service) {
            this.appComponentImpl = appComponentImpl;
        }
    }

    /**
     * Retained-scope component. It owns the retained lifecycle and a LanguageRepository, and
     * activity and view-model components built under it read those from here. One is created per
     * RetainedBuilder.build() call.
     */
    private static final class ActivityRetainedComponentImpl extends RetainedInjector {
        /**
         * Id 0, built by RetainedLifecycleFactory.provide() with no inputs.
         */
        private Provider<ActivityRetainedLifecycle> retainedLifecycleProvider;
        /**
         * Id 1, built from this component's LanguageModule and the app context.
         * LanguageListViewModel reads it.
         */
        private Provider<LanguageRepository> languageRepositoryProvider;
        private final ActivityRetainedComponentImpl self = this;
        private final AppComponentImpl appComponentImpl;
        private final LanguageModule languageModule;

        /**
         * Both ids are wrapped in Singletons.singleton. The app component is passed along because
         * the language binding needs its AppModule for the context.
         */
        private void initialize(LanguageModule languageModuleParam) {
            retainedLifecycleProvider = Singletons.singleton(new SwitchProvider<>(appComponentImpl, self, 0));
            languageRepositoryProvider = Singletons.singleton(new SwitchProvider<>(appComponentImpl, self, 1));
        }

        @Override
        public ActivityRetainedLifecycle retainedLifecycle() {
            // Each call goes through the same wrapped provider, and nothing is constructed before
            // the first call.
            return retainedLifecycleProvider.get();
        }

        @Override
        public ActivityBuilder activityBuilder() {
            // Each call returns a new builder. Every activity component it builds points at this
            // retained component and at the app component.
            return new ActivityComponentBuilderImpl(appComponentImpl, self);
        }

        private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl, LanguageModule languageModule) {
            this.appComponentImpl = appComponentImpl;
            this.languageModule = languageModule;
            initialize(languageModule);
        }

        private static final class SwitchProvider<T> implements Provider<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final int id;

            SwitchProvider(AppComponentImpl appComponentImpl,
                           ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            @Override
            public T get() {
                // Only two ids exist. Id 1 selects the language repository, id 0 the retained
                // lifecycle, and any other value throws AssertionError before either is built.
                int index = id;
                if (index != 0) {
                    if (index != 1) {
                        throw new AssertionError(id);
                    }
                    // languageModule is set in the retained component's constructor before
                    // initialize(), and no get() runs before that, so it is set here.
                    return (T) LanguageRepositoryFactory.provide(activityRetainedComponentImpl.languageModule,
                            ContextModule.provideContext(appComponentImpl.appModule));
                }
                return (T) RetainedLifecycleFactory.provide();
            }
        }
    }

    /**
     * Builds view models for one SavedStateHandle. Each instance comes from a
     * ViewModelComponentBuilderImpl.build() call with the handle and lifecycle given to that
     * builder. Its providers are not wrapped, so every lookup constructs a new view model. Shared
     * collaborators come from the app and retained components.
     */
    private static final class ViewModelComponentImpl extends ViewModelInjector {
        /**
         * All twelve provider fields are raw SwitchProviders over ids 0 to 11, published by class
         * name in viewModelProviders().
         */
        private Provider<BrokerInfoViewModel> brokerInfoViewModelProvider;
        private Provider<ChatBannedUsersViewModel> chatBannedUsersViewModelProvider;
        private Provider<ChatCreateViewModel> chatCreateViewModelProvider;
        private Provider<ChatDetailsEditViewModel> chatDetailsEditViewModelProvider;
        private Provider<ChatDialogViewModel> chatDialogViewModelProvider;
        private Provider<ChatMessagesViewModel> chatMessagesViewModelProvider;
        private Provider<ChatPropertiesViewModel> chatPropertiesViewModelProvider;
        private Provider<ChatUsersViewModel> chatUsersViewModelProvider;
        private Provider<ChatViewModel> chatViewModelProvider;
        private Provider<LanguageListViewModel> languageListViewModelProvider;
        private Provider<MessageMenuViewModel> messageMenuViewModelProvider;
        private Provider<ServerListViewModel> serverListViewModelProvider;
        private final ViewModelComponentImpl self = this;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        /**
         * The handle this component was built with. Case 8 passes it to every ChatViewModel it
         * constructs.
         */
        private final SavedStateHandle savedState;

        /**
         * Named chatCacheManager but returns a ClipboardHelper built from the app context and a
         * new ShareHelper. Only MessageMenuViewModel takes it.
         */
        private ClipboardHelper chatCacheManager() {
            return new ClipboardHelper(ContextModule.provideContext(appComponentImpl.appModule),
                    appComponentImpl.shareHelper());
        }

        /**
         * Combines a new PageNavigator around the id-10 PageController with a new
         * ScreenProperties. Only MessageMenuViewModel takes it.
         */
        private ForwardMessageSender forwardMessageSender() {
            return new ForwardMessageSender(appComponentImpl.pageNavigator(), new ScreenProperties());
        }

        /**
         * Stores twelve raw providers and constructs nothing. The ids follow the alphabetical
         * order of the simple class names used as keys in viewModelProviders().
         */
        private void initialize(SavedStateHandle savedStateParam, ViewModelLifecycle viewModelLifecycle) {
            brokerInfoViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 0);
            chatBannedUsersViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 1);
            chatCreateViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 2);
            chatDetailsEditViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 3);
            chatDialogViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 4);
            chatMessagesViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 5);
            chatPropertiesViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 6);
            chatUsersViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 7);
            chatViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 8);
            languageListViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 9);
            messageMenuViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 10);
            serverListViewModelProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl, self, 11);
        }

        /**
         * Named menuHelperFactory but returns a MessageAction. It combines the id-7
         * NavigationManager, the app context and a new AttachmentStore.
         */
        private MessageAction menuHelperFactory() {
            // The NavigationManager singleton starts the share intent from the activity on screen.
            return new MessageAction(appComponentImpl.navControllerProvider.get(),
                    ContextModule.provideContext(appComponentImpl.appModule), appComponentImpl.attachmentStore());
        }

        @Override
        public Map<String, Provider<ViewModel>> viewModelProviders() {
            // Keys are fully qualified class names as strings, and the capacity hint 12 matches
            // the twelve put calls. The raw Provider casts widen each typed provider to
            // Provider<ViewModel>, and a name missing here gets no provider from this map.
            return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(12)
                    .put("net.syronix.metatrader4.ui.accounts.BrokerInfoViewModel", (Provider) brokerInfoViewModelProvider)
                    .put("net.syronix.channels.ChatBannedUsersViewModel", (Provider) chatBannedUsersViewModelProvider)
                    .put("net.syronix.channels.ChatCreateViewModel", (Provider) chatCreateViewModelProvider)
                    .put("net.syronix.channels.ChatDetailsEditViewModel", (Provider) chatDetailsEditViewModelProvider)
                    .put("net.syronix.channels.ChatDialogViewModel", (Provider) chatDialogViewModelProvider)
                    .put("net.syronix.channels.ChatMessagesViewModel", (Provider) chatMessagesViewModelProvider)
                    .put("net.syronix.channels.ChatPropertiesViewModel", (Provider) chatPropertiesViewModelProvider)
                    .put("net.syronix.channels.ChatUsersViewModel", (Provider) chatUsersViewModelProvider)
                    .put("net.syronix.channels.ChatViewModel", (Provider) chatViewModelProvider)
                    .put("net.syronix.channels.LanguageListViewModel", (Provider) languageListViewModelProvider)
                    .put("net.syronix.channels.MessageMenuViewModel", (Provider) messageMenuViewModelProvider)
                    .put("net.syronix.metatrader4.ui.accounts.ServerListViewModel", (Provider) serverListViewModelProvider)
                    .build();
        }

        /**
         * Stores the three references before initialize(). The SwitchProviders read them later, at
         * get() time.
         */
        private ViewModelComponentImpl(AppComponentImpl appComponentImpl,
                                       ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedState,
                                       ViewModelLifecycle viewModelLifecycle) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.savedState = savedState;
            initialize(savedState, viewModelLifecycle);
        }

        private static final class SwitchProvider<T> implements Provider<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final ViewModelComponentImpl viewModelComponentImpl;
            private final int id;

            SwitchProvider(AppComponentImpl appComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl,
                           ViewModelComponentImpl viewModelComponentImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelComponentImpl = viewModelComponentImpl;
                this.id = id;
            }

            @Override
            public T get() {
                // The cases line up with the field assignments in initialize(). Changing one side
                // without the other hands back the wrong type through the unchecked cast.
                switch (id) {
                    case 0:
                        // Ids 0 and 11 both read the app component's id-19 provider.
                        return (T) new BrokerInfoViewModel(appComponentImpl.brokerRepositoryProvider.get());
                    case 1:
                        return (T) new ChatBannedUsersViewModel(appComponentImpl.contactListProvider.get());
                    case 2:
                        // Ids 2 and 6 take no constructor arguments.
                        return (T) new ChatCreateViewModel();
                    case 3:
                        return (T) new ChatDetailsEditViewModel(appComponentImpl.chatRepositoryProvider.get(),
                                new ResourceHelper());
                    case 4:
                        // The cast requires the id-17 ChatDialogRepository to implement
                        // DialogManager and fails with ClassCastException otherwise.
                        return (T) new ChatDialogViewModel(appComponentImpl.chatRepositoryProvider.get(),
                                (DialogManager) appComponentImpl.chatDialogRepositoryProvider.get());
                    case 5:
                        // Gets the shared event bus and thread pool, but its own HistoryRepository
                        // and ChatNavigator.
                        return (T) new ChatMessagesViewModel(appComponentImpl.chatRepositoryProvider.get(),
                                appComponentImpl.historyRepository(), appComponentImpl.chatEventBusProvider.get(),
                                (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get(),
                                appComponentImpl.chatSession(), new ScreenProperties());
                    case 6:
                        return (T) new ChatPropertiesViewModel();
                    case 7:
                        // Takes the id-13 ChatUsersController, which some fragments receive cast
                        // to ChatChannelRepository.
                        return (T) new ChatUsersViewModel(appComponentImpl.chatRepositoryProvider.get(),
                                appComponentImpl.chatUsersControllerProvider.get());
                    case 8:
                        // Uses the SavedStateHandle bound when this ViewModel component was built, so
                        // each ChatViewModel sees the state of its own creation.
                        return (T) new ChatViewModel(appComponentImpl.chatEventBusProvider.get(),
                                viewModelComponentImpl.savedState, appComponentImpl.chatRepositoryProvider.get());
                    case 9:
                        // The only view model here that reads from the retained component rather
                        // than the app component.
                        return (T) new LanguageListViewModel(
                                activityRetainedComponentImpl.languageRepositoryProvider.get(), new ResourceHelper());
                    case 10:
                        // Builds four new helpers per view model (clipboard helper, message
                        // action, forward sender and attachment store). Only ChatRepository comes
                        // from a provider.
                        return (T) new MessageMenuViewModel(viewModelComponentImpl.chatCacheManager(),
                                viewModelComponentImpl.menuHelperFactory(), viewModelComponentImpl.forwardMessageSender(),
                                appComponentImpl.attachmentStore(), appComponentImpl.chatRepositoryProvider.get());
                    case 11:
                        return (T) new ServerListViewModel(appComponentImpl.brokerRepositoryProvider.get());
                    default:
                        // Valid ids are 0 to 11, and any other value throws with the id.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * One component per activity. Singletons come from the app component; helpers such as
     * ChartsSource and LoginManager are created per call.
     */
    private static final class ActivityComponentImpl extends ActivityInjector {
        private final ActivityComponentImpl self = this;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        /**
         * Wraps the id-9 PopupController. MainActivity receives it as its navigation binder.
         */
        private FragmentTabBinder fragmentTabBinder() {
            return new FragmentTabBinder(appComponentImpl.updateManagerProvider.get());
        }

        /**
         * The first four calls match injectMetaTraderBaseActivity2 and fill the base-class fields,
         * and the MainActivity setters follow. chartsSource() runs twice here and once more inside
         * urlSchemeHandler(), so the activity holds three separate ChartsSource objects over the
         * same PageController provider.
         */
        private MainActivity injectMainActivity2(MainActivity activity) {
            MetaTraderBaseActivityInjector.injectNavController(activity, appComponentImpl.navControllerProvider.get());
            MetaTraderBaseActivityInjector.injectChatRepository(activity, appComponentImpl.chatRepositoryProvider.get());
            MetaTraderBaseActivityInjector.injectLifecycleHooks(activity, lifecycleHooks());
            MetaTraderBaseActivityInjector.injectChartsSource(activity, chartsSource());
            // The login manager slot receives chatNavigator(), which returns a new LoginManager.
            MainActivityFieldSetters.setLoginManager(activity, chatNavigator());
            MainActivityFieldSetters.setNotifications(activity, appComponentImpl.notificationsBaseProvider.get());
            MainActivityFieldSetters.setAppState(activity, appComponentImpl.chatRepositoryProvider.get());
            // The intent router is the ChatPushHandler built by pushHandler(), new for this
            // activity.
            MainActivityFieldSetters.setIntentRouter(activity, pushHandler());
            MainActivityFieldSetters.setSearchController(activity, appComponentImpl.chatSessionHolderProvider.get());
            MainActivityFieldSetters.setNavigationBinder(activity, fragmentTabBinder());
            MainActivityFieldSetters.setDeepLinkHandler(activity, urlSchemeHandler());
            MainActivityFieldSetters.setTradeGuard(activity, chartsSource());
            return activity;
        }

        /**
         * Fills only the four base-class fields, so activities injected this way get none of the
         * MainActivity setters.
         */
        private MetaTraderBaseActivity injectMetaTraderBaseActivity2(MetaTraderBaseActivity activity) {
            MetaTraderBaseActivityInjector.injectNavController(activity, appComponentImpl.navControllerProvider.get());
            MetaTraderBaseActivityInjector.injectChatRepository(activity, appComponentImpl.chatRepositoryProvider.get());
            MetaTraderBaseActivityInjector.injectLifecycleHooks(activity, lifecycleHooks());
            MetaTraderBaseActivityInjector.injectChartsSource(activity, chartsSource());
            return activity;
        }

        /**
         * Named chatNavigator but returns a LoginManager. Chat dialog list fragments and the login
         * dialog call it through activityComponentImpl and get a new one each time.
         */
        private LoginManager chatNavigator() {
            return new LoginManager(new ScreenProperties(), new Hasher(), appComponentImpl.pageNavigator());
        }

        /**
         * New per call. It combines the id-0 repository, a new PageNavigator and fresh helpers.
         */
        private ChatPushHandler pushHandler() {
            return new ChatPushHandler(appComponentImpl.chatRepositoryProvider.get(), appComponentImpl.pageNavigator(),
                    new ScreenProperties(), new ErrorReporter());
        }

        /**
         * New per call. The fragment component calls it on its activity component for
         * SelectedFragment, TradeFragment and ChartsFragment.
         */
        private ChartsSource chartsSource() {
            return new ChartsSource(appComponentImpl.pageControllerProvider.get());
        }

        /**
         * Three hooks; the casts require the AppInfoProvider and PopupController singletons to
         * implement LifecycleHook. The capacity hint 3 must follow any change.
         */
        private Set<LifecycleHook> lifecycleHooks() {
            // lifecycleHook() runs LifecycleHookFactory anew on each call, while the other two
            // entries come from the id-8 and id-9 providers.
            return SetBuilder.<LifecycleHook>newSetBuilder(3).add(appComponentImpl.lifecycleHook())
                    .add((LifecycleHook) appComponentImpl.appInfoProviderProvider.get())
                    .add((LifecycleHook) appComponentImpl.updateManagerProvider.get()).build();
        }

        private UrlSchemeHandler urlSchemeHandler() {
            // Gets its own ChartsSource along with the id-10 PageController.
            return new UrlSchemeHandler(appComponentImpl.pageControllerProvider.get(), chartsSource());
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory internalFactoryFactory() {
            // Each call builds a new key set and a new ViewModelComponentBuilderImpl bound to this
            // activity's retained component. Fragment components reach this same method.
            return InternalFactoryFactoryCreator.create(viewModelKeys(),
                    new ViewModelComponentBuilderImpl(appComponentImpl, activityRetainedComponentImpl));
        }

        @Override
        public Set<String> viewModelKeys() {
            // Twelve names are added, matching the capacity hint and the twelve entries of
            // ViewModelComponentImpl.viewModelProviders(). A name added on one side without the
            // other leaves the key set and the provider map out of step.
            return SetBuilder.<String>newSetBuilder(12).add(BrokerInfoViewModelKey.provide())
                    .add(ChatBannedUsersViewModelKey.provide()).add(ChatCreateViewModelKey.getViewModelClassName())
                    .add(ChatDetailsEditViewModelKey.getChatDetailsEditViewModelName()).add(ChatDialogViewModelKey.provide())
                    .add(ChatMessagesViewModelKey.provide()).add(ChatPropertiesViewModelKey.provide())
                    .add(ChatUsersViewModelKey.provide()).add(ChatViewModelKey.getChatViewModelName())
                    .add(ViewModelNames.getLanguageListViewModelName()).add(MessageMenuViewModelKey.provide())
                    .add(ViewModelClassNames.serverListViewModelName()).build();
        }

        @Override
        public void injectMetaTraderBaseActivity(MetaTraderBaseActivity activity) {
            injectMetaTraderBaseActivity2(activity);
        }

        @Override
        public void injectMainActivity(MainActivity activity) {
            injectMainActivity2(activity);
        }

        @Override
        public ViewModelBuilder viewModelBuilder() {
            // New builder per call. savedState and viewModelLifecycle must both be set on it
            // before build().
            return new ViewModelComponentBuilderImpl(appComponentImpl, activityRetainedComponentImpl);
        }

        @Override
        public FragmentBuilder fragmentBuilder() {
            // Passes this component so fragments can reach chartsSource() and chatNavigator() of
            // their own activity component.
            return new FragmentComponentBuilderImpl(appComponentImpl, activityRetainedComponentImpl, self);
        }

        /**
         * Only the two parent references are stored.
         */
        private ActivityComponentImpl(AppComponentImpl appComponentImpl,
                                      ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activity) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }
    }

    /**
     * Per-fragment component: each build() of an activity's FragmentComponentBuilderImpl creates
     * one. Its inject methods fill the fields of one fragment or dialog type through that type's
     * static injector helpers, calling base-class helpers before the subclass helper. It owns one
     * raw DialogSyncer provider and otherwise draws on the app, retained and activity components.
     */
    private static final class FragmentComponentImpl extends FragmentInjector {
        /**
         * Raw provider for id 0. Every get() builds a new DialogSyncer with this component's
         * messageHandlers(). The chat dialog lists and the login dialog receive it as a provider.
         */
        private Provider<DialogSyncer> dialogSyncerProvider;
        private final FragmentComponentImpl self = this;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        /**
         * Named injectNavigationDialog2 but takes an EulaDialog, and it is reached from
         * injectEulaDialog.
         */
        private EulaDialog injectNavigationDialog2(EulaDialog dialog) {
            NavigationDialogInjector.injectPageController(dialog, appComponentImpl.pageControllerProvider.get());
            return dialog;
        }

        private PushMessagesFragment injectPushMessagesFragment2(PushMessagesFragment fragment) {
            // The cast requires the PopupController singleton to implement UpdateObserver. The same
            // object is also used as UpdateSource and LifecycleHook elsewhere.
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessageListInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMessageListInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatMessageListInjector.injectRootCheck(fragment, new RootCheckImpl());
            PushMessagesFragmentInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            // connectionHelper() builds a new PlayServicesStatusDialog for this fragment.
            PushMessagesFragmentInjector.injectConnectionHelper(fragment, connectionHelper());
            PushMessagesFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            PushMessagesFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            PushMessagesFragmentInjector.injectAttachmentCache(fragment, appComponentImpl.attachmentCacheProvider.get());
            PushMessagesFragmentInjector.injectAttachmentStore(fragment, appComponentImpl.attachmentStore());
            // attachmentDownloader() builds a new downloader from app-level providers and a new
            // AttachmentStore.
            PushMessagesFragmentInjector.injectAttachmentDownloader(fragment, attachmentDownloader());
            PushMessagesFragmentInjector.injectDownloadDispatcher(fragment, appComponentImpl.downloadDispatcherProvider.get());
            // Uses this component's pushNotifier(), a new object, not the one built for
            // PushReceiver.
            PushMessagesFragmentInjector.injectPushNotifier(fragment, pushNotifier());
            PushMessagesFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            PushMessagesFragmentInjector.injectMessageLinkShare(fragment, messageLinkShare());
            // The holder receives the app-level raw DialogSyncer provider, unlike the chat dialog
            // lists, which get this component's own provider.
            PushMessagesFragmentInjector.injectDialogCacheHolder(fragment, appComponentImpl.dialogCacheHolder());
            PushMessagesFragmentInjector.injectChatSessionHolder(fragment, appComponentImpl.chatSessionHolderProvider.get());
            return fragment;
        }

        private AllocDemoAccountFragment injectAllocDemoAccountFragment2(AllocDemoAccountFragment fragment) {
            // The presenter is the id-9 PopupController, the same provider behind the chat
            // fragments' update observer.
            ActionBarFragmentInjector.injectPresenter(fragment, appComponentImpl.updateManagerProvider.get());
            AllocDemoAccountFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private SelectedEditFragment injectSelectedEditFragment2(SelectedEditFragment fragment) {
            // Screens set through both ToolbarFragmentInjector and their own injector get the
            // id-10 PageController twice, and both calls read the same provider.
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SelectedEditFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Named injectChatBaseDialog2 and used for MenuFragmentBase. The same two calls open the
         * injection of ChatLoginDialog, ChatPropertiesFragment and LanguageListFragment.
         */
        private MenuFragmentBase injectChatBaseDialog2(MenuFragmentBase dialog) {
            ChatBaseDialogInjector.injectBundleHelper(dialog, new ScreenProperties());
            ChatBaseDialogInjector.injectUpdateDialogHelper(dialog, appComponentImpl.updateDialogHelper());
            return dialog;
        }

        private SelectedFragment injectSelectedFragment2(SelectedFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SelectedFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            // The ChartsSource comes from the activity component, so the fragment gets a new one
            // over the same PageController provider as its activity.
            SelectedFragmentInjector.injectChartsSource(fragment, activityComponentImpl.chartsSource());
            return fragment;
        }

        /**
         * The three ChatMessageListInjector calls after the base pair are repeated for
         * PushMessagesFragment, ChatFragmentOld and ChatSearchFragment.
         */
        private ChatMessageListFragment injectChatMessageListFragment2(ChatMessageListFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessageListInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMessageListInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatMessageListInjector.injectRootCheck(fragment, new RootCheckImpl());
            return fragment;
        }

        private SendDescriptionFragment injectSendDescriptionFragment2(SendDescriptionFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SendDescriptionFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private ActionBarFragment injectActionBarFragment2(ActionBarFragment fragment) {
            ActionBarFragmentInjector.injectPresenter(fragment, appComponentImpl.updateManagerProvider.get());
            return fragment;
        }

        private SendMailFragment injectSendMailFragment2(SendMailFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SendMailFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Named injectChatBaseFragment2 but used for BaseMenuFragment. It sets only the two base
         * fields.
         */
        private BaseMenuFragment injectChatBaseFragment2(BaseMenuFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            return fragment;
        }

        private ServersListFragment injectServersListFragment2(ServersListFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private ToolbarFragment injectToolbarFragment2(ToolbarFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * settingsHelper() returns a new ChatDownloadPolicy, and connectionHelper() a new
         * PlayServicesStatusDialog, for this fragment.
         */
        private SettingsFragment injectSettingsFragment2(SettingsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SettingsFragmentInjector.injectSettingsHelper(fragment, settingsHelper());
            SettingsFragmentInjector.injectConnectionHelper(fragment, connectionHelper());
            SettingsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private OrderBaseFragment injectOrderBaseFragment2(OrderBaseFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            OrderBaseFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private SymbolInfoFragment injectSymbolInfoFragment2(SymbolInfoFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SymbolInfoFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Gets a new DialogCacheHolder over the app-level raw DialogSyncer provider.
         */
        private BrokerInfoFragment injectBrokerInfoFragment2(BrokerInfoFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            BrokerInfoFragmentInjector.injectDialogCacheHolder(fragment, appComponentImpl.dialogCacheHolder());
            return fragment;
        }

        /**
         * SymbolsFoldersFragment and SymbolsFragment both receive the id-12 WeakListenerHolder.
         */
        private SymbolsFoldersFragment injectSymbolsFoldersFragment2(SymbolsFoldersFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SymbolsFoldersFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SymbolsFoldersFragmentInjector.injectChatSessionHolder(fragment, appComponentImpl.chatSessionHolderProvider.get());
            return fragment;
        }

        private ChangePasswordFragment injectChangePasswordFragment2(ChangePasswordFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ChangePasswordFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private SymbolsFragment injectSymbolsFragment2(SymbolsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SymbolsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            SymbolsFragmentInjector.injectChatSessionHolder(fragment, appComponentImpl.chatSessionHolderProvider.get());
            return fragment;
        }

        private ChartWindowsFragment injectChartWindowsFragment2(ChartWindowsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ChartWindowsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * TradeFragment's own injector sets only the ChartsSource. The PageController comes
         * through the toolbar helper.
         */
        private TradeFragment injectTradeFragment2(TradeFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            TradeFragmentInjector.injectChartsSource(fragment, activityComponentImpl.chartsSource());
            return fragment;
        }

        private ChartsFragment injectChartsFragment2(ChartsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ChartsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ChartsFragmentInjector.injectChartsSource(fragment, activityComponentImpl.chartsSource());
            return fragment;
        }

        /**
         * New per call. It reads app-level ids 8, 0 and 4 plus a new AttachmentStore.
         */
        private AttachmentDownloader attachmentDownloader() {
            return new AttachmentDownloader(appComponentImpl.appInfoProviderProvider.get(),
                    appComponentImpl.chatRepositoryProvider.get(), appComponentImpl.attachmentStore(),
                    appComponentImpl.downloadDispatcherProvider.get());
        }

        /**
         * The id-0 repository is bound through ModelBinder, and it is the only collaborator
         * ChatDetailsDialog receives.
         */
        private ChatDetailsDialog injectChatInfoDialog2(ChatDetailsDialog dialog) {
            ModelBinder.bindModel(dialog, appComponentImpl.chatRepositoryProvider.get());
            return dialog;
        }

        /**
         * Named fileOpener but returns an AttachmentFileViewer with the app context and a new
         * Clock, new for each fragment.
         */
        private AttachmentFileViewer fileOpener() {
            return new AttachmentFileViewer(ContextModule.provideContext(appComponentImpl.appModule), new Clock());
        }

        private ChatBannedUsersFragment injectChatBannedUsersFragment2(ChatBannedUsersFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatBannedUsersFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatBannedUsersFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            return fragment;
        }

        /**
         * Builds its own DialogCacheHolder. Within one PushMessagesFragment or ChatFragmentOld
         * injection, the link share's holder and the fragment's holder are therefore different
         * objects.
         */
        private MessageLinkShare messageLinkShare() {
            return new MessageLinkShare(ContextModule.provideContext(appComponentImpl.appModule),
                    appComponentImpl.dialogCacheHolder(), new LocaleNameProvider());
        }

        /**
         * The handler slot receives chatMediaLoader(), which returns a ComplaintSender, and the
         * listener slot a new ScreenProperties.
         */
        private ChatMessageFragment injectChatMediaDialog2(ChatMessageFragment dialog) {
            FieldAssigner.assignHandler(dialog, chatMediaLoader());
            FieldAssigner.assignListener(dialog, new ScreenProperties());
            return dialog;
        }

        /**
         * Same arguments as the app component's pushNotifier(). Each fragment injection that needs
         * one gets a new instance from here.
         */
        private PushNotifier pushNotifier() {
            return new PushNotifier(appComponentImpl.chatRepositoryProvider.get(), new Formatter(),
                    new ActivityResolver(), new ErrorReporter());
        }

        private ChatCreateFragment injectChatCreateFragment2(ChatCreateFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatCreateFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatCreateFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatCreateFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatCreateFragmentInjector.injectClock(fragment, new Clock());
            ChatCreateFragmentInjector.injectResourceHelper(fragment, new ResourceHelper());
            // The chat helper slot receives a new LanguagePickerImpl.
            ChatCreateFragmentInjector.injectChatHelper(fragment, new LanguagePickerImpl());
            return fragment;
        }

        /**
         * Used only by this component's DialogSyncer provider. It returns a new immutable
         * one-element set each time.
         */
        private Set<MessageHandler> messageHandlers() {
            return Collections.singleton(new DefaultMessageHandler());
        }

        private ChatCreateFragmentNew injectChatCreateFragmentNew2(ChatCreateFragmentNew fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatCreateFragmentNewInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatCreateFragmentNewInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatCreateFragmentNewInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatCreateFragmentNewInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatCreateFragmentNewInjector.injectClock(fragment, new Clock());
            ChatCreateFragmentNewInjector.injectResourceHelper(fragment, new ResourceHelper());
            ChatCreateFragmentNewInjector.injectTaskExecutor(fragment, (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get());
            ChatCreateFragmentNewInjector.injectChatHelper(fragment, new LanguagePickerImpl());
            // The cast requires the id-13 ChatUsersController to implement ChatChannelRepository.
            // ChatMessagesFragment relies on the same cast.
            ChatCreateFragmentNewInjector.injectChatUsersSource(fragment, (ChatChannelRepository) appComponentImpl.chatUsersControllerProvider.get());
            return fragment;
        }

        /**
         * Named connectionHelper but returns a PlayServicesStatusDialog. It reads the id-14
         * ConnectionManager and builds a new ShareHelper.
         */
        private PlayServicesStatusDialog connectionHelper() {
            return new PlayServicesStatusDialog(appComponentImpl.connectionManagerProvider.get(), new Formatter(),
                    new Scheduler(), appComponentImpl.shareHelper());
        }

        /**
         * ChatMemberListFragment gets no base-class helper calls, and all five fields come from
         * its own injector.
         */
        private ChatMemberListFragment injectChatMemberListFragment2(ChatMemberListFragment fragment) {
            ChatMemberListFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMemberListFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMemberListFragmentInjector.injectHasher(fragment, new Hasher());
            ChatMemberListFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            ChatMemberListFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            return fragment;
        }

        private ChatUsersDialogFragment injectChatJoinDialog2(ChatUsersDialogFragment dialog) {
            ChatJoinDialogInjector.injectChatRepository(dialog, appComponentImpl.chatRepositoryProvider.get());
            return dialog;
        }

        /**
         * The sixteen base calls here are repeated in the Channels and Mt5 variants, so a change
         * to this list must be copied into both.
         */
        private ChatDialogsBaseFragment injectChatDialogsBaseFragment2(ChatDialogsBaseFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatDialogsBaseFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatDialogsBaseFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatDialogsBaseFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatDialogsBaseFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatDialogsBaseFragmentInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatDialogsBaseFragmentInjector.injectHasher(fragment, new Hasher());
            ChatDialogsBaseFragmentInjector.injectConnectionHelper(fragment, connectionHelper());
            ChatDialogsBaseFragmentInjector.injectArgumentProvider(fragment, new LocaleNameProvider());
            // This component's own DialogSyncer provider, so every syncer these fragments obtain
            // is built with this component's handler set.
            ChatDialogsBaseFragmentInjector.injectDialogSyncerProvider(fragment, dialogSyncerProvider);
            ChatDialogsBaseFragmentInjector.injectTitleFormatter(fragment, titleFormatter());
            // chatNavigator() on the activity component returns a new LoginManager.
            ChatDialogsBaseFragmentInjector.injectChatNavigator(fragment, activityComponentImpl.chatNavigator());
            ChatDialogsBaseFragmentInjector.injectChatSettings(fragment, appComponentImpl.chatSettingsProvider.get());
            ChatDialogsBaseFragmentInjector.injectPushNotifier(fragment, pushNotifier());
            ChatDialogsBaseFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            return fragment;
        }

        private ChatDialogsFragmentChannels injectChatDialogsFragmentChannels2(ChatDialogsFragmentChannels fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatDialogsBaseFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatDialogsBaseFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatDialogsBaseFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatDialogsBaseFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatDialogsBaseFragmentInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatDialogsBaseFragmentInjector.injectHasher(fragment, new Hasher());
            ChatDialogsBaseFragmentInjector.injectConnectionHelper(fragment, connectionHelper());
            ChatDialogsBaseFragmentInjector.injectArgumentProvider(fragment, new LocaleNameProvider());
            ChatDialogsBaseFragmentInjector.injectDialogSyncerProvider(fragment, dialogSyncerProvider);
            ChatDialogsBaseFragmentInjector.injectTitleFormatter(fragment, titleFormatter());
            ChatDialogsBaseFragmentInjector.injectChatNavigator(fragment, activityComponentImpl.chatNavigator());
            ChatDialogsBaseFragmentInjector.injectChatSettings(fragment, appComponentImpl.chatSettingsProvider.get());
            ChatDialogsBaseFragmentInjector.injectPushNotifier(fragment, pushNotifier());
            ChatDialogsBaseFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            // The only step beyond the base list. It requires the id-17 repository to implement
            // DialogManager.
            ChatDialogsFragmentChannelsInjector.injectDialogSource(fragment, (DialogManager) appComponentImpl.chatDialogRepositoryProvider.get());
            return fragment;
        }

        /**
         * Some collaborators are injected twice, once through the base-class injector and once
         * through the Mt5 injector. Each call builds a new PlayServicesStatusDialog, ServerSelector
         * and ArgumentProvider, so the later ones replace the earlier.
         */
        private ChatDialogsFragmentMt5 injectChatDialogsFragmentMt52(ChatDialogsFragmentMt5 fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatDialogsBaseFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatDialogsBaseFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatDialogsBaseFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatDialogsBaseFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatDialogsBaseFragmentInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatDialogsBaseFragmentInjector.injectHasher(fragment, new Hasher());
            ChatDialogsBaseFragmentInjector.injectConnectionHelper(fragment, connectionHelper());
            ChatDialogsBaseFragmentInjector.injectArgumentProvider(fragment, new LocaleNameProvider());
            ChatDialogsBaseFragmentInjector.injectDialogSyncerProvider(fragment, dialogSyncerProvider);
            ChatDialogsBaseFragmentInjector.injectTitleFormatter(fragment, titleFormatter());
            ChatDialogsBaseFragmentInjector.injectChatNavigator(fragment, activityComponentImpl.chatNavigator());
            ChatDialogsBaseFragmentInjector.injectChatSettings(fragment, appComponentImpl.chatSettingsProvider.get());
            ChatDialogsBaseFragmentInjector.injectPushNotifier(fragment, pushNotifier());
            ChatDialogsBaseFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            ChatDialogsFragmentMt5Injector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatDialogsFragmentMt5Injector.injectConnectionHelper(fragment, connectionHelper());
            ChatDialogsFragmentMt5Injector.injectArgumentProvider(fragment, new LocaleNameProvider());
            ChatDialogsFragmentMt5Injector.injectDialogSyncerProvider(fragment, dialogSyncerProvider);
            ChatDialogsFragmentMt5Injector.injectTitleFormatter(fragment, titleFormatter());
            ChatDialogsFragmentMt5Injector.injectChatNavigator(fragment, activityComponentImpl.chatNavigator());
            // The Mt5 and Channels variants both receive the id-17 repository cast to
            // DialogManager.
            ChatDialogsFragmentMt5Injector.injectDialogSource(fragment, (DialogManager) appComponentImpl.chatDialogRepositoryProvider.get());
            ChatDialogsFragmentMt5Injector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            return fragment;
        }

        /**
         * UpdateObserver is set both by the base injector and by ChatFragmentOldInjector; both
         * resolve to the same PopupController singleton.
         */
        private ChatFragmentOld injectChatFragmentOld2(ChatFragmentOld fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessageListInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMessageListInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatMessageListInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatFragmentOldInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            // fileOpener() builds a new AttachmentFileViewer for this fragment.
            ChatFragmentOldInjector.injectFileOpener(fragment, fileOpener());
            ChatFragmentOldInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatFragmentOldInjector.injectAttachmentStore(fragment, appComponentImpl.attachmentStore());
            ChatFragmentOldInjector.injectAttachmentDownloader(fragment, attachmentDownloader());
            ChatFragmentOldInjector.injectAttachmentCache(fragment, appComponentImpl.attachmentCacheProvider.get());
            ChatFragmentOldInjector.injectDownloadDispatcher(fragment, appComponentImpl.downloadDispatcherProvider.get());
            ChatFragmentOldInjector.injectClock(fragment, new Clock());
            ChatFragmentOldInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatFragmentOldInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatFragmentOldInjector.injectPushNotifier(fragment, pushNotifier());
            // chatSession() returns a new ChatNavigator per call.
            ChatFragmentOldInjector.injectChatSession(fragment, appComponentImpl.chatSession());
            ChatFragmentOldInjector.injectMessageLinkShare(fragment, messageLinkShare());
            ChatFragmentOldInjector.injectDialogCacheHolder(fragment, appComponentImpl.dialogCacheHolder());
            ChatFragmentOldInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            return fragment;
        }

        private ChatGroupConstructor injectChatGroupConstructor2(ChatGroupConstructor fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatGroupConstructorInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatGroupConstructorInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatGroupConstructorInjector.injectErrorReporter(fragment, new ErrorReporter());
            return fragment;
        }

        /**
         * Starts with the same two ChatBaseDialogInjector calls as MenuFragmentBase, then fills
         * the login dialog's own fields.
         */
        private ChatLoginDialog injectChatLoginDialog2(ChatLoginDialog dialog) {
            ChatBaseDialogInjector.injectBundleHelper(dialog, new ScreenProperties());
            ChatBaseDialogInjector.injectUpdateDialogHelper(dialog, appComponentImpl.updateDialogHelper());
            ChatLoginDialogInjector.injectPageNavigator(dialog, appComponentImpl.pageNavigator());
            ChatLoginDialogInjector.injectBundleHelper(dialog, new ScreenProperties());
            ChatLoginDialogInjector.injectChatRepository(dialog, appComponentImpl.chatRepositoryProvider.get());
            ChatLoginDialogInjector.injectResourceHelper(dialog, new ResourceHelper());
            ChatLoginDialogInjector.injectHasher(dialog, new Hasher());
            ChatLoginDialogInjector.injectClock(dialog, new Clock());
            ChatLoginDialogInjector.injectFormatter(dialog, new Formatter());
            // deviceInfo() wraps the app context in a new DeviceInfo.
            ChatLoginDialogInjector.injectDeviceInfo(dialog, appComponentImpl.deviceInfo());
            // Same provider as the chat dialog lists, so the login dialog builds DialogSyncers
            // with the fragment-level handler set.
            ChatLoginDialogInjector.injectDialogSyncerProvider(dialog, dialogSyncerProvider);
            ChatLoginDialogInjector.injectArgumentProvider(dialog, new LocaleNameProvider());
            ChatLoginDialogInjector.injectChatNavigator(dialog, activityComponentImpl.chatNavigator());
            return dialog;
        }

        /**
         * Gets a new AttachmentFileViewer, ChatDownloadPolicy and ComplaintSender from this
         * component's helpers, alongside the app-level providers.
         */
        private ChatMessagesFragment injectChatMessagesFragment2(ChatMessagesFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessagesFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            ChatMessagesFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMessagesFragmentInjector.injectChatUsersSource(fragment, (ChatChannelRepository) appComponentImpl.chatUsersControllerProvider.get());
            ChatMessagesFragmentInjector.injectDialogCacheHolder(fragment, appComponentImpl.dialogCacheHolder());
            ChatMessagesFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatMessagesFragmentInjector.injectAttachmentCache(fragment, appComponentImpl.attachmentCacheProvider.get());
            ChatMessagesFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatMessagesFragmentInjector.injectHasher(fragment, new Hasher());
            ChatMessagesFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessagesFragmentInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatMessagesFragmentInjector.injectAttachmentStore(fragment, appComponentImpl.attachmentStore());
            ChatMessagesFragmentInjector.injectSettingsHelper(fragment, settingsHelper());
            ChatMessagesFragmentInjector.injectDownloadDispatcher(fragment, appComponentImpl.downloadDispatcherProvider.get());
            ChatMessagesFragmentInjector.injectFileOpener(fragment, fileOpener());
            ChatMessagesFragmentInjector.injectClock(fragment, new Clock());
            ChatMessagesFragmentInjector.injectChatMediaLoader(fragment, chatMediaLoader());
            return fragment;
        }

        /**
         * Named injectChatContactsDialog2 but takes a UserProfileFragment, and it is reached from
         * injectUserProfileFragment.
         */
        private UserProfileFragment injectChatContactsDialog2(UserProfileFragment dialog) {
            ChatContactsDialogInjector.injectChatRepository(dialog, appComponentImpl.chatRepositoryProvider.get());
            ChatContactsDialogInjector.injectContactList(dialog, appComponentImpl.contactListProvider.get());
            return dialog;
        }

        /**
         * Starts like a base dialog (bundle helper and PresenterFactory), then also receives the
         * id-9 PopupController directly as its update observer.
         */
        private ChatPropertiesFragment injectChatPropertiesFragment2(ChatPropertiesFragment fragment) {
            ChatBaseDialogInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatBaseDialogInjector.injectUpdateDialogHelper(fragment, appComponentImpl.updateDialogHelper());
            ChatPropertiesFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatPropertiesFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatPropertiesFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatPropertiesFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatPropertiesFragmentInjector.injectHasher(fragment, new Hasher());
            ChatPropertiesFragmentInjector.injectResourceHelper(fragment, new ResourceHelper());
            ChatPropertiesFragmentInjector.injectChatHelper(fragment, new LanguagePickerImpl());
            ChatPropertiesFragmentInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatPropertiesFragmentInjector.injectClock(fragment, new Clock());
            ChatPropertiesFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            return fragment;
        }

        /**
         * Runs the full ChatFragmentOld sequence before the ChatSearchFragmentInjector calls, so
         * every ChatFragmentOld step also applies to ChatSearchFragment.
         */
        private ChatSearchFragment injectChatSearchFragment2(ChatSearchFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatMessageListInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatMessageListInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatMessageListInjector.injectRootCheck(fragment, new RootCheckImpl());
            ChatFragmentOldInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatFragmentOldInjector.injectFileOpener(fragment, fileOpener());
            ChatFragmentOldInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatFragmentOldInjector.injectAttachmentStore(fragment, appComponentImpl.attachmentStore());
            ChatFragmentOldInjector.injectAttachmentDownloader(fragment, attachmentDownloader());
            ChatFragmentOldInjector.injectAttachmentCache(fragment, appComponentImpl.attachmentCacheProvider.get());
            ChatFragmentOldInjector.injectDownloadDispatcher(fragment, appComponentImpl.downloadDispatcherProvider.get());
            ChatFragmentOldInjector.injectClock(fragment, new Clock());
            ChatFragmentOldInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatFragmentOldInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatFragmentOldInjector.injectPushNotifier(fragment, pushNotifier());
            ChatFragmentOldInjector.injectChatSession(fragment, appComponentImpl.chatSession());
            ChatFragmentOldInjector.injectMessageLinkShare(fragment, messageLinkShare());
            ChatFragmentOldInjector.injectDialogCacheHolder(fragment, appComponentImpl.dialogCacheHolder());
            ChatFragmentOldInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatSearchFragmentInjector.injectAppInfo(fragment, appComponentImpl.appInfoProviderProvider.get());
            ChatSearchFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatSearchFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatSearchFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatSearchFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatSearchFragmentInjector.injectChatSessionHolder(fragment, appComponentImpl.chatSessionHolderProvider.get());
            return fragment;
        }

        private ChatShareContentFragment injectChatShareContentFragment2(ChatShareContentFragment fragment) {
            ChatBaseFragmentInjector.injectUpdateObserver(fragment, appComponentImpl.updateManagerProvider.get());
            ChatBaseFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatShareContentFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            ChatShareContentFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            ChatShareContentFragmentInjector.injectContactList(fragment, appComponentImpl.contactListProvider.get());
            ChatShareContentFragmentInjector.injectClock(fragment, new Clock());
            ChatShareContentFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            ChatShareContentFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatShareContentFragmentInjector.injectErrorReporter(fragment, new ErrorReporter());
            return fragment;
        }

        /**
         * contactDevSender() builds a new ContactDevSender with the app context, the id-6 runner
         * cast to TaskExecutor and a new UserAgentProvider.
         */
        private ContactDevFragment injectContactDevFragment2(ContactDevFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ContactDevPresenterSetter.setPresenter(fragment, contactDevSender());
            return fragment;
        }

        private RegistrationDialogs injectRegistrationDialogs2(RegistrationDialogs dialog) {
            // The policy slot receives the id-10 PageController.
            PolicyBinder.assignPolicy(dialog, appComponentImpl.pageControllerProvider.get());
            return dialog;
        }

        private IndicatorLevelsFragment injectIndicatorLevelsFragment2(IndicatorLevelsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            IndicatorLevelsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private IndicatorParamsFragment injectIndicatorParamsFragment2(IndicatorParamsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            IndicatorParamsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private IndicatorsFragment injectIndicatorsFragment2(IndicatorsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            IndicatorsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private JournalFragment injectJournalFragment2(JournalFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            JournalFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Only the two base-dialog fields are set for LanguageListFragment.
         */
        private LanguageListFragment injectLanguageListFragment2(LanguageListFragment fragment) {
            ChatBaseDialogInjector.injectBundleHelper(fragment, new ScreenProperties());
            ChatBaseDialogInjector.injectUpdateDialogHelper(fragment, appComponentImpl.updateDialogHelper());
            return fragment;
        }

        /**
         * The only toolbar screen here that also receives the id-19 BrokerRepository.
         */
        private LoginFragment injectLoginFragment2(LoginFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            LoginFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            LoginFragmentInjector.injectBrokerRepository(fragment, appComponentImpl.brokerRepositoryProvider.get());
            return fragment;
        }

        private MailFragment injectMailFragment2(MailFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            MailFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private MailListFragment injectMailListFragment2(MailListFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            MailListFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private NewsCategoriesFragment injectNewsCategoriesFragment2(NewsCategoriesFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            NewsCategoriesFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private NewsFragment injectNewsFragment2(NewsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            NewsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private NewsListFragment injectNewsListFragment2(NewsListFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            NewsListFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private OTPFragment injectOTPFragment2(OTPFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            OTPFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Named titleFormatter but returns a ServerSelector with a new Formatter. Each chat dialog
         * list injection calls it, and the Mt5 variant calls it twice.
         */
        private ServerSelector titleFormatter() {
            return new ServerSelector(new Formatter());
        }

        private OTPPassword injectOTPPassword2(OTPPassword password) {
            ToolbarFragmentInjector.injectPageController(password, appComponentImpl.pageControllerProvider.get());
            OTPPasswordInjector.injectPageController(password, appComponentImpl.pageControllerProvider.get());
            return password;
        }

        /**
         * Named chatMediaLoader but returns a ComplaintSender. It reads the id-0 repository and
         * the id-6 runner cast to TaskExecutor.
         */
        private ComplaintSender chatMediaLoader() {
            return new ComplaintSender(appComponentImpl.chatRepositoryProvider.get(), new UserAgentProvider(),
                    (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get());
        }

        private ObjectAddFragment injectObjectAddFragment2(ObjectAddFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ObjectAddFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private ContactDevSender contactDevSender() {
            return new ContactDevSender(ContextModule.provideContext(appComponentImpl.appModule),
                    (TaskExecutor) appComponentImpl.threadPoolRunnerProvider.get(), new UserAgentProvider());
        }

        private ObjectInfoFragment injectObjectInfoFragment2(ObjectInfoFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ObjectInfoFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Named settingsHelper but returns a ChatDownloadPolicy with the app context and a new
         * Formatter.
         */
        private ChatDownloadPolicy settingsHelper() {
            return new ChatDownloadPolicy(ContextModule.provideContext(appComponentImpl.appModule), new Formatter());
        }

        private ObjectLevelsFragment injectObjectLevelsFragment2(ObjectLevelsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ObjectLevelsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * Creates the raw id-0 provider. self is already set because field initializers run before
         * the constructor body.
         */
        private void initialize(Fragment fragment) {
            dialogSyncerProvider = new SwitchProvider<>(appComponentImpl, activityRetainedComponentImpl,
                    activityComponentImpl, self, 0);
        }

        private ObjectsFragment injectObjectsFragment2(ObjectsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            ObjectsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private AccountParamsFragment injectAccountParamsFragment2(AccountParamsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            AccountParamsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * OrderFragment receives the PageController through three helpers: the toolbar one,
         * OrderBaseFragment's and its own.
         */
        private OrderFragment injectOrderFragment2(OrderFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            OrderBaseFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            OrderFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private AccountTypeFragment injectAccountTypeFragment2(AccountTypeFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            AccountTypeFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private OrderSendFragment injectOrderSendFragment2(OrderSendFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            OrderSendFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        private AccountsFragment injectAccountsFragment2(AccountsFragment fragment) {
            ToolbarFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            AccountsFragmentInjector.injectPageController(fragment, appComponentImpl.pageControllerProvider.get());
            return fragment;
        }

        /**
         * PopularChannelsFragment receives no base-class helper calls.
         */
        private PopularChannelsFragment injectPopularChannelsFragment2(PopularChannelsFragment fragment) {
            PopularChannelsFragmentInjector.injectPageNavigator(fragment, appComponentImpl.pageNavigator());
            PopularChannelsFragmentInjector.injectChatRepository(fragment, appComponentImpl.chatRepositoryProvider.get());
            PopularChannelsFragmentInjector.injectNotifications(fragment, appComponentImpl.notificationsBaseProvider.get());
            PopularChannelsFragmentInjector.injectBundleHelper(fragment, new ScreenProperties());
            return fragment;
        }

        /**
         * The public inject methods below only forward to the matching private method. Some
         * forward to a private method that names a different type, such as injectBaseMenuFragment
         * to injectChatBaseFragment2.
         */
        @Override
        public void injectNewsCategoriesFragment(NewsCategoriesFragment fragment) {
            injectNewsCategoriesFragment2(fragment);
        }

        @Override
        public void injectChatDialogsFragmentChannels(ChatDialogsFragmentChannels fragment) {
            injectChatDialogsFragmentChannels2(fragment);
        }

        @Override
        public void injectOrderBaseFragment(OrderBaseFragment fragment) {
            injectOrderBaseFragment2(fragment);
        }

        @Override
        public void injectChatPropertiesFragment(ChatPropertiesFragment fragment) {
            injectChatPropertiesFragment2(fragment);
        }

        @Override
        public void injectChatDialogsFragmentMt5(ChatDialogsFragmentMt5 fragment) {
            injectChatDialogsFragmentMt52(fragment);
        }

        @Override
        public void injectChatSearchFragment(ChatSearchFragment fragment) {
            injectChatSearchFragment2(fragment);
        }

        @Override
        public void injectChatMediaDialog(ChatMessageFragment dialog) {
            injectChatMediaDialog2(dialog);
        }

        @Override
        public void injectSendMailFragment(SendMailFragment fragment) {
            injectSendMailFragment2(fragment);
        }

        @Override
        public void injectAccountParamsFragment(AccountParamsFragment fragment) {
            injectAccountParamsFragment2(fragment);
        }

        @Override
        public void injectObjectInfoFragment(ObjectInfoFragment fragment) {
            injectObjectInfoFragment2(fragment);
        }

        @Override
        public void injectOrderSendFragment(OrderSendFragment fragment) {
            injectOrderSendFragment2(fragment);
        }

        @Override
        public void injectSettingsFragment(SettingsFragment fragment) {
            injectSettingsFragment2(fragment);
        }

        @Override
        public void injectChangePasswordFragment(ChangePasswordFragment fragment) {
            injectChangePasswordFragment2(fragment);
        }

        @Override
        public void injectChatLoginDialog(ChatLoginDialog dialog) {
            injectChatLoginDialog2(dialog);
        }

        @Override
        public void injectBrokerInfoFragment(BrokerInfoFragment fragment) {
            injectBrokerInfoFragment2(fragment);
        }

        @Override
        public void injectOTPFragment(OTPFragment fragment) {
            injectOTPFragment2(fragment);
        }

        @Override
        public void injectChartsFragment(ChartsFragment fragment) {
            injectChartsFragment2(fragment);
        }

        @Override
        public void injectAccountsFragment(AccountsFragment fragment) {
            injectAccountsFragment2(fragment);
        }

        @Override
        public void injectOrderFragment(OrderFragment fragment) {
            injectOrderFragment2(fragment);
        }

        @Override
        public void injectOTPPassword(OTPPassword password) {
            injectOTPPassword2(password);
        }

        @Override
        public void injectJournalFragment(JournalFragment fragment) {
            injectJournalFragment2(fragment);
        }

        /**
         * ChatCropDialog receives nothing, since the body is empty.
         */
        @Override
        public void injectChatCropDialog(ChatCropDialog dialog) {
        }

        @Override
        public void injectSymbolsFoldersFragment(SymbolsFoldersFragment fragment) {
            injectSymbolsFoldersFragment2(fragment);
        }

        @Override
        public void injectAllocDemoAccountFragment(AllocDemoAccountFragment fragment) {
            injectAllocDemoAccountFragment2(fragment);
        }

        @Override
        public void injectIndicatorParamsFragment(IndicatorParamsFragment fragment) {
            injectIndicatorParamsFragment2(fragment);
        }

        @Override
        public void injectBaseMenuFragment(BaseMenuFragment fragment) {
            injectChatBaseFragment2(fragment);
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory internalFactoryFactory() {
            // Delegates to the activity component, so fragment view models use the same key set
            // and a builder bound to the activity's retained component.
            return activityComponentImpl.internalFactoryFactory();
        }

        @Override
        public void injectSimpleDialog(SimpleDialog dialog) {
        }

        @Override
        public void injectLanguageListFragment(LanguageListFragment fragment) {
            injectLanguageListFragment2(fragment);
        }

        @Override
        public void injectIndicatorsFragment(IndicatorsFragment fragment) {
            injectIndicatorsFragment2(fragment);
        }

        @Override
        public void injectSendDescriptionFragment(SendDescriptionFragment fragment) {
            injectSendDescriptionFragment2(fragment);
        }

        @Override
        public void injectObjectLevelsFragment(ObjectLevelsFragment fragment) {
            injectObjectLevelsFragment2(fragment);
        }

        @Override
        public void injectChatDialogsBaseFragment(ChatDialogsBaseFragment fragment) {
            injectChatDialogsBaseFragment2(fragment);
        }

        @Override
        public void injectServersListFragment(ServersListFragment fragment) {
            injectServersListFragment2(fragment);
        }

        @Override
        public void injectMailListFragment(MailListFragment fragment) {
            injectMailListFragment2(fragment);
        }

        @Override
        public void injectChatMessagesFragment(ChatMessagesFragment fragment) {
            injectChatMessagesFragment2(fragment);
        }

        @Override
        public void injectChatShareContentFragment(ChatShareContentFragment fragment) {
            injectChatShareContentFragment2(fragment);
        }

        @Override
        public void injectChartWindowsFragment(ChartWindowsFragment fragment) {
            injectChartWindowsFragment2(fragment);
        }

        @Override
        public void injectLoginFragment(LoginFragment fragment) {
            injectLoginFragment2(fragment);
        }

        @Override
        public void injectNewsListFragment(NewsListFragment fragment) {
            injectNewsListFragment2(fragment);
        }

        @Override
        public void injectActionBarFragment(ActionBarFragment fragment) {
            injectActionBarFragment2(fragment);
        }

        @Override
        public void injectToolbarFragment(ToolbarFragment fragment) {
            injectToolbarFragment2(fragment);
        }

        @Override
        public void injectNewsFragment(NewsFragment fragment) {
            injectNewsFragment2(fragment);
        }

        @Override
        public void injectPopularChannelsFragment(PopularChannelsFragment fragment) {
            injectPopularChannelsFragment2(fragment);
        }

        @Override
        public void injectIndicatorLevelsFragment(IndicatorLevelsFragment fragment) {
            injectIndicatorLevelsFragment2(fragment);
        }

        @Override
        public void injectContactDevFragment(ContactDevFragment fragment) {
            injectContactDevFragment2(fragment);
        }

        @Override
        public void injectSymbolsFragment(SymbolsFragment fragment) {
            injectSymbolsFragment2(fragment);
        }

        @Override
        public void injectTradeFragment(TradeFragment fragment) {
            injectTradeFragment2(fragment);
        }

        @Override
        public void injectChatFragmentOld(ChatFragmentOld fragment) {
            injectChatFragmentOld2(fragment);
        }

        @Override
        public void injectChatMemberListFragment(ChatMemberListFragment fragment) {
            injectChatMemberListFragment2(fragment);
        }

        @Override
        public void injectMailFragment(MailFragment fragment) {
            injectMailFragment2(fragment);
        }

        @Override
        public void injectPushMessagesFragment(PushMessagesFragment fragment) {
            injectPushMessagesFragment2(fragment);
        }

        @Override
        public void injectChatInfoDialog(ChatDetailsDialog dialog) {
            injectChatInfoDialog2(dialog);
        }

        @Override
        public void injectRegistrationDialogs(RegistrationDialogs dialog) {
            injectRegistrationDialogs2(dialog);
        }

        @Override
        public void injectChatCreateFragmentNew(ChatCreateFragmentNew fragment) {
            injectChatCreateFragmentNew2(fragment);
        }

        @Override
        public void injectSelectedEditFragment(SelectedEditFragment fragment) {
            injectSelectedEditFragment2(fragment);
        }

        @Override
        public void injectChatBannedUsersFragment(ChatBannedUsersFragment fragment) {
            injectChatBannedUsersFragment2(fragment);
        }

        @Override
        public void injectSymbolInfoFragment(SymbolInfoFragment fragment) {
            injectSymbolInfoFragment2(fragment);
        }

        @Override
        public void injectSelectedFragment(SelectedFragment fragment) {
            injectSelectedFragment2(fragment);
        }

        @Override
        public void injectEulaDialog(EulaDialog dialog) {
            injectNavigationDialog2(dialog);
        }

        @Override
        public void injectChatBaseDialog(MenuFragmentBase dialog) {
            injectChatBaseDialog2(dialog);
        }

        @Override
        public void injectObjectAddFragment(ObjectAddFragment fragment) {
            injectObjectAddFragment2(fragment);
        }

        @Override
        public void injectChatMessageListFragment(ChatMessageListFragment fragment) {
            injectChatMessageListFragment2(fragment);
        }

        /**
         * The chat join (invite users) dialog's base injects it through WorkSpecConsumer.
         */
        @Override
        public void accept(ChatUsersDialogFragment dialog) {
            // Forwards to injectChatJoinDialog2, which sets only the chat repository.
            injectChatJoinDialog2(dialog);
        }

        @Override
        public void injectChatGroupConstructor(ChatGroupConstructor fragment) {
            injectChatGroupConstructor2(fragment);
        }

        @Override
        public void injectUserProfileFragment(UserProfileFragment dialog) {
            injectChatContactsDialog2(dialog);
        }

        @Override
        public void injectObjectsFragment(ObjectsFragment fragment) {
            injectObjectsFragment2(fragment);
        }

        @Override
        public void injectAccountTypeFragment(AccountTypeFragment fragment) {
            injectAccountTypeFragment2(fragment);
        }

        @Override
        public void injectChatCreateFragment(ChatCreateFragment fragment) {
            injectChatCreateFragment2(fragment);
        }

        /**
         * Stores the three parent references before initialize(), which passes them to the new
         * provider.
         */
        private FragmentComponentImpl(AppComponentImpl appComponentImpl,
                                      ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                      ActivityComponentImpl activityComponentImpl, Fragment fragment) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
            initialize(fragment);
        }

        /**
         * Single-binding provider for the fragment component.
         */
        private static final class SwitchProvider<T> implements Provider<T> {
            private final AppComponentImpl appComponentImpl;
            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
            private final ActivityComponentImpl activityComponentImpl;
            private final FragmentComponentImpl fragmentComponentImpl;
            private final int id;

            SwitchProvider(AppComponentImpl appComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl,
                           ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl,
                           int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.activityComponentImpl = activityComponentImpl;
                this.fragmentComponentImpl = fragmentComponentImpl;
                this.id = id;
            }

            @Override
            public T get() {
                // Any id other than 0 throws AssertionError with that id.
                if (id != 0) {
                    throw new AssertionError(id);
                }
                // Uses this fragment component's messageHandlers(). App-level id 18 builds the
                // same type with the app component's handler set.
                return (T) new DialogSyncer(fragmentComponentImpl.messageHandlers(), new Scheduler(),
                        new ResourceHelper());
            }
        }
    }

    /**
     * Collects the Service and creates one ServiceComponentImpl per build(). service(...) must be
     * called before build().
     */
    private static final class ServiceComponentBuilderImpl implements ServiceBuilder {
        private Service service;
        private final AppComponentImpl appComponentImpl;

        @Override
        public ServiceInjector build() {
            // Checks.checkBound guards against build() being called before service(...).
            Checks.checkBound(service, Service.class);
            return new ServiceComponentImpl(appComponentImpl, service);
        }

        @Override
        public ServiceComponentBuilderImpl service(Service service) {
            // A later call replaces the stored service, and the builder is returned for chaining.
            this.service = Checks.checkNotNull(service);
            return this;
        }

        private ServiceComponentBuilderImpl(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }
    }

    /**
     * Collects a SavedStateHandle and a ViewModelLifecycle. Each build() creates a new
     * ViewModelComponentImpl, so view models from different builds see different handles.
     */
    private static final class ViewModelComponentBuilderImpl implements ViewModelBuilder {
        private SavedStateHandle savedState;
        private ViewModelLifecycle viewModelLifecycle;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        /**
         * Both SavedStateHandle and ViewModelLifecycle are required; a missing one fails here.
         */
        @Override
        public ViewModelInjector build() {
            Checks.checkBound(savedState, SavedStateHandle.class);
            Checks.checkBound(viewModelLifecycle, ViewModelLifecycle.class);
            return new ViewModelComponentImpl(appComponentImpl, activityRetainedComponentImpl, savedState,
                    viewModelLifecycle);
        }

        @Override
        public ViewModelComponentBuilderImpl savedState(SavedStateHandle savedState) {
            // A later call overwrites the stored handle, and builds made afterwards use the new
            // one.
            this.savedState = Checks.checkNotNull(savedState);
            return this;
        }

        @Override
        public ViewModelComponentBuilderImpl viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
            this.viewModelLifecycle = Checks.checkNotNull(viewModelLifecycle);
            return this;
        }

        private ViewModelComponentBuilderImpl(AppComponentImpl appComponentImpl,
                                              ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }
    }

    /**
     * Collects the Fragment and creates one FragmentComponentImpl per build().
     */
    private static final class FragmentComponentBuilderImpl implements FragmentBuilder {
        private Fragment fragment;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
        private final ActivityComponentImpl activityComponentImpl;

        @Override
        public FragmentInjector build() {
            // fragment(...) must be called before build().
            Checks.checkBound(fragment, Fragment.class);
            return new FragmentComponentImpl(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl,
                    fragment);
        }

        @Override
        public FragmentComponentBuilderImpl fragment(Fragment fragment) {
            this.fragment = Checks.checkNotNull(fragment);
            return this;
        }

        private FragmentComponentBuilderImpl(AppComponentImpl appComponentImpl,
                                             ActivityRetainedComponentImpl activityRetainedComponentImpl,
                                             ActivityComponentImpl activityComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }
    }

    /**
     * Collects the Activity and creates a new ActivityComponentImpl under this builder's retained
     * component on each build().
     */
    private static final class ActivityComponentBuilderImpl implements ActivityBuilder {
        private Activity activity;
        private final AppComponentImpl appComponentImpl;
        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        @Override
        public ActivityComponentBuilderImpl activity(Activity activity) {
            this.activity = Checks.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityInjector build() {
            // activity(...) must be called before build().
            Checks.checkBound(activity, Activity.class);
            return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
        }

        private ActivityComponentBuilderImpl(AppComponentImpl appComponentImpl,
                                             ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }
    }

    /**
     * Takes no inputs. Each build() creates a new ActivityRetainedComponentImpl.
     */
    private static final class ActivityRetainedComponentBuilderImpl implements RetainedBuilder {
        private final AppComponentImpl appComponentImpl;

        @Override
        public RetainedInjector build() {
            // LanguageModule is always new here, so two retained components never share a module
            // object.
            return new ActivityRetainedComponentImpl(appComponentImpl, new LanguageModule());
        }

        private ActivityRetainedComponentBuilderImpl(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }
    }
}
