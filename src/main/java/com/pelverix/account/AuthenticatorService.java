/*
 * Account authenticator service for the system account manager. onCreate makes one Authenticator
 * and onBind hands out its binder. Adding an account, confirming credentials and updating them
 * return an intent to LoginActivityNew through loginIntent; getAuthToken answers from the cached
 * token when there is one and otherwise asks for login too.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.pelverix.activity.LoginActivityNew;

/**
 * 系统账户的认证服务：添加账户、确认密码和取令牌都交给 LoginActivityNew。
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Made in onCreate, which runs before onBind, so onBind can use it directly.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * The returned Bundle holds only KEY_INTENT, which tells the account manager to start
         * LoginActivityNew; the response goes along in the intent so that screen can report its
         * result. The confirm flag travels under the plain key "confirmCredentials".
         */
        private Bundle loginIntent(AccountAuthenticatorResponse response, String userName, String authTokenType, boolean confirm) {
            Intent intent = new Intent(context, LoginActivityNew.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(LoginActivityNew.EXTRA_USER_NAME, userName);
            intent.putExtra(LoginActivityNew.EXTRA_AUTH_TOKEN_TYPE, authTokenType);
            intent.putExtra("confirmCredentials", confirm);
            Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // No user name is known when adding an account, so null is passed.
            return loginIntent(response, null, authTokenType, false);
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return loginIntent(response, account.name, null, true);
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // Only a token already cached by AccountManager is used; none is fetched from the
            // server here.
            String token = AccountManager.get(context).peekAuthToken(account, authTokenType);
            if (token == null) {
                // No cached token: the user must log in again under the same name and token type.
                return loginIntent(response, account.name, authTokenType, false);
            }
            // A cached token is returned at once with the account's name and type.
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, token);
            return bundle;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return loginIntent(response, account.name, authTokenType, false);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // No properties screen: null is returned.
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            // No label is given for any token type.
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            Bundle bundle = new Bundle();
            // Every feature query answers false, whatever features are asked for.
            bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return bundle;
        }
    }
}
