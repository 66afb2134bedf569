package com.batch.android.modules;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.batch.android.BatchPushReceiver;
import com.batch.android.BatchPushService;
import com.batch.android.NotificationType;
import com.batch.android.WebServiceRequests;
import com.batch.android.core.Logger;
import com.batch.android.core.Config;
import com.batch.android.core.ClassAvailability;
import com.batch.android.core.IntentValidator;
import com.batch.android.core.TaskExecutor;
import com.batch.android.core.TaskRunnable;
import com.batch.android.runtime.ContextListener;
import com.batch.android.runtime.ContextState;
import com.batch.android.runtime.RequestContext;

import java.util.EnumSet;
import java.util.List;

/// Manager for batch push system
public class PushManager extends BaseModule {

	/// private var, config and static
	private static PushManager instance = new PushManager();
	/**
	 * Null means no sender id; push setup in onStart is then skipped entirely.
	 */
	private String senderId;
	/**
	 * Applies to one onStart only; it is reset at the end of onStart whatever happens.
	 */
	private boolean forceTokenRefresh = false;
	/**
	 * Pending notification types, saved to config on the next onStart and then cleared.
	 */
	private EnumSet<NotificationType> notificationTypes;

    private Bitmap largeIcon;

	private int notificationIcon = 0;

	/**
	 * Get PushManager singleton
	 */
	public static PushManager getInstance() {
		return instance;
	}

	/**
	 * Get stored registration id
	 * 
	 * @return Stored registration id or null
	 */
	private String getStoredRegistrationId() {
		String regId = null;

		try {
			String token = Config.getInstance(RequestContext.getInstance().getContext()).getParameter("push.token");

			if (token != null) {
				String oldVersion = Config.getInstance(RequestContext.getInstance().getContext()).getParameter("push.appversion");
				// Returns an empty string on failure, which does not match a stored version, so
				// the token is then ignored.
				String newVersion = getAppVersionCode();

				// Keep the token only if the app version did not change
				if (newVersion.equals(oldVersion)) {
					regId = token;
				}
			}
		} catch (Exception e) {
			Logger.error("Error while retrieving registration id", e);
		}

		return regId;
	}

	/**
	 * Get app version code
	 * 
	 * @return The app version code
	 */
	private String getAppVersionCode() {
		String code = "";
		try {
			PackageInfo pInfo = RequestContext.getInstance().getContext().getPackageManager().getPackageInfo(RequestContext.getInstance().getContext().getPackageName(), 0);
			code = String.valueOf(pInfo.versionCode);
		} catch (Exception e1) {
			Logger.error("Error while getting app version", e1);
		}
		return code;
	}

	/**
	 * Attempt to request push token using GCM
	 */
	private void requestPushToken() {
		// Fetching the token runs on the task executor, away from the caller's thread.
		TaskExecutor.getInstance(RequestContext.getInstance().getContext()).submit(new TaskRunnable() {

			@Override
			public String getTaskName() {
				return "pushtoken";
			}

			@Override
			public void run() {
				try {
					if (RequestContext.getInstance().getContext() != null) {

						final String token = IntentValidator.getPushToken(RequestContext.getInstance().getContext(), senderId);
						if (token == null || token.isEmpty()) {
							Logger.error("No push token retreived");
						} else {
							RequestContext.getInstance().runLocked(new ContextListener() {
								@Override
								public void run(ContextState contextState) {
									// A token obtained after the context switched off is dropped,
									// not stored.
									if (contextState == ContextState.OFF) {
										return;
									}

									String oldToken = Config.getInstance(RequestContext.getInstance().getContext()).getParameter("push.token");
									// The app version is stored with the token so
									// getStoredRegistrationId can tell when it is stale.
									Config.getInstance(RequestContext.getInstance().getContext()).setParameter("push.appversion", getAppVersionCode(), true);
									Config.getInstance(RequestContext.getInstance().getContext()).setParameter("push.token", token, true);

									Logger.info(false, "Batch.Push: Registration id: " + token);

									// Only send if changed
									if (oldToken == null || !oldToken.equals(token)) {
										WebServiceRequests.sendPushToken(RequestContext.getInstance(), token);
									}
								}
							});
						}
					}
				} catch (Exception e) {
					Logger.error("Error while requesting push token", e);
				}
			}
		});
	}

	/**
	 * Check if push service is declared
	 * 
	 * @return True if it is
	 */
	private boolean isPushServiceDeclared() {
		boolean found = false;
		try {
			PackageManager pm = RequestContext.getInstance().getContext().getPackageManager();
			// Check services matching the intent
			Intent service = new Intent(RequestContext.getInstance().getContext(), BatchPushService.class);
			List<ResolveInfo> receivers = pm.queryIntentServices(service, PackageManager.MATCH_DEFAULT_ONLY);

			if (receivers.size() > 0) {
				found = true;
			}
		} catch (Exception e) {
			Logger.error("Error while retrieving Push service", e);
		}
		return found;
	}

	/**
	 * Check if push broadcast receiver is declared
	 * 
	 * @return True if it is
	 */
	private boolean isPushReceiverDeclared() {
		boolean found = false;
		try {
			PackageManager pm = RequestContext.getInstance().getContext().getPackageManager();
			// Check receivers matching the intent
			Intent broadcast = new Intent(RequestContext.getInstance().getContext(), BatchPushReceiver.class);
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(broadcast, PackageManager.MATCH_DEFAULT_ONLY);

			if (receivers.size() > 0) {
				found = true;
			}
		} catch (Exception e) {
			Logger.error("Error while retrieving Push service", e);
		}
		return found;
	}

