/*
 * Profile screen that shows the current user's avatar, display name and @login and routes its
 * buttons to optional callbacks. userSource supplies the user and the login, and contacts decides
 * whether the tertiary button appears; both must be set before initViews runs. Each click handler
 * runs its listener if one is set and then dismisses the fragment, so a missing listener still
 * closes the screen. The setters only store the listener and return this for chaining, and the
 * listener is read at click time.
 */
package unnamed;

import net.syronix.channels.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.syronix.channels.ChatUser;

public class UserProfileFragment
        extends UserProfileHiltBase
{
    /**
     * Must be non-null whenever initViews, getUsername or getDisplayName runs, since each of them
     * dereferences it.
     */
    ChatRepository userSource;
    /**
     * Only whether getAll is empty is used here, to hide the tertiary button and its separator.
     */
    ContactList contacts;
    private ClickListener onPrimaryClick;
    private ClickListener onSecondaryClick;
    private ClickListener onTertiaryClick;

    private ChatUser getChatUser() {
        return this.userSource.getCurrentUser();
    }

    private void onCloseAction( final View view )
    {
        dismiss();
    }

    private void onPrimaryAction( final View view )
    {
        if( onPrimaryClick != null )
        {
            onPrimaryClick.onClick();
        }

        dismiss();
    }

    /**
     * Runs the same primary listener as onPrimaryAction, so the header button and the login text
     * both trigger it.
     */
    private void onHeaderAction( final View view )
    {
        if( onPrimaryClick != null )
        {
            onPrimaryClick.onClick();
        }

        dismiss();
    }

    private void onTertiaryAction( final View view )
    {
        if( onTertiaryClick != null )
        {
            onTertiaryClick.onClick();
        }

        dismiss();
    }

    private void onSecondaryAction( final View view )
    {
        if( onSecondaryClick != null )
        {
            onSecondaryClick.onClick();
        }

        dismiss();
    }

    @Override
    protected int getLayoutResId()
    {
        return R.layout.user_profile;
    }

    @Override
    public String getScreenTitle()
    {
        // Returns the plain class name, "UserProfileFragment".
        return UserProfileFragment.class.getSimpleName();
    }

    @Override
    protected void initViews()
    {
        final ImageView imageView = ( ImageView ) findView( R.id.avatar );
        final TextView textView = ( TextView ) findView( R.id.display_name );
        final TextView textView2 = ( TextView ) findView( R.id.user_login );
        final ChatUser chatUser = getChatUser();
        // The avatar request is built only when a user exists; without one, the image view keeps
        // whatever the layout set.
        if( chatUser != null )
        {
            ChatRequestFactory.buildUserRequest( chatUser )
                    .into( imageView )
                    .load();
        }
        textView.setText( getDisplayName() );
        // Prefixes the login with "@", so "alice" shows as "@alice".
        textView2.setText( String.format( "%s%s", "@", getUsername() ) );
        // Hides the tertiary button and its separator when there are no contacts, so the tertiary
        // listener cannot fire.
        if( contacts.getAll().isEmpty() )
        {
            hideAll( new View[] { findView( R.id.tertiary_separator ), findView( R.id.tertiary_button ) } );
        }

        final UserProfileFragment fragment = this;
        findView( R.id.close_button ).setOnClickListener( clicked -> fragment.onCloseAction( clicked ) );
        textView2.setOnClickListener( clicked -> fragment.onPrimaryAction( clicked ) );
        findView( R.id.header_button ).setOnClickListener( clicked -> fragment.onHeaderAction( clicked ) );
        findView( R.id.tertiary_button ).setOnClickListener( clicked -> fragment.onTertiaryAction( clicked ) );
        findView( R.id.secondary_button ).setOnClickListener( clicked -> fragment.onSecondaryAction( clicked ) );
    }

    public String getUsername()
    {
        return this.userSource.getCurrentUserLogin();
    }

    public String getDisplayName()
    {
        return InitialsFormatter.displayName( getChatUser() );
    }

    public UserProfileFragment setOnTertiaryListener( final ClickListener onTertiaryClick )
    {
        this.onTertiaryClick = onTertiaryClick;
        return this;
    }

    public UserProfileFragment setOnSecondaryListener( final ClickListener onSecondaryClick )
    {
        this.onSecondaryClick = onSecondaryClick;
        return this;
    }

    public UserProfileFragment setOnPrimaryListener( final ClickListener onPrimaryClick )
    {
        this.onPrimaryClick = onPrimaryClick;
        return this;
    }
}
