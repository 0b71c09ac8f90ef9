/*
 * Sets the pageController field of a RegistrationDialogs to the given PageController.
 */
package unnamed;

public final class PolicyBinder {
    public static void assignPolicy(RegistrationDialogs agreementDialog, PageController delegate) {
        agreementDialog.pageController = delegate;
    }
}
