package com.cylerix.android.keepsafe.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cylerix.android.keepsecure.R;

import java.lang.reflect.Field;

public class AccountSyncService extends Service {

    private AccountSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context keeps the adapter from holding the service. With autoInitialize
        // true, the adapter itself handles initialize requests by marking the account syncable.
        syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }

    private static class AccountSyncAdapter extends AbstractThreadedSyncAdapter {

        public AccountSyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        private static String accountType = "";
        private static Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onPerformSync(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
            // This chooses between the two sync strategies. Neither one reads from or writes to
            // the provider.
            if (!AccountSyncMode.useDelayedSync()) {
                this.performSyncInit(account, bundle, authority, provider, syncResult);
            } else {
                this.performSyncDeferred(account, bundle, authority, provider, syncResult);
            }
        }

        /**
         * Only manual requests act here. A manual request that also ignores backoff is reported as
         * already in progress, any other manual request starts a new sync, and a non-manual one is
         * only logged.
         */
        public void performSyncInit(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
            boolean expedited = false;
            if (bundle != null) {
                expedited = bundle.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
            }
            if (expedited) {
                // The bundle is known to be non-null here, because expedited can only be true when
                // it is.
                if (bundle.getBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_BACKOFF, false)) {
                    AccountLogger.log("ark", "onPerformSyncA ALREADY_IN_PROGRESS:" + bundle);
                    try {
                        // This sets a private SyncResult field by reflection. Any failure, such as
                        // the field not existing, is ignored and leaves the result unchanged.
                        Field field = SyncResult.class.getDeclaredField("syncAlreadyInProgress");
                        field.setAccessible(true);
                        field.setBoolean(syncResult, true);
                    } catch (Exception ee) {

                    }
                } else {
                    AccountLogger.log("ark", "onPerformSyncA requestSync:" + bundle);
                    this.restartSync();
                }
            } else {
                AccountLogger.log("ark", "onPerformSyncA init:" + bundle);
           }
        }

        public void restartSync() {
            AccountHelper.requestSync(true);
        }

        /**
         * The bundle must be non-null. A missing "reset" key reads as false and takes the delayed
         * branch.
         */
        public void performSyncDeferred(Account account, Bundle bundle, String authority, ContentProviderClient provider, SyncResult syncResult) {
            AccountLogger.log("ark", "onPerformSyncB:" + bundle);
            boolean enabled = AccountHelper.enabled;
            boolean initAccount =  bundle.getBoolean("reset");
            if (!initAccount) {
                // A nonzero IO-exception count makes the result report a soft error.
                syncResult.stats.numIoExceptions = 1;
                AccountLogger.log("ark", syncRequest.toString());
                // Only one retry is ever pending. Each call removes the earlier posting, so
                // repeated syncs push the retry back instead of stacking.
                mainHandler.removeCallbacks(syncRequest);
                syncRequest.context = getContext();
                syncRequest.account = account;
                // The retry runs on the main thread 60000 ms (one minute) after the last delayed
                // call.
                mainHandler.postDelayed(syncRequest, 60000);
            } else {
                syncResult.stats.numIoExceptions = 0;
                Bundle params = new Bundle();
                params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                // Because "reset" is false, the sync requested here takes the delayed branch.
                // Cycle: reset true leads to a reset false sync, one minute later
                // requestSyncWithAccountCheck runs, and that sends reset true again.
                params.putBoolean("reset", false);
                try {
                    ContentResolver.requestSync(account, getContext().getResources().getString(R.string.account_provider), params);
                } catch (Exception e) {
                }
            }
        }
        /**
         * One shared runnable. Its fields hold only the context and account from the most recent
         * delayed call.
         */
        private static SyncRequest syncRequest = new SyncRequest();

        /**
         * Synchronized, so account checks and requests from different threads run one at a time.
         * If the account check fails, the exception is swallowed and the sync is still sent.
         */
        public static synchronized void requestSyncWithAccountCheck(Context context, Account account) {
            try {
                AccountLogger.log("ark", "check account");
                AccountManager manager = AccountManager.get(context);
                accountType = context.getString(R.string.account_type);
                // An empty array means no account of this type exists, so the account is created
                // again first.
                if (manager.getAccountsByType(accountType).length <= 0) {
                    AccountLogger.log("ark", "reinit");
                    AccountHelper.initAccount(context);
                }
            } catch (Exception ee) {
            }
            AccountLogger.log("ark", "send sync");
            Bundle params = new Bundle();
            params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            params.putBoolean("reset", true);
            try {
                ContentResolver.requestSync(account, context.getResources().getString(R.string.account_provider), params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSyncCanceled() {
            super.onSyncCanceled();

            // Cancellation follows the same mode choice as onPerformSync.
            if (!AccountSyncMode.useDelayedSync()) {
                this.restartSync();
            } else {
                this.logNotSync();
            }
        }

        public void logNotSync() {
            AccountLogger.log("ark", "not sync");
        }

        private static class SyncRequest implements Runnable {
            /**
             * These are null until the first delayed sync fills them in.
             */
            public Context context;
            public Account account;
            @Override
            public void run() {
                requestSyncWithAccountCheck(context, account);
            }
        }
    }
}
