/*
 * Declares the fragment-level component from which each listed fragment and dialog gets its
 * dependencies. Dagger supplies the bodies of the abstract methods: each inject method fills the
 * @Inject members of the one instance it is given, and internalFactoryFactory gives the factory
 * source that getHiltInternalFactoryFactory hands to Hilt's view-model lookup. An instance of this
 * class comes from FragmentBuilder.build() after the fragment has been bound.
 */
package unnamed;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

import net.syronix.channels.ChatBannedUsersFragment;
import net.syronix.channels.MenuFragmentBase;
import net.syronix.channels.BaseMenuFragment;
import net.syronix.channels.ChatCreateFragment;
import net.syronix.channels.ChatCreateFragmentNew;
import net.syronix.channels.ChatCropDialog;
import net.syronix.channels.ChatDialogsBaseFragment;
import net.syronix.channels.ChatDialogsFragmentChannels;
import net.syronix.channels.ChatDialogsFragmentMt5;
import net.syronix.channels.ChatFragmentOld;
import net.syronix.channels.ChatGroupConstructor;
import net.syronix.channels.ChatLoginDialog;
import net.syronix.channels.ChatMessageListFragment;
import net.syronix.channels.ChatMessagesFragment;
import net.syronix.channels.ChatPropertiesFragment;
import net.syronix.channels.ChatSearchFragment;
import net.syronix.channels.ChatShareContentFragment;
import net.syronix.channels.LanguageListFragment;
import net.syronix.channels.PopularChannelsFragment;
import net.syronix.channels.PushMessagesFragment;
import net.syronix.metatrader4.ui.about.ContactDevFragment;
import net.syronix.metatrader4.ui.accounts.AccountParamsFragment;
import net.syronix.metatrader4.ui.accounts.AccountTypeFragment;
import net.syronix.metatrader4.ui.accounts.AccountsFragment;
import net.syronix.metatrader4.ui.accounts.AllocDemoAccountFragment;
import net.syronix.metatrader4.ui.accounts.BrokerInfoFragment;
import net.syronix.metatrader4.ui.accounts.ChangePasswordFragment;
import net.syronix.metatrader4.ui.accounts.LoginFragment;
import net.syronix.metatrader4.ui.accounts.ServersListFragment;
import net.syronix.metatrader4.ui.charts.ChartWindowsFragment;
import net.syronix.metatrader4.ui.charts.ChartsFragment;
import net.syronix.metatrader4.ui.common.ActionBarFragment;
import net.syronix.metatrader4.ui.common.ToolbarFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorLevelsFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorParamsFragment;
import net.syronix.metatrader4.ui.indicators.IndicatorsFragment;
import net.syronix.metatrader4.ui.journal.JournalFragment;
import net.syronix.metatrader4.ui.journal.SendDescriptionFragment;
import net.syronix.metatrader4.ui.mail.MailFragment;
import net.syronix.metatrader4.ui.mail.MailListFragment;
import net.syronix.metatrader4.ui.mail.SendMailFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsCategoriesFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsFragment;
import net.syronix.metatrader4.ui.news.fragments.NewsListFragment;
import net.syronix.metatrader4.ui.objects.ObjectAddFragment;
import net.syronix.metatrader4.ui.objects.ObjectInfoFragment;
import net.syronix.metatrader4.ui.objects.ObjectLevelsFragment;
import net.syronix.metatrader4.ui.objects.ObjectsFragment;
import net.syronix.metatrader4.ui.otp.OTPFragment;
import net.syronix.metatrader4.ui.otp.OTPPassword;
import net.syronix.metatrader4.ui.selected.SelectedEditFragment;
import net.syronix.metatrader4.ui.selected.SelectedFragment;
import net.syronix.metatrader4.ui.settings.SettingsFragment;
import net.syronix.metatrader4.ui.symbols.SymbolInfoFragment;
import net.syronix.metatrader4.ui.symbols.SymbolsFoldersFragment;
import net.syronix.metatrader4.ui.symbols.SymbolsFragment;
import net.syronix.metatrader4.ui.trade.OrderBaseFragment;
import net.syronix.metatrader4.ui.trade.OrderFragment;
import net.syronix.metatrader4.ui.trade.OrderSendFragment;
import net.syronix.metatrader4.ui.trade.TradeFragment;

