package com.quamevio.quamevio.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.quamevio.quamevio.utils.APIUtils;

/**
 * Refreshes the local catalogue from the server: the mixes and DJs it does not have yet, and the
 * hottest and top-rated lists.
 */
public class RMRSyncAdapter extends AbstractThreadedSyncAdapter {

    public RMRSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        Context context = getContext();
        APIUtils.getExistingMixesIds(context);
        APIUtils.getExistingDjs(context);
        APIUtils.getHottestMixesIds(context);
        APIUtils.getTopRatedMixesIds(context);
    }
}
