/*
 * Subclass of SignInBase that declares no members of its own.
 */
package unnamed;

public class SignInBaseAdapter extends SignInBase {
}
