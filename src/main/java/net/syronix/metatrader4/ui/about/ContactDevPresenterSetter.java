/*
 * Assigns the ContactDevSender that ContactDevFragment sends through into its package-visible
 * presenter2 field.
 */
package net.syronix.metatrader4.ui.about;

import unnamed.ContactDevSender;

public final class ContactDevPresenterSetter {
    public static void setPresenter(ContactDevFragment instance, ContactDevSender presenter) {
        instance.presenter2 = presenter;
    }
}
