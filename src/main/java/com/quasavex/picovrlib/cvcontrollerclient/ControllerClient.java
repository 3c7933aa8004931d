/*
 * Exposes a static client over a bound AIDL controller service, plus key-event post-processing,
 * volume steps and a home-screen launch. bindControllerService must run first, because every
 * forwarding method checks msCVService and msIsBinded before it makes the remote call. When
 * unbound, or when the call throws RemoteException, each method returns a fixed default
 * (zero-filled arrays, -1, 0, 3 or false) instead of failing. getControllerKeyEventUnityExt merges
 * the legacy and CV2 key arrays and, for each controller slot, derives press, release and
 * long-press flags plus swipe and rocker codes into one 54-int array. All state is static and
 * shared, and none of it is synchronized.
 */
package com.quasavex.picovrlib.cvcontrollerclient;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.RemoteException;
import android.util.Log;

import com.quasavex.hummingbirdsvc.Utils;
import com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService;

import java.util.List;

public class ControllerClient {
	/**
	 * Only set and logged in the code shown here; nothing here reads it for any other purpose.
	 */
	static String gameObjectName = "";
	public static final String TAG = "ControllerClient";
	/**
	 * Every forwarding method calls through this reference only when it is non-null and msIsBinded
	 * is true.
	 */
	public static CVControllerAIDLService msCVService = null;
	/**
	 * Holds whichever context was last passed to bind or unbind; startLauncher depends on it, so
	 * one of those must have run first.
	 */
	public static Context mContext = null;
	/**
	 * Second half of the binding guard; unbindControllerService clears it so later calls return
	 * defaults even though msCVService is left set.
	 */
	public static boolean msIsBinded = false;
	/**
	 * One instance is created at class load and reused for both bindService and unbindService,
	 * because Android unbinds by matching the same connection object.
	 */
	private static ServiceConnection serviceConnection = new ControllerServiceConnection();
	/**
	 * Cached lazily by the volume methods from the first context they receive; later contexts are
	 * ignored once it is set.
	 */
	private static AudioManager audioManager;

	public static final String ACTION_CONTROLLER_SERVICE = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerAIDLService";
	public static final String CONTROLLER_SERVICE_PACKAGE_NAME = "com.quasavex.picovrlib.cvcontroller";
	public static final String CONTROLLER_SERVICE_CLASS_NAME = "com.quasavex.picovrlib.cvcontrollerlib.CVControllerService";

	public static final String ACION_CONTROLLER_SERVICE_BINDED = "com.quasavex.picovrlib.broadcast.controller.service.binded";
	public static final String ACION_CONTROLLER_SERVICE_UNBINDED = "com.quasavex.picovrlib.broadcast.controller.service.unbinded";

	/**
	 * Previous merged key values per controller slot (0 or 1) and key index (0 to 12), compared
	 * against the current poll to detect press and release edges.
	 */
	private static int lastKeyState[][] = new int[2][13];
	/**
	 * Press timestamp in milliseconds per slot and key; 0 means no press is being timed, either
	 * because none began or because it already ended as a release or a long press.
	 */
	private static long pressTime[][] = new long[2][13];

	// 其中的Swipe数据结构
	private static Utils.SwipeDataHelper swipeHelpers[] = new Utils.SwipeDataHelper[2];
	public static final String EXTRA_FROM_HOME_KEY = "android.intent.extra.FROM_HOME_KEY";

	/**
	 * A single registered callback; each registration replaces the previous one.
	 */
	static BindControllerCallback bindCallback;

	static {

		// Index 0 and 1 match the stateIndex used by getControllerKeyEventUnityExt; both use
		// CV2_TYPE, the same type getControllerSwipeEvent gives each new touch position.
		swipeHelpers[0] = new Utils.SwipeDataHelper(Utils.Position.CV2_TYPE);
		swipeHelpers[1] = new Utils.SwipeDataHelper(Utils.Position.CV2_TYPE);
	}

