/*
 * Keeps an ordered list of tips windows and plays them as a chain. play attaches dismiss listeners
 * so that closing one window marks it executed and shows the next one. Closing the last window
 * marks it executed and, if a handler was given, sends that handler a message whose what is
 * R.id.click_tips. Windows already marked executed are skipped both when listeners are attached
 * and when choosing the first window to show.
 */
package com.zenvetia.tipsmanager;

import android.os.Handler;
import android.os.Message;
import android.widget.PopupWindow;

import java.util.ArrayList;

public class TipsManager {

    /**
     * Null when the no-argument constructor is used; the last dismissal then sends no message.
     */
    private Handler mHandler;
    private ArrayList<TipsWindow> tipsWindowList;

    public TipsManager() {
        tipsWindowList = new ArrayList<>();
    }

    public TipsManager(Handler aGuidePageHandler) {
        tipsWindowList = new ArrayList<>();
        mHandler = aGuidePageHandler;
    }

    public void add(TipsWindow tipsWindow) {
        tipsWindowList.add(tipsWindow);
    }

    public void remove(TipsWindow tipsWindow) {
        tipsWindowList.remove(tipsWindow);
    }

    /**
     * Removes by position, unlike remove(TipsWindow), which removes by object.
     */
    public void remove(int key) {
        tipsWindowList.remove(key);
    }

    public void removeAll() {
        tipsWindowList.clear();
    }

    public void insert(TipsWindow tipsWindow, int index) {
        tipsWindowList.add(index, tipsWindow);
    }

    /**
     * Returns the list itself, so changes made through it change what play chains and shows.
     */
    public ArrayList<TipsWindow> getTipsWindowList() {
        return tipsWindowList;
    }
    //chain dismiss listeners so each tips window shows the next one, then show the first not yet executed
    public void play() {

        for (int i = 0; i < tipsWindowList.size(); i++) {
            final int index = i;
            if (i+1 < tipsWindowList.size()) {
                if (!tipsWindowList.get(i).getAlreadyExecuted()) {
                    tipsWindowList.get(i).setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The index is captured per iteration, but the lookup happens at
                            // dismiss time, so the window shown is whichever one sits at index + 1
                            // at that moment.
                            tipsWindowList.get(index).setAlreadyExecuted(true);
                            tipsWindowList.get(index + 1).show();
                        }
                    });
                }
            }
            else {
                if (!tipsWindowList.get(i).getAlreadyExecuted()) {
                    tipsWindowList.get(i).setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            Message msg = new Message();
                            msg.what = R.id.click_tips;
                            if (mHandler != null) {
                                mHandler.sendMessage(msg);
                            }
                            tipsWindowList.get(index).setAlreadyExecuted(true);
                        }
                    });
                }
            }
        }

        TipsWindow startTips = null;
        // Example: with three windows where the first is already executed, listeners go on the
        // second and third and the second is shown; when all windows are executed, nothing is
        // shown.
        for (int i=0; i < tipsWindowList.size(); i++ ){
            if (startTips == null && !tipsWindowList.get(i).getAlreadyExecuted())
                startTips = tipsWindowList.get(i);
        }

        if (startTips != null)
            startTips.show();

    }


}
