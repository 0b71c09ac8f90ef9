/*
 * Sets the two injected fields of a LoginFragment: brokerService receives the BrokerRepository and
 * navigator receives the PageController.
 */
package net.syronix.metatrader4.ui.accounts;

import unnamed.BrokerRepository;
import unnamed.PageController;

public final class LoginFragmentInjector {

    public static void injectBrokerRepository(LoginFragment instance, BrokerRepository value){
        instance.brokerService = value;
    }

    public static void injectPageController(LoginFragment instance, PageController value){
        instance.navigator = value;
    }
}
