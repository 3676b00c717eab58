/*
 * Reads the active reminders from my_alarm_time in datetime order, marks the earliest one
 * inactive, and then alerts the user about it. The alert plays a bundled mp3 on a background
 * thread, wakes and unlocks the device, and shows a system-level dialog with the reminder's
 * content. A single MediaPlayer is created in onCreate and shared by the playback thread, its
 * completion listener and the dialog button; whichever stops it also stops the service. The
 * keyguard lock disabled in wakeUpAndUnlock is kept in a field so that onDestroy can re-enable it.
 */
package com.torderen.xiaoyuan.Alarm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.WindowManager;

import com.torderen.xiaoyuan.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyService extends Service {

	/**
	 * Rebuilt from the database on every start command; only the element at index 0 is used
	 * afterwards.
	 */
	private List<MyAlarm> dataAlarms;
	private SQLiteDatabase sqldb;
	private MediaPlayer mediaPlayer;
	/**
	 * Created on first use and kept across start commands, so onDestroy re-enables the same lock
	 * that was disabled.
	 */
	private KeyguardLock keyguardLock;

	public MyService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is only used through startService
		// or a PendingIntent.
		return null;
	}

	@Override
	public void onCreate() {
		// One player for the service's lifetime; it is released either on playback completion or
		// from the dialog's button.
		mediaPlayer = new MediaPlayer();
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (dataAlarms != null) {

			dataAlarms.clear();

		}

		sqldb = new MyAlarmHelper(getApplicationContext()).getWritableDatabase();

		dataAlarms = new ArrayList<MyAlarm>();

		// Ordering by datetime puts the earliest active alarm at index 0. Later steps read index
		// 0; with no row with isStart=1 the service stops itself.
		String sql = "select * from my_alarm_time where isStart=1 order by datetime";

		Cursor cursor = sqldb.rawQuery(sql, null);

		while (cursor.moveToNext()) {

			// Columns are read by position, so these arguments depend on the table's column order
			// (0 through 5) and not on column names.
			MyAlarm myAlarm = new MyAlarm(cursor.getInt(0), cursor.getString(2),
					cursor.getString(3), cursor.getInt(1), cursor.getLong(4),
					cursor.getInt(5));

			dataAlarms.add(myAlarm);

		}

		cursor.close();

		if (dataAlarms.isEmpty()) {
			// The database is closed before stopping, because the early return skips the close
			// further down.
			sqldb.close();
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}

		// Clearing isStart on the reminder being shown means the next start command's query no
		// longer returns it, so the following reminder moves to index 0.
		String sqlUpdate = "update my_alarm_time set isStart='0' where id="
				+ dataAlarms.get(0).getId();

		sqldb.execSQL(sqlUpdate);
		sqldb.close();

		// 开启音乐播放线程

		new Thread() {

			@Override
			public void run() {

				try {

					// reset returns the shared player to its idle state, which setDataSource
					// requires if it was used before.
					mediaPlayer.reset();
					AssetFileDescriptor afd = getAssets().openFd("a23m.mp3");
					mediaPlayer.reset();
					mediaPlayer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					mediaPlayer.prepare(); // 缓冲
					mediaPlayer.start(); // 播放

					// After playback finishes, the player is stopped and released and the service
					// stops, which runs onDestroy and restores the keyguard.
					mediaPlayer
							.setOnCompletionListener(new OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {

									mediaPlayer.stop();
									mediaPlayer.release();
									stopSelf();

								}

							});

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// The screen is woken and unlocked before the dialog is shown so that it appears on top of
		// the lock screen.
		wakeUpAndUnlock(getApplicationContext());

		AlertDialog.Builder builder = new AlertDialog.Builder(
				getApplicationContext());
		builder.setTitle("校库提醒~");
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(dataAlarms.get(0).getContent());
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				try {

					// The button acts only while music is playing; if the completion listener
					// already released the player, isPlaying throws IllegalStateException, which
					// is ignored here.
					if (mediaPlayer.isPlaying()) {

						mediaPlayer.stop();
						mediaPlayer.release();
						stopSelf();

					}

				} catch (IllegalStateException e) {
				}

			}
		});

		// 设置对话框可以在其他页面弹出
		Dialog dialog = builder.create();
		dialog.getWindow().setType(
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// 恢复锁屏
		if (keyguardLock != null) {
			// Undoes disableKeyguard from wakeUpAndUnlock; if no reminder was shown, the lock is
			// null and nothing happens.
			keyguardLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	/**
	 * 唤醒并解锁设备，锁屏在服务结束时恢复
	 */
	private void wakeUpAndUnlock(Context context) {
		// 解锁
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = km.newKeyguardLock("unLock");
		}
		keyguardLock.disableKeyguard();
		// 获取电源管理器对象
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is then
		// released at once, so it does not hold the screen on.
		WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
		// 点亮屏幕
		wl.acquire();
		// 释放
		wl.release();
	}

}
