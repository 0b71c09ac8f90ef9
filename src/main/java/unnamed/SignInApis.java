package unnamed;

import com.google.android.gms.common.api.Scope;

/**
 * Sign-in API definitions, client keys and scopes.
 */
public final class SignInApis {
    /**
     * Both sign-in APIs share one client type, so separate keys keep their connected clients
     * apart.
     */
    public static final ApiDescriptor.ClientKey<com.google.android.gms.signin.internal.a> clientKey = new ApiDescriptor.ClientKey<>();

    public static final ApiDescriptor.ClientKey<com.google.android.gms.signin.internal.a> internalClientKey = new ApiDescriptor.ClientKey<>();

    public static final ApiDescriptor.ApiClientBuilder<com.google.android.gms.signin.internal.a, SignInApiOptions> clientBuilder = new SignInClientBuilder();

    static final ApiDescriptor.ApiClientBuilder<com.google.android.gms.signin.internal.a, InternalSignInOptions> internalClientBuilder = new InternalSignInClientBuilder();

    /**
     * Scope indicating that the client may access the user's profile info.
     */
    public static final Scope profileScope = new Scope("profile");

    /**
     * Scope indicating that the client may access the user's E-mail address.
     */
    public static final Scope emailScope = new Scope("email");

    /**
     * Pairs the public builder and key under the name used to identify this API.
     */
    public static final ApiDescriptor<SignInApiOptions> signInApi = new ApiDescriptor<>("SignIn.API", clientBuilder, clientKey);
    public static final ApiDescriptor<InternalSignInOptions> internalSignInApi =
            new ApiDescriptor<>("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