	public static void SetCenterTransfer(float[] posData, float[] quatData,
			int time_off) {
		// This guard and default-on-failure shape repeats in nearly every forwarding method below,
		// so an unbound client degrades to logging instead of throwing.
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client SetCenterTransfer");
				msCVService.SetCenterTransfer(posData, quatData, time_off);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not SetCenterTransfer cause CvService not binded.");
		}
	}

	public static void SetHeadDataAndPreTime(float[] quatData, float time_off) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.SetHeadDataAndPreTime(quatData, time_off);
			} catch (RemoteException e) {
				// If the head-data call fails across the binder, the same quaternion is pushed
				// through SetCenterTransfer with a zero position and time offset 3, and that call
				// has its own guard and catch.
				SetCenterTransfer(new float[] { 0f, 0f, 0f }, quatData, 3);
			}
		} else {
			Log.d(TAG, "Can not SetHeadDataAndPreTime cause CvService not binded.");
		}
	}

	public static void bindControllerService(Context context) {
		mContext = context;
		// The implicit action is pinned to the service package with setPackage, because Android
		// rejects implicit intents for binding services.
		Intent i = new Intent(ACTION_CONTROLLER_SERVICE);
		i.setPackage(CONTROLLER_SERVICE_PACKAGE_NAME);
		// BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
		// calls made straight after this still see the unbound defaults.
		mContext.bindService(i, serviceConnection,
				Context.BIND_AUTO_CREATE);
		Log.d(TAG, "Bind CVControllerAIDLService.");
	}

	public static void enterPairMode(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client enterPairMode(" + ctrIndex + ")");
				msCVService.enterPairMode(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not enterPairMode cause CvService not binded.");
		}
	}

	public static void enterUSBPairMode(String bleMac1, String bleMac2) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client enterUSBPairMode( bleMac1 " + bleMac1
						+ " bleMac2 " + bleMac2 + ")");
				msCVService.enterUSBPairMode(bleMac1, bleMac2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not enterUSBPairMode cause CvService not binded.");
		}
	}

	public static int getCV2ControllerConnectionState(int ctrIndex) {
		// -1 is what callers get both when unbound and when the remote call throws, so it cannot
		// tell those cases apart from a real state.
		int connectionState = -1;
		if (msCVService != null && msIsBinded) {
			try {
				connectionState = msCVService
						.getCV2ControllerConnectionState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get connectstate cause CvService not binded.");
		}
		return connectionState;
	}

	public static int[] getCV2ControllerKeyEvent(int ctrIndex) {
		// Four zeros; with the nine-value legacy default this fills exactly the 13 merged slots in
		// getControllerKeyEventUnityExt.
		int[] keyEvent = { 0, 0, 0, 0 };
		if (msCVService != null && msIsBinded) {
			try {
				keyEvent = msCVService.getCV2ControllerKeyEvent(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return keyEvent;
	}

	public static float[] getController6dofPose(int ctrIndex) {
		// Seven zeros; the service's own array replaces this reference when the call succeeds.
		float[] controllerPose = new float[] { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				controllerPose = msCVService.getController6dofPose(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return controllerPose;
	}

	public static long getController6dofPoseTime(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getController6dofPoseTime(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// 0L stands for both "unbound" and "remote call failed".
		return 0L;
	}

	public static int getControllerAbility(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.GetControllerDofAbilityState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getcontrollerdofability cause CvService not binded.");
		}
		// Returns 0 when unbound or on failure, unlike most int queries here, which return -1.
		return 0;
	}

	public static float[] getControllerAcceleration(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getControllerAcceleration(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get acc cause CvService not binded.");
		}
		// A new three-float zero array is built for each failure, so callers may modify it.
		return new float[] { 0f, 0f, 0f };
	}

	public static float[] getControllerAngularVelocity(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getControllerAngularVelocity(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get gyro cause CvService not binded.");
		}
		return new float[] { 0f, 0f, 0f };
	}

	public static int getControllerBindingState(int ctrIndex) {
		int bindingState = -1;
		if (msCVService != null && msIsBinded) {
			try {
				bindingState = msCVService.getControllerBindingState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get ControllerBindingState cause CvService not binded.");
		}
		return bindingState;
	}

	public static int getControllerChannel(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getCtrChannel(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getControllerChannel cause CvService not binded.");
		}
		// -1 also signals failure in resetChannel and setControllerChannel.
		return -1;
	}

	public static int getControllerConnectionState(int ctrIndex) {
		int connectionState = -1;
		if (msCVService != null && msIsBinded) {
			try {
				connectionState = msCVService
						.getControllerConnectionState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get connectstate cause CvService not binded.");
		}
		return connectionState;
	}

	public static float[] getControllerDistanceInfo(int ctrIndex) {
		float[] distanceInfo = { 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				distanceInfo = msCVService.getControllerDistanceInfo(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return distanceInfo;
	}

	public static float[] getControllerFixedSensorState(int ctrIndex) {
		float[] sensorState = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				sensorState = msCVService.getControllerFixedSensorState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sensorState;
	}

	public static int[] getControllerKeyEvent(int ctrIndex) {
		// Nine zeros is the legacy array length that getControllerKeyEventUnityExt relies on when
		// it merges keys.
		int[] keyEvent = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		if (msCVService != null && msIsBinded) {
			try {
				keyEvent = msCVService.getControllerKeyEvent(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return keyEvent;
	}

	public static int[] getControllerKeyEventUnityExt(int ctrIndex) {
		int stateIndex = 0;
		// Any index other than 0, including negatives or 2, shares slot 1's key history, but the
		// swipe uses the same slot index.
		if (ctrIndex == 0) {
			stateIndex = 0;
		} else {
			stateIndex = 1;
		}
		// 获得当前手柄号,旧版本键值
		int[] keyEvent = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		if (msCVService != null && msIsBinded) {
			try {
				keyEvent = msCVService.getControllerKeyEvent(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// 新的蓝牙协议使用的获取键值类型
		int[] cv2KeyEvent = getCV2ControllerKeyEvent(ctrIndex);
		// 在现有的基础上增加新的按键
		int[] mergedKeyEvent = new int[13];
		// The legacy and CV2 arrays must together fit 13 entries; with lengths 9 and 4 the CV2
		// values land at indices 9 to 12, and a longer returned array would make arraycopy throw
		// IndexOutOfBoundsException.
		System.arraycopy(keyEvent, 0, mergedKeyEvent, 0, keyEvent.length);
		System.arraycopy(cv2KeyEvent, 0, mergedKeyEvent, keyEvent.length,
				cv2KeyEvent.length);
		// 第7位大于170记为1，反之记为0
		if (mergedKeyEvent[7] > 170) {
			mergedKeyEvent[7] = 1;
		} else {
			mergedKeyEvent[7] = 0;
		}
		// 产生键值状态(当前值，按下，抬起，长按)
		int[][] keyState = new int[13][4];
		for (int i = 0; i < 13; i++) {
			keyState[i][0] = mergedKeyEvent[i];
			// 在index为0和1的情况下是触屏点x，y的数据不做处理
			if (i == 0 || i == 1 || i == keyEvent.length - 1) {
				continue;
			}
			// 按键按下的情况下
			keyState[i][1] = (lastKeyState[stateIndex][i] == 0 && mergedKeyEvent[i] == 1) ? 1
					: 0;
			// 按键抬起的情况下
			keyState[i][2] = (lastKeyState[stateIndex][i] == 1 && mergedKeyEvent[i] == 0) ? 1
					: 0;
			// 记录此时按钮按下状态
			if (keyState[i][1] == 1) {
				// A 0-to-1 edge starts the 500 ms timer for this key in this slot.
				pressTime[stateIndex][i] = System.currentTimeMillis();
			}
			// Read after the press stamp, so on the press poll itself the elapsed time is near 0
			// and a press and a long press cannot both appear on that poll.
			long curTime = System.currentTimeMillis();
			// 按键抬起的情况的处理
			if (keyState[i][2] == 1) {

				// 在上次记录的按下键值有数据的情况对时间进行判断
				if (pressTime[stateIndex][i] != 0) {
					// 是否小于500ms
					if (curTime - pressTime[stateIndex][i] < 500) {
						// 小于500ms 保留抬起状态，时间重置为0
						pressTime[stateIndex][i] = 0;
					}
				} else {
					// 按下时间已清零(已触发长按)，取消抬起状态
					keyState[i][2] = 0;
					// A zero pressTime on release means the hold already produced a long press, so
					// the release flag is dropped; a key therefore reports either a short release
					// or a long press, with one exception below.
					pressTime[stateIndex][i] = 0;
				}
			}
			// 大于500的状态
			if (pressTime[stateIndex][i] != 0) {
				// 长时间按住不放
				if ((curTime - pressTime[stateIndex][i] >= 500)) {
					// Fires once per hold: pressTime is cleared, so later polls with the key still
					// down add nothing; if the first poll after 500 ms is the release poll itself,
					// both the release and the long-press flag are 1 on that poll.
					keyState[i][3] = 1;
					pressTime[stateIndex][i] = 0;
				}
			}
		}
		// 保存本次键值，供下次比较
		System.arraycopy(mergedKeyEvent, 0, lastKeyState[stateIndex], 0, 13);
		// 进行滑动界面的位移表示
		int swipe = getControllerSwipeEvent(keyEvent[0], keyEvent[1],stateIndex);

		// 摇杆的处理逻辑 ，动的时候激发 停的时候就取消
		int rocker = 0;
		// The rocker and swipe both read the raw legacy array, so the thresholding of index 7
		// applies only to the merged copy and does not affect them.
		int touchFlag = keyEvent[4];// 按键
		int touchX = keyEvent[0];// x
		int touchY = keyEvent[1];// y
		// The rocker direction is reported only while legacy key 4 is nonzero, and it is
		// recomputed on every poll. The 0 to 255 touch range is split into thirds at 82 and 172.
		// Boundary values match the first branch that tests them, so touchX=172 with touchY=100
		// reads as right.
		if (touchFlag != 0) {
			// 右键，左键，上键，下键
			if ((touchX >= 172 && touchX <= 255) && (touchY >= 82 && touchY <= 172)) {
				rocker = 1; // right
			} else if ((touchX >= 0 && touchX <= 82) && (touchY >= 82 && touchY <= 172)) {
				rocker = 2; // left
			} else if ((touchX >= 82 && touchX <= 172) && (touchY >= 0 && touchY <= 82)) {
				rocker = 3; // up
			} else if ((touchX >= 82 && touchX <= 172) && (touchY >= 172 && touchY <= 255)) {
				rocker = 4; // down
			} else {
				rocker = 0;
			}
		}
		// 状态的接收
		int[] unityKeyEvent = new int[54];
		// 提取所有的按键的状态
		for (int i = 0; i < 13; i++) {
			// Key i's four flags go to indices 4*i to 4*i+3 in the order current, pressed,
			// released, long-pressed; for example key 9's press flag is at 37.
			for (int j = 0; j < 4; j++) {
				// 依次发送按键当前状态 1 2 3 4
				unityKeyEvent[(i << 2) + j] = keyState[i][j];
			}
		}

		// The swipe code from getControllerSwipeEvent is 0 unless a countdown elapsed or a short
		// touch just ended; 1 to 4 follow the same right, left, up, down order as the rocker.
		unityKeyEvent[52] = swipe;// 滑动的状态
		// The rocker code is 0 whenever legacy key 4 is zero or the point is in no edge band.
		unityKeyEvent[53] = rocker;// 摇杆的动作
		return unityKeyEvent;
	}

	public static float[] getControllerLinearVelocity(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getControllerLinearVelocity(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get LinearVelocity cause CvService not binded.");
		}
		return new float[] { 0f, 0f, 0f };
	}

	public static int getControllerOtaUpdateProgress() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getControllerOtaUpdateProgress");
				return msCVService.getControllerOtaUpdateProgress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getControllerOtaUpdateProgress cause CvService not binded.");
		}
		// The OTA progress queries and the station queries also return -1 when unbound or on
		// failure.
		return -1;
	}

	public static float[] getControllerSensorState(int ctrIndex) {
		float[] sensorState = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				sensorState = msCVService.getControllerSensorState(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sensorState;
	}

	public static float[] getControllerSensorState(int ctrIndex, float[] euler) {
		float[] sensorState = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				sensorState = msCVService.getControllerSensorData(ctrIndex, euler);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sensorState;
	}

	/**
	 * Pushes the head data first, so the state read that follows uses it.
	 */
	public static float[] getControllerSensorState(int ctrIndex,
			float[] headData, float preTime) {
		SetHeadDataAndPreTime(headData, preTime);
		// The result falls back in steps: the head-data read, then on RemoteException the transfer
		// read, then seven zeros if that also throws or the client is unbound.
		return getControllerSensorStateWithHeadDataAndPreTime(ctrIndex);
	}

	public static float[] getControllerSensorStateWithHeadDataAndPreTime(int ctrIndex) {
		float[] sensorState = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				sensorState = msCVService.getControllerSensorStateWithHeadDataAndPreTime(ctrIndex);
			} catch (RemoteException e) {
				// The fallback call checks the binding again and throws nothing, so this catch
				// always yields an array.
				sensorState = getControllerSensorStateWithTransfer(ctrIndex);
			}
		}
		return sensorState;
	}

	public static float[] getControllerSensorStateWithTransfer(int ctrIndex) {
		float[] sensorState = { 0f, 0f, 0f, 0f, 0f, 0f, 0f };
		if (msCVService != null && msIsBinded) {
			try {
				sensorState = msCVService.getControllerSensorDataTransfer(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return sensorState;
	}

	public static int getControllerSensorStatus(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.getCtrlerPoseStateStatus(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get CtrlerPoseStateStatus cause CvService not binded.");
		}
		return -1;
	}

	/**
	 * Returns nothing; the call only asks the service, and any result must come back through some
	 * other path.
	 */
	public static void getControllerSnCode(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getControllerSnCode(" + ctrIndex + ")");
				msCVService.getControllerSn(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
		}
	}

	public static int getControllerSwipeEvent(int x, int y,int controller) {

		int direction = 0;
		// A new Position is built on every call and replaces the helper's current point, so the
		// slot's earlier point is kept only through touchDownPosition and touchUpPosition.
		Utils.Position touchPosition = new Utils.Position(x, y, Utils.Position.CV2_TYPE);
		// 得到位置的x，y坐标 更新数据
		swipeHelpers[controller].touchPosition = touchPosition;
		// 触摸点不为零时处理滑动
		if (!swipeHelpers[controller].touchPosition.isZeroValue()) {
			// 首次触摸时记录起始时间和按下位置
			if (!swipeHelpers[controller].touchClock) {
				// 刷新开始时间帧
				swipeHelpers[controller].startTime = System.currentTimeMillis();
				// The down position and start time are taken only from the first nonzero sample of
				// a touch, and stay until reset clears touchClock.
				swipeHelpers[controller].touchDownPosition = swipeHelpers[controller].touchPosition;
				swipeHelpers[controller].touchClock = true;
			}

			// 更新抬起的位置
			swipeHelpers[controller].touchUpPosition = swipeHelpers[controller].touchPosition;
			// 根据刷新的X，Y坐标更新滑动的方式
			if (swipeHelpers[controller].touchUpPosition.y >= 255 - 30) {
				// Edge bands are 30 wide at each side of 0 to 255, and y is tested before x, so a
				// corner point such as (240, 240) counts as down (4), not right.
				swipeHelpers[controller].swipeDirectionState = 4;
				swipeHelpers[controller].rockerState = true;
			} else if (swipeHelpers[controller].touchUpPosition.y <= 30) {
				swipeHelpers[controller].swipeDirectionState = 3;
				swipeHelpers[controller].rockerState = true;
			} else if (swipeHelpers[controller].touchUpPosition.x >= 255 - 30) {
				swipeHelpers[controller].swipeDirectionState = 1;
				swipeHelpers[controller].rockerState = true;
			} else if (swipeHelpers[controller].touchUpPosition.x <= 30) {
				swipeHelpers[controller].swipeDirectionState = 2;
				swipeHelpers[controller].rockerState = true;
			} else {
				// Once any edge band is reached, rockerState keeps the last edge direction even
				// after the finger returns to the centre, until the release reset.
				if (!swipeHelpers[controller].rockerState) {
					swipeHelpers[controller].swipeDirectionState = 0;
				}
			}

			// 递减计时
			swipeHelpers[controller].rtime -= 0.015;
			// 计时到零时重置计时并按位置返回方向
			if (swipeHelpers[controller].rtime <= 0) {
				// The countdown steps once per call, not per unit of time; from 0.5 it reaches
				// zero on the 34th call (33 steps leave 0.005), and then the direction comes from
				// the current position, not from the latched state.
				swipeHelpers[controller].rtime = 0.5f;
				if (swipeHelpers[controller].touchUpPosition.y >= 255 - 30) {
					direction = 4;
				} else if (swipeHelpers[controller].touchUpPosition.y <= 30) {
					direction = 3;
				} else if (swipeHelpers[controller].touchUpPosition.x >= 255 - 30) {
					direction = 1;
				} else if (swipeHelpers[controller].touchUpPosition.x <= 30) {
					direction = 2;
				} else {
					direction = 0;
				}
			} else {
				direction = 0;
			}
		} else {
			// 更新滑动的结束时间
			swipeHelpers[controller].endTime = System.currentTimeMillis();

			// On release, a touch lasting at most 500 ms that began at a nonzero point reports the
			// latched swipe direction; longer touches report 0, and in both cases reset clears the
			// helper for the next touch.
			if (swipeHelpers[controller].endTime - swipeHelpers[controller].startTime <= 500) {
				// 手指松开后观察是否是滑动的操作
				if (!swipeHelpers[controller].touchDownPosition.isZeroValue()) {

					// Here the latched swipeDirectionState is used, so a swipe that passed an edge
					// and came back to the centre still reports that edge.
					direction = swipeHelpers[controller].swipeDirectionState;
					// 如果是滑动的操作返回滑动状态
				}
			} else {
				direction = 0;
			}

			// 重置滑动的状态
			swipeHelpers[controller].reset();
		}
		return direction;
	}

	public static void getControllerUniqueID() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getControllerUniqueID");
				msCVService.queryUniqueIdentifier();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getControllerUniqueID cause CvService not binded.");
		}
	}

	public static void getControllerVersionAndSN(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getControllerVersionAndSN");
				msCVService.queryControllerVersionSN(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getControllerVersionAndSN cause CvService not binded.");
		}
	}

	public static void getDeviceBleMac(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getDeviceBleMac(" + value + ")");
				msCVService.getDeviceBleMac(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getDeviceBleMac cause CvService not binded.");
		}
	}

	public static void getDeviceVersion(int deviceID) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getDeviceVersion(" + deviceID + ")");
				msCVService.getDeviceVersion(deviceID);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getDeviceVersion cause CvService not binded.");
		}
	}

	public static int getMainControllerIndex() {
		if (msCVService != null && msIsBinded) {
			try {
				// The value is returned under the name index, although the service call it comes
				// from uses a serial number name.
				return msCVService.getMainControllerSerialNum();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getMainControllerIndex cause CvService not binded.");
		}
		return -1;
	}

	public static void getNDIVersion(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getNDIVersion(" + ctrIndex + ")");
				msCVService.getNDIVersion(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getNDIVersion cause CvService not binded.");
		}
	}

	public static int getStationOtaUpdateProgress() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getStationOtaUpdateProgress");
				return msCVService.getStationOtaUpdateProgress();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getStationOtaUpdateProgress cause CvService not binded.");
		}
		return -1;
	}

	public static int getStationPairState() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getStationPairState");
				return msCVService.getStationPairState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getStationPairState cause CvService not binded.");
		}
		return -1;
	}

	public static void getStationWhiteListNumber() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client getStationWhiteListNumber");
				msCVService.getStationWhiteListNumber();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not getStationWhiteListNumber cause CvService not binded.");
		}
	}

	public static int getType() {
		// Unlike the other methods, this catches any Exception, and it returns 3 when unbound and
		// on every failure.
		if (msCVService != null && msIsBinded)
			try {
				return msCVService.getType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		else
			return 3;
		return 3;
	}

	public static void interruptStationPairMode() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client interruptStationPairMode");
				msCVService.interruptPairMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not interruptStationPairMode cause CvService not binded.");
		}
	}

	public static boolean isChargeing(int batteryId) {
		if ((msCVService != null) && (msIsBinded)) {
			try {
				Log.d(TAG, "call client isChargeing(" + batteryId + ")");
				// Reaching the final return false also covers a RemoteException, so false does not
				// prove the device is not charging.
				return msCVService.isChargeing(batteryId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			return false;
		}
		return false;
	}

	public static boolean isControllerServiceExisted(Context context) {
		// Checks only whether the service is listed as running; it does not bind, and it does not
		// change msIsBinded.
		return isServiceExisted(context, CONTROLLER_SERVICE_CLASS_NAME,
				CONTROLLER_SERVICE_PACKAGE_NAME);
	}

	public static boolean isEnbleTrigger() {
		if (msCVService != null && msIsBinded) {
			try {
				return msCVService.isEnbleTrigger();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not get isEnbleTrigger cause CvService not binded.");
		}
		return false;
	}

	public static boolean isServiceExisted(Context context,
			String className, String packageName)
	{
		boolean isExisted = false;
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(Integer.MAX_VALUE);
		// An empty list returns false at once; the loop below would give the same result.
		if (mServiceList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < mServiceList.size(); i++) {
			ComponentName serviceName = mServiceList.get(i).service;
			// Both the class name and the package name must match exactly, and the search stops at
			// the first match.
			if (serviceName.getClassName().equals(className)
					&& serviceName.getPackageName().equals(packageName)) {
				isExisted = true;
				Log.d(TAG, "Controller Service Class Name=" + serviceName.getClassName());
				Log.d(TAG, "Controller Service Package Name=" + serviceName.getPackageName());
				break;
			}
		}
		return isExisted;
	}

    public static void registerBindCallback(BindControllerCallback callback){
		// Passing null clears the stored callback.
		bindCallback = callback;
		Log.i(TAG, "register bind callback");

    }

	public static int resetChannel() {
		if (msCVService != null && msIsBinded) {
			try {
				// The remote return value passes through unchanged; -1 means unbound or failed.
				return msCVService.resetChannel();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static void resetControllerSensorState(int ctrIndex) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.resetControllerSensor(ctrIndex);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not reset cause CvService not binded.");
		}
	}

	public static void resetHeadSensorForController() {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.resetHeadSensorForController();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not resetHeadSensorForController cause CvService not binded.");
		}
	}

	public static void resetStationPower() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client ResetStationPower");
				msCVService.resetStationPower();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not ResetStationPower cause CvService not binded.");
		}
	}

	public static int setControllerChannel(int ctrIndex, int channel) {
		if (msCVService != null && msIsBinded) {
			try {
				// Same -1 convention as resetChannel: the service's code is returned only when the
				// call completes.
				return msCVService.setControllerChannel(ctrIndex, channel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static void setControllerShutdown(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client setControllerShutdown(" + value + ")");
				msCVService.setControllerShutdown(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setControllerShutdown cause CvService not binded.");
		}
	}

	public static void setControllerUnbind(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client setControllerUnbind(" + value + ")");
				msCVService.setControllerUnbind(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setControllerUnbind cause CvService not binded.");
		}
	}

	public static void setGameObjectCallback(String objectName) {
		// Stored only; the code shown here uses the name for nothing but the log line.
		gameObjectName = objectName;
		Log.d(TAG, "unityObjectName = " + gameObjectName);
	}

	public static void setIsEnbleHomeKey(boolean enable) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.setIsEnbleHomeKey(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void setMainController(int index) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.setMainControllerSerialNum(index);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setMainController cause CvService not binded.");
		}
	}

	public static void setRFFixedFrequency(int frequency) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client setRFFixedFrequency");
				msCVService.setRFFixedFrequency(frequency);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setRFFixedFrequency cause CvService not binded.");
		}
	}

	public static void setStationRestart() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client setStationRestart");
				msCVService.setStationRestart();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setStationRestart cause CvService not binded.");
		}
	}

	public static void setUnityVersion(String version) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.setUnityVersion(version);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not setUnityVersion cause CvService not binded.");
		}
	}

	public static void startBlePacketLossRate(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startBlePacketLossRate(" + value + ")");
				msCVService.startBlePacketLossRate(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startBlePacketLossRate cause CvService not binded.");
		}
	}

	public static void startCV2ControllerOtaUpdate(int ctrIndex, int value,
			String firmwarePath) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startCV2ControllerOtaUpdate(" + ctrIndex
						+ "," + value + ")");
				msCVService.startCV2ControllerOtaUpdate(ctrIndex, value, firmwarePath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startCV2ControllerOtaUpdate cause CvService not binded.");
		}
	}

	public static void startCV2PairingMode(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startParingMode");
				msCVService.startPairingMode(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startParingMode cause CvService not binded.");
		}
	}

	public static void startCV2StationOtaUpdate(String firmwarePath) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startCV2StationOtaUpdate");
				msCVService.startCV2StationOtaUpdate(firmwarePath);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startCV2StationOtaUpdate cause CvService not binded.");
		}
	}

	public static void startControllerOtaUpdate(int ctrIndex, int value) {

		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startControllerOtaUpdate(" + ctrIndex + ","+ value + ")");
				msCVService.startControllerOtaUpdate(ctrIndex, value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startControllerOtaUpdate cause CvService not binded.");
		}
	}

	public static void startControllerThread(int controllerIndex, int willStart) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startControllerThread(" + controllerIndex + ","+ willStart + ")");
				msCVService.startCVControllerThread( controllerIndex, willStart);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startControllerThread cause CvService not binded.");
		}
	}

	public static void startLauncher() {
		Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>Launcher will be launched.");
		// A MAIN intent with the HOME category opens the home screen; FLAG_ACTIVITY_NEW_TASK is
		// needed because mContext may not be an Activity.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		intent.putExtra(EXTRA_FROM_HOME_KEY, true);

		// mContext must already be set by bindControllerService or unbindControllerService;
		// otherwise this throws NullPointerException.
		mContext.startActivity(intent);
	}

	public static void startStationOtaUpdate() {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client startStationOtaUpdate");
				msCVService.startStationOtaUpdate();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not startStationOtaUpdate cause CvService not binded.");
		}
	}

	public static void stopBlePacketLossRate(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client stopBlePacketLossRate(" + value + ")");
				msCVService.stopBlePacketLossRate(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not stopBlePacketLossRate cause CvService not binded.");
		}
	}

	public static void stopCV2PairingMode(int value) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client stopParingMode");
				msCVService.stopPairingMode(value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not stopParingMode cause CvService not binded.");
		}
	}

	public static void stopControllerThread(int controllerIndex, int willStop) {
		if (msCVService != null && msIsBinded) {
			try {
				Log.d(TAG, "call client stopControllerThread(" + controllerIndex + ","+ willStop + ")");
				msCVService.stopCVControllerThread(controllerIndex, willStop);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not stopControllerThread cause CvService not binded.");
		}
	}

	public static void turnDownVolume(Context context) {
		// A context is needed only on the first call; after that the cached manager is used
		// whatever context is passed.
		if (audioManager == null) {
			Log.d(TAG, " AudioManager is null and init it");
			audioManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));
		}

		if (audioManager != null) {
			Log.d(TAG, " Volume Down ");
			// Changes the music stream by one step and plays the feedback sound; turnUpVolume does
			// the same with ADJUST_RAISE.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_PLAY_SOUND);
		} else {
			Log.d(TAG, "  AudioManager is NULL.");
		}
	}

	public static void turnUpVolume(Context context) {
		if (audioManager == null) {
			Log.d(TAG, " AudioManager is null and init it");
			audioManager = ((AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE));
		}

		if (audioManager != null) {
			Log.d(TAG, " Volume Up ");
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_PLAY_SOUND);
		} else {
			Log.d(TAG, "  AudioManager is NULL.");
		}
	}

	public static void unbindControllerService(Context context) {
		mContext = context;
		// Unbinding happens only when the flag is set, so a repeated call just logs and does not
		// pass an unknown connection to unbindService.
		if (msIsBinded) {
			mContext.unbindService(serviceConnection);
			// Clearing the flag is what stops later forwarding calls, since msCVService is not
			// reset here.
			msIsBinded = false;
			Log.d(TAG, "Bind CVControllerAIDLService.");
		} else {
			Log.d(TAG, "CVControllerAIDLService already unbinded.");
		}
	}

	public static void vibrateCV2ControllerStrength(float startTime, int sleepTime,
			int interval) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.vibrateCV2ControllerStrength(startTime, sleepTime,
						interval);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not vibrateCV2ControllerStrength cause CvService not binded.");
		}
	}

	public static void vibrateControllerStrength(int startTime, int sleepTime) {
		if (msCVService != null && msIsBinded) {
			try {
				msCVService.vibrateControllerStrength(startTime, sleepTime);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Can not vibrateControllerStrength cause CvService not binded.");
		}
	}
}
