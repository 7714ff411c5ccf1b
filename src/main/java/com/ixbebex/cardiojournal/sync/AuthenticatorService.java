/*
 * Hosts a SyncAuthenticator built in onCreate with this service as context, and hands its binder
 * to every client that binds.
 */
package com.ixbebex.cardiojournal.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Сервис Аутентификации
 * выполняется в главном потоке
 */

public class AuthenticatorService extends Service {
	private SyncAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
	@Override
	public void onCreate() {
		authenticator = new SyncAuthenticator(this);
	}
}
