/*
 * Stand-in for Google's sign-in provider of androidx.credentials (a sign-in service is not
 * rebuilt here). androidx.credentials finds it as it finds Play services' provider on a device
 * without the framework credential service: a service of the app whose meta-data
 * androidx.credentials.CREDENTIAL_PROVIDER_KEY names this class (installOn declares it). It answers
 * a GetSignInWithGoogleOption with a GoogleIdTokenCredential of the account set below, whose id
 * token's payload carries "sub", "name", "picture" and the requesting client id as "aud"; it
 * refuses when set to, or when the request is cancelled.
 */
package googlesignin;

import android.content.Context;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialUnsupportedException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

public class GoogleSignInProvider implements CredentialProvider {
    /** The signed-in Google account: its subject id, name, mail and picture. */
    public static String sub = "100000000000000000001";
    public static String displayName = "Test Player";
    public static String email = "player@gmail.com";
    public static String picture = "https://example.com/player.png";
    /** Whether the user refuses the sign-in. */
    public static boolean refuse = false;

    public GoogleSignInProvider(Context context) {
    }

    /** Declares the provider as a service of the app, as Play services' manifest does. */
    public static void installOn(Context context) {
        ServiceInfo service = new ServiceInfo();
        service.packageName = context.getPackageName();
        service.name = GoogleSignInProvider.class.getName();
        service.metaData = new Bundle();
        service.metaData.putString("androidx.credentials.CREDENTIAL_PROVIDER_KEY", GoogleSignInProvider.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(service);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        GetSignInWithGoogleOption signIn = null;
        for (CredentialOption option : request.getCredentialOptions()) {
            if (option instanceof GetSignInWithGoogleOption) {
                signIn = (GetSignInWithGoogleOption) option;
            }
        }
        if (refuse || (cancellationSignal != null && cancellationSignal.isCanceled())) {
            executor.execute(() -> callback.onError(new GetCredentialCancellationException("sign-in refused")));
        } else if (signIn == null) {
            executor.execute(() -> callback.onError(new NoCredentialException("no Google sign-in requested")));
        } else {
            GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder()
                    .setId(email)
                    .setIdToken(idToken(signIn.getServerClientId()))
                    .setDisplayName(displayName)
                    .setProfilePictureUri(Uri.parse(picture))
                    .build();
            executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
        }
    }

    private static String idToken(String clientId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("sub", sub).put("name", displayName).put("picture", picture).put("aud", clientId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return part("{\"alg\":\"none\"}") + "." + part(payload.toString()) + ".";
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("sign-in only")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onError(new ClearCredentialUnsupportedException("sign-in only")));
    }
}
