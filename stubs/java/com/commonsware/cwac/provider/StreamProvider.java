// Stand-in for CommonsWare's cwac-provider StreamProvider (not served here): androidx.core's
// FileProvider under the name the manifest and StewardFragment use, with the static
// getUriForFile(authority, file) that StewardFragment calls. The returned content URI is one the
// camera app can write to (the manifest grants URI permissions; paths from the provider's
// android.support.FILE_PROVIDER_PATHS meta-data).
package com.commonsware.cwac.provider;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class StreamProvider extends FileProvider {
    private static Context context;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        StreamProvider.context = context.getApplicationContext();
    }

    public static Uri getUriForFile(String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
