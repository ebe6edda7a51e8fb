// Stand-in for the download library's DownloadService: a Service that does nothing; downloads go
// through the platform's DownloadManager.
package com.mozillaonline.providers.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
