package com.sylera.verticalclient.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 离线缓存服务接口. The service is only bound inside the app's own process, so the binder is
 * always the local Stub object and no calls are marshalled.
 */
public interface IOfflineService extends IInterface {

	public static abstract class Stub extends Binder implements IOfflineService {
		private static final String DESCRIPTOR = "com.sylera.verticalclient.service.IOfflineService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IOfflineService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			return (IOfflineService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void offlineAdd(String fvid, String title, String picUrl, String size) throws RemoteException;

	public void offlineRemove(String fvid) throws RemoteException;

	public void offlinePause(String fvid) throws RemoteException;

	public void offlineStart(String fvid) throws RemoteException;

	public void offlineDownloadNext(boolean isRestart) throws RemoteException;
}
