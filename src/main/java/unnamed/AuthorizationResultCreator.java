/*
 * Rebuilds an AuthorizationResult from a parcel laid out as an object header followed by tagged
 * fields, reading until the end offset taken from the header. Field ids 1 to 6 fill the
 * constructor arguments in order. A field never written stays null, and unknown ids are skipped,
 * so a parcel with extra fields still reads.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.identity.AuthorizationResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;

public final class AuthorizationResultCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel parcel) {
		final int end = ParcelReader.readObjectHeader(parcel);
		String accessToken = null;
		String idToken = null;
		String serverAuthCode = null;
		ArrayList<String> scopes = null;
		GoogleSignInAccount signInAccount = null;
		PendingIntent consentIntent = null;
		while (parcel.dataPosition() < end) {
			int header = ParcelReader.readHeader(parcel);
			switch (ParcelReader.getFieldId(header)) {
				case 1:
					accessToken = ParcelReader.readString(parcel, header);
					break;
				case 2:
					idToken = ParcelReader.readString(parcel, header);
					break;
				case 3:
					serverAuthCode = ParcelReader.readString(parcel, header);
					break;
				case 4:
					scopes = ParcelReader.readStringList(parcel, header);
					break;
				case 5:
					signInAccount = ParcelReader.readParcelable(parcel, header, GoogleSignInAccount.CREATOR);
					break;
				case 6:
					consentIntent = ParcelReader.readParcelable(parcel, header, PendingIntent.CREATOR);
					break;
				default:
					ParcelReader.skipField(parcel, header);
			}
		}
		ParcelReader.ensureAtEnd(parcel, end);
		return new AuthorizationResult(accessToken, idToken, serverAuthCode, scopes, signInAccount, consentIntent);
	}

	/**
	 * Supplies a typed array, as the Parcelable.Creator contract requires for arrays of this type.
	 */
	@Override
	public final Object[] newArray(int i) {
		return new AuthorizationResult[i];
	}
}