/**
 * The fragment-scoped component: injects each fragment and gives it the activity's view-model
 * factories.
 */
public abstract class FragmentInjector implements FragmentComponent, GeneratedComponent,
        DefaultViewModelFactories.FragmentEntryPoint, BaseMenuFragmentInjector, WorkSpecConsumer {
    /**
     * Dagger supplies this; Hilt's fragment entry point reads it through
     * getHiltInternalFactoryFactory.
     */
    public abstract DefaultViewModelFactories.InternalFactoryFactory internalFactoryFactory();

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Hilt calls this when it builds the default view-model factory for a fragment of this
        // component, so the delegation has to stay for view models to be created.
        return internalFactoryFactory();
    }

    /**
     * Dagger fills members of the declared parameter type and of its supertypes, not of
     * subclasses, so a fragment has to go through the method for its own class.
     */
    public abstract void injectAccountParamsFragment(AccountParamsFragment fragment);

    public abstract void injectAccountTypeFragment(AccountTypeFragment fragment);

    /**
     * Until its method has run on an instance, that instance's injected fields stay unset, so a
     * fragment must not read them before injection.
     */
    public abstract void injectAccountsFragment(AccountsFragment fragment);

    public abstract void injectActionBarFragment(ActionBarFragment fragment);

    public abstract void injectAllocDemoAccountFragment(AllocDemoAccountFragment fragment);

    public abstract void injectBrokerInfoFragment(BrokerInfoFragment fragment);

    public abstract void injectChangePasswordFragment(ChangePasswordFragment fragment);

    public abstract void injectChartWindowsFragment(ChartWindowsFragment fragment);

    public abstract void injectChartsFragment(ChartsFragment fragment);

    public abstract void injectChatBannedUsersFragment(ChatBannedUsersFragment fragment);

    /**
     * Takes MenuFragmentBase itself; a subclass passed here gets only the members MenuFragmentBase
     * and its supertypes declare.
     */
    public abstract void injectChatBaseDialog(MenuFragmentBase dialog);

    /**
     * BaseMenuFragment has its own method beside MenuFragmentBase's, so each of the two types is
     * filled through its own method.
     */
    public abstract void injectBaseMenuFragment(BaseMenuFragment fragment);

    /**
     * UserProfileFragment is used without an import, so it is in this package, as are
     * ChatDetailsDialog, ChatMessageFragment, ChatMemberListFragment, EulaDialog,
     * RegistrationDialogs and SimpleDialog.
     */
    public abstract void injectUserProfileFragment(UserProfileFragment dialog);

    public abstract void injectChatCreateFragment(ChatCreateFragment fragment);

    public abstract void injectChatCreateFragmentNew(ChatCreateFragmentNew fragment);

    public abstract void injectChatCropDialog(ChatCropDialog dialog);

    /**
     * Each chat dialogs fragment below has its own method; injecting one through
     * ChatDialogsBaseFragment's method would leave the members of its own class unset.
     */
    public abstract void injectChatDialogsBaseFragment(ChatDialogsBaseFragment fragment);

    public abstract void injectChatDialogsFragmentChannels(ChatDialogsFragmentChannels fragment);

    public abstract void injectChatDialogsFragmentMt5(ChatDialogsFragmentMt5 fragment);

    public abstract void injectChatFragmentOld(ChatFragmentOld fragment);

    public abstract void injectChatGroupConstructor(ChatGroupConstructor fragment);

    /**
     * Only the parameter type matters to Dagger; this method fills ChatDetailsDialog.
     */
    public abstract void injectChatInfoDialog(ChatDetailsDialog dialog);

    public abstract void injectChatLoginDialog(ChatLoginDialog dialog);

    /**
     * Only the parameter type matters to Dagger; this method fills ChatMessageFragment.
     */
    public abstract void injectChatMediaDialog(ChatMessageFragment dialog);

    public abstract void injectChatMemberListFragment(ChatMemberListFragment fragment);

    public abstract void injectChatMessageListFragment(ChatMessageListFragment fragment);

    public abstract void injectChatMessagesFragment(ChatMessagesFragment fragment);

    public abstract void injectChatPropertiesFragment(ChatPropertiesFragment fragment);

    public abstract void injectChatSearchFragment(ChatSearchFragment fragment);

    public abstract void injectChatShareContentFragment(ChatShareContentFragment fragment);

    public abstract void injectContactDevFragment(ContactDevFragment fragment);

    public abstract void injectIndicatorLevelsFragment(IndicatorLevelsFragment fragment);

    public abstract void injectIndicatorParamsFragment(IndicatorParamsFragment fragment);

    public abstract void injectIndicatorsFragment(IndicatorsFragment fragment);

    public abstract void injectJournalFragment(JournalFragment fragment);

    public abstract void injectLanguageListFragment(LanguageListFragment fragment);

    public abstract void injectLoginFragment(LoginFragment fragment);

    public abstract void injectMailFragment(MailFragment fragment);

    public abstract void injectMailListFragment(MailListFragment fragment);

    public abstract void injectEulaDialog(EulaDialog dialog);

    public abstract void injectRegistrationDialogs(RegistrationDialogs dialog);

    public abstract void injectNewsCategoriesFragment(NewsCategoriesFragment fragment);

    public abstract void injectNewsFragment(NewsFragment fragment);

    public abstract void injectNewsListFragment(NewsListFragment fragment);

    public abstract void injectOTPFragment(OTPFragment fragment);

    public abstract void injectOTPPassword(OTPPassword password);

    public abstract void injectObjectAddFragment(ObjectAddFragment fragment);

    public abstract void injectObjectInfoFragment(ObjectInfoFragment fragment);

    public abstract void injectObjectLevelsFragment(ObjectLevelsFragment fragment);

    public abstract void injectObjectsFragment(ObjectsFragment fragment);

    /**
     * OrderBaseFragment, OrderFragment and OrderSendFragment each have their own method, so each
     * type gets the members declared for it.
     */
    public abstract void injectOrderBaseFragment(OrderBaseFragment fragment);

    public abstract void injectOrderFragment(OrderFragment fragment);

    public abstract void injectOrderSendFragment(OrderSendFragment fragment);

    public abstract void injectPopularChannelsFragment(PopularChannelsFragment fragment);

    public abstract void injectPushMessagesFragment(PushMessagesFragment fragment);

    public abstract void injectSelectedEditFragment(SelectedEditFragment fragment);

    public abstract void injectSelectedFragment(SelectedFragment fragment);

    public abstract void injectSendDescriptionFragment(SendDescriptionFragment fragment);

    public abstract void injectSendMailFragment(SendMailFragment fragment);

    public abstract void injectServersListFragment(ServersListFragment fragment);

    public abstract void injectSettingsFragment(SettingsFragment fragment);

    /**
     * SimpleDialog, like the other dialogs here, is injected the same way as the fragments.
     */
    public abstract void injectSimpleDialog(SimpleDialog dialog);

    public abstract void injectSymbolInfoFragment(SymbolInfoFragment fragment);

    public abstract void injectSymbolsFoldersFragment(SymbolsFoldersFragment fragment);

    public abstract void injectSymbolsFragment(SymbolsFragment fragment);

    public abstract void injectToolbarFragment(ToolbarFragment fragment);

    /**
     * A fragment class with no method here cannot have its members filled from this component; a
     * new one needs its own inject method.
     */
    public abstract void injectTradeFragment(TradeFragment fragment);
}
