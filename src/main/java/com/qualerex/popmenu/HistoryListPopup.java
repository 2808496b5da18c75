/*
 * Shows a full-width drop-down below an anchor view, listing past meetings taken from
 * QualerexVideoMgr's history. Construction inflates the layout, fills the adapter once and wires
 * the click handlers. showAtLocation(View, View) then places the window under the anchor, caps the
 * list height so it fits on screen, and sets the panel width to match the anchor. Picking a row
 * forwards it to the listener set through setOnItemClickListener and closes the popup; the clear
 * label wipes the stored history and closes it.
 */
package com.qualerex.popmenu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qualerex.CREDUMeeting.R;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgrExtra;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.STRING;

import java.lang.ref.WeakReference;

public class HistoryListPopup extends PopupWindow {
    private View rootView = null;
    private RecyclerView recyclerView;
    private HistoryListAdapter historyListAdapter;
    private OnItemClickListener onItemClickListener = null;
    private int ScreenHeight = 0;
    private int topHeight = 0;
    /**
     * The context is held weakly, and every inflate, resource and system-service lookup reads it
     * through get().
     */
    private WeakReference<Context> contextWeakReference;
    private ScrollView scrollView = null;


    public HistoryListPopup(Context context) {
        super(context);
        contextWeakReference = new WeakReference<Context>(context);
        init();
    }

    public HistoryListPopup(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        contextWeakReference = new WeakReference<Context>(context);
        init();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, MeetInfo meetInfo);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    private void init() {
        setPopCfg();
        initView();
    }

    private void setPopCfg() {
        // Inflated with a null parent, so the XML root's layout params are not applied; the window
        // size comes from the calls below.
        rootView = LayoutInflater.from(contextWeakReference.get()).inflate(R.layout.item_history_pop, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setFocusable(true);
        setContentView(rootView);//设置窗口的内容

    }

    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        TextView clearHistory = (TextView) rootView.findViewById(R.id.tv_cancer);
        clearHistory.setText(QualerexVideoMgrExtra.Translate(STRING.CLEAR_HISTORY));
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(contextWeakReference.get(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        historyListAdapter = new HistoryListAdapter(contextWeakReference.get());
        recyclerView.setAdapter(historyListAdapter);
        // Screen height is read once at construction and reused by every later showAtLocation
        // call.
        ScreenHeight = getAndroidScreenHeight();
        // History is loaded only here, so this instance keeps showing the list as it was when it
        // was built.
        historyListAdapter.update(QualerexVideoMgr.getInstance().getHistoryMeetings());
        historyListAdapter.setOnItemClickListener(new HistoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, MeetInfo meetInfo) {
                // The outer listener runs before dismiss(), while the popup is still showing.
                onItemClickListener.onItemClick(position, meetInfo);
                dismiss();
            }
        });
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QualerexVideoMgr.getInstance().clearHistoryMeetings();
                dismiss();
            }
        });
    }

    /**
     * 获取Android手机屏幕高度
     */

    public int getAndroidScreenHeight() {
        WindowManager wm = (WindowManager) contextWeakReference.get()
                .getSystemService(Context.WINDOW_SERVICE);


        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public void showAtLocation(View parent, View anchorView) {
        int[] location = new int[2];
        anchorView.getLocationInWindow(location);
        // The top edge sits 2 px above the anchor's bottom, so the popup overlaps it slightly; an
        // anchor at y=300 with height 120 gives 418.
        topHeight = location[1] + anchorView.getHeight() - 2;
        showAtLocation(parent, Gravity.TOP, 0, topHeight);

        // Rows are taken as 45 dp tall. At density 3 with 14 rows, topHeight 200 and a 1920 px
        // screen: 200 + 14 × 135 = 2090 > 1920, so the scroll view gets 1920 - 200 - 270 = 1450
        // px, leaving two row heights free below it.
        if (ScreenHeight < topHeight + dpToPx(45) * historyListAdapter.getItemCount()) {
            ViewGroup.LayoutParams para = scrollView.getLayoutParams();
            para.height = ScreenHeight - topHeight - dpToPx(45)*2;
            scrollView.setLayoutParams(para);

        }
        //设置与anchorView同等宽度
        View layout_history = rootView.findViewById(R.id.layout_history_pop);
        final ViewGroup.LayoutParams paras = layout_history.getLayoutParams();
        // The width is copied from the anchor on each call, so the panel lines up with the anchor
        // even though the window itself is MATCH_PARENT.
        paras.width = anchorView.getWidth();
        layout_history.setLayoutParams(paras);
    }

    private int dpToPx(float dp) {
        // Converts using the current display density; 45 dp at density 3.0 gives 135 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, contextWeakReference.get().getResources().getDisplayMetrics());
    }

}
