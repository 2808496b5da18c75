/*
 * Mirrors the device screen through MediaProjection into an ImageReader and hands each RGBA frame
 * to native code, all through one lazily created singleton. The expected order is initEnvironment
 * to fetch system services, then requestScreenSharePermission to get user consent through
 * PermissionActivity, then onActivityResult to store the granted result, then startScreenCapture
 * to build the projection, capture thread, reader and virtual display. Starts and stops are
 * counted in mCaptureCount, and only the stop that brings the count to zero tears everything down.
 * Shared state is guarded by the monitor of the TAG string, which frame callbacks on the capture
 * thread also take.
 */
package com.qualerex.screencapture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.Image.Plane;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class ScreenCapture {

    /**
     * The request code the permission result must carry; onActivityResult ignores any other code.
     */
    static final int REQUEST_MEDIA_PROJECTION = 1101;
    /**
     * MediaProjection needs API 21, so on older versions the entry points return early or report
     * failure.
     */
    private final static boolean SUPPORT_SCREEN_CAPTURE = (Build.VERSION.SDK_INT >= 21);    //是否支持屏幕采集

    private static String TAG = "ScreenCapture";
    private static ScreenCapture mInstance = null;

    private Context mContext = null;
    private Handler mMainHandler = new Handler();           //主线程句柄，用于主线程执行任务
    private HandlerThread mCaptureThread = null;            //采集线程
    private Handler mCaptureHandler = null;                 //采集线程handler
    private int mWindowWidth = -1;                          //窗口宽度
    private int mWindowHeight = -1;                         //窗口高度
    private int mScreenDensity = -1;                        //屏幕密度
    /**
     * The largest value allowed for the longer captured side; bigger screens are scaled down
     * proportionally in startScreenCapture.
     */
    private static final int MAX_SHARE = 1920;              //共享最大宽或高
    private VirtualDisplay mVirtualDisplay = null;          //虚拟显示器
    private WindowManager mWindowManager = null;
    private ImageReader mImageReader = null;
    private MediaProjectionManager mMediaProjectionManager = null;
    private MediaProjection mMediaProjection = null;
    /**
     * The result code and data from the consent screen; together they let getMediaProjection run
     * without asking the user again.
     */
    private int mResultCode = 0;
    private Intent mResultData = null;
    /**
     * The number of active starts. Starting while a projection exists only raises it, and stopping
     * releases resources once it reaches zero.
     */
    private int mCaptureCount = 0;                         //开启采集的次数

    /**
     * 获取实例
     */
    public static ScreenCapture getInstance() {
        // Locks on the same TAG monitor as every other method, so creation cannot race with them.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new ScreenCapture();
            }
            return mInstance;
        }
    }//  end getInstance()

    /**
     * 构造函数
     */
    private ScreenCapture() {
    }

    /**
     * 初始化
     *
     * @brief 成员初始化接口
     * @note 1.调用任何接口前调用
     * 2.重复调用没有副作用
     */
    private void initEnvironment(Context context) {

        synchronized (TAG) {
            //已初始化成功，直接返回
            if (null != mContext) {
                // Once mContext is set, repeat calls do nothing.
                return;
            }

            //参数有效性检查
            if (null == context) {
                Log.w(TAG, "initEnvironment fail, context is null");
                return;
            }

            //屏幕采集接口不能使用则退出
            if (!SUPPORT_SCREEN_CAPTURE) {
                return;
            }

            try {
                // Keeps the application context so the singleton does not hold on to a caller's
                // Activity.
                mContext = context.getApplicationContext();
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                mMediaProjectionManager = (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            } catch (Exception e) {
            }
        }
    }//  end initEnvironment

    /**
     * 屏幕采集回调函数
     */
    private void onCaptureScreen(ImageReader reader) {

        Image image = null;
        Plane[] psPlanes = null;
        Plane psPlane = null;
        ByteBuffer buffer = null;
        int w = -1;             //图像宽度
        int h = -1;             //图像高度
        int rowStride = -1;     //图像一行数据（字节数）

        try {
            // acquireLatestImage skips older queued frames and returns null when no frame is
            // ready.
            image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }

            //获取图像宽度和高度
            w = image.getWidth();
            h = image.getHeight();

            //获取第1平面图像数据
            psPlanes = image.getPlanes();
            // An RGBA_8888 frame has a single plane that holds all four channels.
            psPlane = psPlanes[0];
            buffer = psPlane.getBuffer();
            ((Buffer) buffer).position(0);
            // The row stride can exceed w*4 because of padding, so native code needs it to step
            // from one row to the next.
            rowStride = psPlane.getRowStride();

            //回调屏幕图像数据
            onCaptureScreen(buffer, w, h, rowStride);

        } catch (Exception e) {

        } finally {
            if (null != image) {
                // Closing in finally frees the reader's single buffer (maxImages 1) even after an
                // exception, so later frames can still arrive.
                image.close();
            }
        }

    }//  onCaptureScreen(ImageReader reader)

    /**
     * Native receiver for the frame pixels; the buffer belongs to the Image, which is closed as
     * soon as this returns.
     */
    private native void onCaptureScreen(ByteBuffer buffer, int w, int h, int rowStride);

    /**
     * 停止共享屏幕采集
     */
    private boolean stopScreenCapture() {
        boolean rslt = true;

        synchronized (TAG) {

            //释放采集相关的变量
            mCaptureCount--;
            // At zero or below, everything is released and the count is clamped to 0. Otherwise
            // this returns false because another start still holds the capture: two starts and one
            // stop leave 1 and return false.
            if (mCaptureCount <= 0) {
                releaseCapture();
                mCaptureCount = 0;
            } else {
                rslt = false;
            }

            Log.d(TAG, "stopScreenCapture mCaptureCount:" + mCaptureCount);
        }

        return rslt;
    }//  end stopScreenCapture()


    /**
     * 释放屏幕采集相关的变量
     */
    private void releaseCapture() {

        Log.d(TAG, "releaseCapture");

        try {
            if (null != mCaptureThread) {
                // quit() stops the looper, and join waits up to 2000 ms for the thread to end
                // before the handles are dropped.
                mCaptureThread.quit();
                mCaptureThread.join(2000);
            }
        } catch (Exception e) {

        }
        mCaptureHandler = null;
        mCaptureThread = null;

        //屏幕采集接口不能使用则退出
        if (!SUPPORT_SCREEN_CAPTURE) {
            // Below API 21 no projection objects can exist, so only the thread is cleaned up.
            return;
        }

        try {
            if (null != mVirtualDisplay) {
                // The virtual display is released before the projection is stopped and the reader
                // closed, so nothing is still rendering into the reader's surface when it closes.
                mVirtualDisplay.release();
            }
        } catch (Exception e) {

        }

        try {
            if (null != mMediaProjection) {
                mMediaProjection.stop();
            }
        } catch (Exception e) {

        }

        mVirtualDisplay = null;
        mMediaProjection = null;

        try {
            if (null != mImageReader) {
                mImageReader.close();
            }
        } catch (Exception e) {

        }
        mImageReader = null;

    }// end releaseCapture

    /**
     * 请求获取屏幕共享权限
     */
    private void requestScreenSharePermission() {
        // Runs on the main thread; the outcome goes to requestScreenSharePermissionRslt rather
        // than a return value.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (TAG) {

                 //屏幕采集接口不能使用则退出
                    if (!SUPPORT_SCREEN_CAPTURE) {
                        requestScreenSharePermissionRslt(false);
                        return;
                    }

                    //权限已获取
                    if (mResultCode == Activity.RESULT_OK && mResultData != null) {
                        // A stored RESULT_OK with data means consent was already given, so no
                        // prompt is shown.
                        requestScreenSharePermissionRslt(true);
                        return;
                    }

                    try {
                        // The consent intent is passed through a static field. NEW_TASK is
                        // required because mContext is an application context. If initEnvironment
                        // has not set the manager or context, the catch below reports false.
                        PermissionActivity.mScreenCaptureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        Intent intent = new Intent(mContext, PermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    } catch (Exception ex) {
                        requestScreenSharePermissionRslt(false);
                    }


                }

            }
        });

    }//  end requestScreenSharePermission()

    /**
     * Native callback that receives whether screen-sharing permission is available.
     */
    private native void requestScreenSharePermissionRslt(boolean rslt);

    /**
     * 开启屏幕共享采集(前置被调用函数:requestScreenSharePermission)
     */
    private boolean startScreenCapture() {
        boolean rslt = true;

        synchronized (TAG) {

            //判断屏幕采集是否可用
            if (!SUPPORT_SCREEN_CAPTURE) {
                rslt = false;
                releaseCapture();
                Log.d(TAG, "startScreenCapture rslt:" + rslt + " mCaptureCount:" + mCaptureCount);
                return rslt;
            }

            //判断采集实例是否开启
            if (null == mMediaProjection) {
                // No projection means no live capture, so the count restarts from zero before
                // building.
                mCaptureCount = 0;
            } else {
                // Already capturing, so this just counts another user and succeeds.
                mCaptureCount++;
                Log.d(TAG, "startScreenCapture rslt:" + rslt + " mCaptureCount:" + mCaptureCount);
                return rslt;
            }

            try {

                //获取屏幕信息
                mWindowWidth = mWindowManager.getDefaultDisplay().getWidth();
                mWindowHeight = mWindowManager.getDefaultDisplay().getHeight();
                DisplayMetrics metrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(metrics);
                mScreenDensity = metrics.densityDpi;

                //创建mediaprojection
                mMediaProjection = mMediaProjectionManager.getMediaProjection(mResultCode, mResultData);

                //根据屏幕宽度重置宽度和高度
                int w = mWindowWidth;
                int h = mWindowHeight;
                // Scales by the longer side down to MAX_SHARE. For 1440x2560, f = 1920/2560 =
                // 0.75, which gives 1080x1920 after +0.5 rounding.
                if (mWindowWidth > MAX_SHARE || mWindowHeight > MAX_SHARE) {
                    float f = (float) MAX_SHARE / mWindowWidth;
                    if (mWindowWidth < mWindowHeight) {
                        f = (float) MAX_SHARE / mWindowHeight;
                    }
                    w = (int) (mWindowWidth * f + 0.5);
                    h = (int) (mWindowHeight * f + 0.5);
                }

                //开启图像可用采集线程
                mCaptureThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_DISPLAY);
                mCaptureThread.start();
                mCaptureHandler = new Handler(mCaptureThread.getLooper());

                //调整为32的整数倍
                w = (w + 16) & 0xffffffe0;

                // Only one image is buffered, and each must be closed before the next can be
                // acquired.
                mImageReader = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 1);
                mImageReader.setOnImageAvailableListener(
                        new ImageReader.OnImageAvailableListener() {
                            @Override
                            public void onImageAvailable(ImageReader reader) {
                                // Frame handling takes the same lock as start and release, so a
                                // frame is never processed while resources are being torn down.
                                synchronized (TAG) {
                                    onCaptureScreen(reader);
                                }
                            }
                        },
                        mCaptureHandler);

                // AUTO_MIRROR makes the virtual display show the default display's content,
                // rendered into the reader's surface.
                mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG, w, h,
                        mScreenDensity,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mImageReader.getSurface(), null, null);

            } catch (Exception ex) {
                rslt = false;
                Log.d(TAG, "startScreenCapture fail:" + ex.toString());
                ex.printStackTrace();
            }

            if (!rslt) {
                // Any failure frees whatever was partly created and leaves the count at the 0 set
                // above.
                releaseCapture();
            } else {
                // The first successful start sets the count to 1.
                mCaptureCount++;
            }

            Log.d(TAG, "startScreenCapture rslt:" + rslt + " mCaptureCount:" + mCaptureCount);
        }
        return rslt;
    }//  end startScreenCapture()

    void onActivityResult(int requestCode, int resultCode, Intent data) {

        synchronized (TAG) {
            // Results for other request codes are ignored and nothing is reported.
            if (requestCode != REQUEST_MEDIA_PROJECTION) {
                return;
            }

            Log.d(TAG, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);

            // A denial reports false and leaves any previously stored result unchanged.
            if (resultCode != Activity.RESULT_OK) {
                requestScreenSharePermissionRslt(false);
                return;
            }

            mResultCode = resultCode;
            mResultData = data;
            requestScreenSharePermissionRslt(true);
        }

    }//  end onActivityResult(int requestCode, int resultCode, Intent data)
}