	/**
	 * Check if com.google.android.c2dm.permission.RECEIVE is set
	 * 
	 * @return True if we have permission
	 */
	private boolean hasC2dmPermission() {
		boolean found = false;

		try {
			found = ClassAvailability.hasPermission("com.google.android.c2dm.permission.RECEIVE", RequestContext.getInstance().getContext());
		} catch (Exception e) {
			Logger.error("Error while checking com.google.android.c2dm.permission.RECEIVE permission", e);
		}

		return found;
	}

	/**
	 * Check if "C2D_MESSAGE" is set
	 * 
	 * @return True if we have permission
	 */
	private boolean hasC2dMessagePermission() {
		boolean found = false;

		try {
			found = ClassAvailability.hasPermission(RequestContext.getInstance().getContext().getPackageName() + ".permission.C2D_MESSAGE", RequestContext.getInstance().getContext());
		} catch (Exception e) {
			Logger.error("Error while checking C2D_MESSAGE permission", e);
		}

		return found;
	}

	/**
	 * Check if android.permission.WAKE_LOCK is set
	 * 
	 * @return True if we have permission
	 */
	private boolean hasWakeLockPermission() {
		boolean found = false;

		try {
			found = ClassAvailability.hasPermission("android.permission.WAKE_LOCK", RequestContext.getInstance().getContext());
		} catch (Exception e) {
			Logger.error("Error while checking android.permission.WAKE_LOCK permission", e);
		}

		return found;
	}

	/**
	 * Checks if currently stored sender id is set
	 * 
	 * @return True if sender id was found
	 */
	private boolean hasSenderId() {
		return senderId != null;
	}

	/**
	 * Check if push is configured properly
	 * 
	 * @return True if config is ok
	 */
	private boolean isPushConfigured() {
		boolean ok = false;

		// Checks stop at the first failure so only that one is logged; all must pass before a
		// token is requested.
		if (!IntentValidator.canUseGcm(RequestContext.getInstance().getContext())) {
			Logger.error(false, "Batch.Push : Unable to use GCM because Google Play Services are not available or not up-to-date, more info: https://docs.example/");
		} else if (!isPushServiceDeclared()) {
			Logger.error(false, "Batch.Push : BatchPushService is not declared in Manifest, please read the documentation for more info: https://docs.example/");
		} else if (!isPushReceiverDeclared()) {
			Logger.error(false, "Batch.Push : BatchPushReceiver is not declared in Manifest, please read the documentation for more info: https://docs.example/");
		} else if (!hasC2dmPermission()) {
			Logger.error(false, "Batch.Push : Permission com.google.android.c2dm.permission.RECEIVE is missing, please read the documentation for more info: https://docs.example/");
		} else if (!hasC2dMessagePermission()) {
			Logger.error(false, "Batch.Push : Permission C2D_MESSAGE is missing, please read the documentation for more info: https://docs.example/");
		} else if (!hasWakeLockPermission()) {
			Logger.error(false, "Batch.Push : Permission WAKE_LOCK is missing, please read the documentation for more info: https://docs.example/");
		} else {
			ok = true;
		}
		return ok;
	}

	/*********************************** CROSS GET / SET / METHODS *************************************/

	public int getNotificationIcon() {
		return notificationIcon;
	}

	/**
	 * Get local cached bitmap
	 */
	public Bitmap getLargeIcon() {
		return largeIcon;
	}

	/**
	 * Returns the stored registration id
	 * 
	 * @return Push token, or null
	 */
	public String getRegistrationId() {
		// The builder lets the locked callback hand back a result; empty means none, so an OFF
		// context returns null.
		final StringBuilder s = new StringBuilder();

		RequestContext.getInstance().runLocked(new ContextListener() {
			@Override
			public void run(ContextState contextState) {
				if (contextState == ContextState.OFF) {
					return;
				}

				String regId = getStoredRegistrationId();
				if (regId != null) {
					s.append(regId);
				}
			}
		});

		return s.length() > 0 ? s.toString() : null;
	}

	/**
	 * Get sender id status
	 * 
	 * @return 1 if sender id is set, 0 otherwise
	 */
	public int getSenderIdStatus() {
		if (senderId != null) {
			return 1;
		} else {
			return 0;
		}
	}

	/*********************************** INHERITED METHODS *************************************/

	@Override
	public void onStart() {
		// Save the temp notif type
		if (notificationTypes != null) {
			RequestContext.getInstance().runLocked(new ContextListener() {
				@Override
				public void run(ContextState contextState) {
					try {
						// The lock callback runs even when the context is OFF, unlike the other
						// callbacks here.
						int nmask = NotificationType.toMask(notificationTypes);
						Config.getInstance(RequestContext.getInstance().getContext()).setParameter("push.notiftype", Integer.toString(nmask), true);
						notificationTypes = null;
					} catch (Exception e) {
						Logger.error("Error while saving temp notif type", e);
					}
				}
			});
		}

		// Push configured, try retrieving registration id
		if (hasSenderId() && isPushConfigured()) {
			String token = getStoredRegistrationId();
			// A token is requested when none is valid for this app version or when a refresh was
			// asked for.
			if (token == null || forceTokenRefresh) {
				Logger.info("Requesting new push token");
				requestPushToken();
			} else {
				Logger.info(false, "Batch.Push: Registration id: " + token);
			}
		}

		forceTokenRefresh = false;
	}
}
