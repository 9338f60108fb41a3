/*
 * Stores error records as one JSON array in SettingUtility. addOne reads the array, sorts it
 * oldest first, trims it, appends the new record, writes it back and starts the upload thread. The
 * uploader reads the array with listBO and later passes the records the server accepted to remove.
 * reWrite replaces the whole stored array.
 */
package com.chinamobile.app.lib.log;

import com.chinamobile.app.lib.common.data.ErrorVO;
import com.alibaba.fastjson.JSON;
import com.chinamobile.app.lib.common.util.SettingUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 错误码管理: 追加, 重写及读取保存在 SettingUtility 中的错误记录
 */
public class ErrorBO {
    /**
     * Used only as a lock: each read-modify-write of the stored JSON synchronizes on this
     * instance, so addOne and remove cannot overwrite each other's changes.
     */
    private static ErrorBO eb = new ErrorBO();
    
    public static void addOne(ErrorVO err) {
        synchronized (eb) {
            List<ErrorVO> list = null;
            try {
                String jsonerr = SettingUtility.getErrors();
                list = JSON.parseArray(jsonerr, ErrorVO.class);
            }
            catch (Exception e) {
                e.printStackTrace();
                list = new ArrayList<ErrorVO>();
            }
            if (list != null && list.size() > 0) {
                // Sorting by createAt ascending puts the oldest record at index 0, which the trim
                // below drops.
                Collections.sort(list, new Comparator<ErrorVO>() {
                    @Override
                    public int compare(ErrorVO lhs, ErrorVO rhs) {
                        return Long.compare(lhs.createAt.getTime(), rhs.createAt.getTime());
                    }
                });
                // Only one record is trimmed per call: a stored list of 21 is sorted, cut to 20,
                // and then gets the new record, so the list stays at 21.
                if (list.size() > 20) {
                    list.remove(0);
                }
            } else {
                list = new ArrayList<ErrorVO>();
            }
            list.add(err);
            String json = JSON.toJSONString(list, true);
            SettingUtility.setErrors(json);
            // This runs while the lock is still held; trigger starts a thread only if none is
            // alive.
            LogProcessor.getInstance().trigger();
        }
    }

    public static void reWrite(ArrayList<ErrorVO> errs) {
        synchronized (eb) {
            List<ErrorVO> list = new ArrayList<ErrorVO>();
            list.addAll(errs);
            String json = JSON.toJSONString(list, true);
            SettingUtility.setErrors(json);
        }
    }

    /**
     * Drops the uploaded records from the stored list under the lock, so records added while they
     * were being uploaded stay.
     */
    public static void remove(List<ErrorVO> uploaded) {
        synchronized (eb) {
            ArrayList<ErrorVO> list = listBO();
            HashSet<String> sent = new HashSet<String>();
            for (ErrorVO err : uploaded) {
                // Records are matched by their serialized JSON, so a stored record identical in
                // every field to an uploaded one is removed too.
                sent.add(JSON.toJSONString(err));
            }
            for (Iterator<ErrorVO> it = list.iterator(); it.hasNext();) {
                if (sent.contains(JSON.toJSONString(it.next()))) {
                    it.remove();
                }
            }
            reWrite(list);
        }
    }

    public static ArrayList<ErrorVO> listBO() {
        synchronized (eb) {
            ArrayList<ErrorVO> list = null;
            try {
                String jsonerr = SettingUtility.getErrors();
                // If parsing fails, the exception is printed and null is returned instead of a
                // list.
                list = (ArrayList<ErrorVO>)JSON.parseArray(jsonerr, ErrorVO.class);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }
}
