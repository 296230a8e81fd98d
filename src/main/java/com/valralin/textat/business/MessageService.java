/*
 * Builds message upload requests and probes the device's SMS and MMS content to find which columns
 * it supports, returning the column names for later queries. Upload maps the export type to a
 * request path and hands it to MessageDao. The probe methods open cursors through the get*Info
 * helpers and choose a column name based on which query returns a cursor. They close each cursor
 * they open in a finally block through cursorClose.
 */
package com.valralin.textat.business;

import android.content.Context;
import android.database.Cursor;

import com.valralin.textat.TextAtException;
import com.valralin.textat.dao.MessageDao;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.model.Message;

import java.util.List;

public class MessageService {

    private MessageDao messageDao = null;

    public MessageService(MessageDao messageDao) {
        this.messageDao = messageDao;
    }

    public List<Message> get(String yourId, int index) throws Exception {
        return messageDao.get(yourId, index);
    }

    /**
     * Example: SMS with from "a" and to "b" gives "androidsms?from=a&to=b". If either value is
     * null or empty, no query string is added. Types other than SMS, LINE and KAKAOTALK throw
     * TextAtException(400).
     */
    public String uploadMessage(String yourId, String fileName, FileInfo.Type uploadType, String from, String to) throws Exception {

        String requestAddress = null;
        switch (uploadType) {
            case SMS:
                requestAddress = "androidsms";
                break;
            case LINE:
                requestAddress = "linefile";
                break;
            case KAKAOTALK:
                requestAddress = "kakaotalkfile";
                break;
            default:
                throw new TextAtException(400);

        }
        if(from != null && !from.equals("") && to != null && !to.equals(""))
            requestAddress += "?from=" + from + "&to=" + to;

        return messageDao.uploadMessage(yourId, fileName, requestAddress);
    }

    /**
     * Returns the MMS column that holds the address: "address" if that grouped query works, or
     * "_id" if only the fallback does. Both SMS and MMS queries must return cursors, at least one
     * must have rows, and the SMS field query must succeed; otherwise it throws.
     */
    public String getSupportField(Context mContext) throws TextAtException {

        String address = "address";
        Cursor smsInfo = null;
        Cursor mmsInfo = null;
        Cursor smsFieldInfo = null;
        try {
            try {
                smsInfo = getSMSInfo(mContext);
            } catch (Exception e) {
                throw new TextAtException("NOT_SUPPORT_DEVICE");
            }
            try {
                mmsInfo = getMMSInfo(mContext, "address");
                if(mmsInfo == null)
                    address = null;
            } catch (Exception e) {
                address = null;
            }
            if(mmsInfo == null) {
                // Some devices expose the MMS id instead of the address column
                try {
                    mmsInfo = getMMSInfo(mContext, "_id");
                    if(mmsInfo != null)
                        address = "_id";
                } catch (Exception e) {
                    // no usable MMS column; handled by the null check below
                }
            }
            if(smsInfo != null && mmsInfo != null) {
                if(smsInfo.getCount() > 0 || mmsInfo.getCount() > 0) {
                    smsFieldInfo = getSMSFieldInfo(mContext);
                    if(smsFieldInfo != null) {
                        return address;
                    } else {
                        throw new TextAtException("NOT_SUPPORT_FIELD");
                    }
                } else {
                    throw new TextAtException("NOT_SUPPORT_FIELD");
                }
            } else {
                throw new TextAtException("NOT_SUPPORT_FIELD");
            }
        } catch (Exception e) {
            // This catch also receives the TextAtExceptions thrown above, so callers always get a
            // TextAtException with status 400 that carries the inner message.
            throw new TextAtException(400, e.getMessage());
        } finally {
            cursorClose(smsInfo);
            cursorClose(mmsInfo);
            cursorClose(smsFieldInfo);
        }
    }

    /**
     * Returns "type" when the MMS table can be queried with that column, or else "msg_box" when
     * that query works. A failure of the first query is absorbed so that the fallback still runs.
     */
    public String getSupportType(Context mContext) throws TextAtException {

        String type = "type";
        Cursor mmsTypeInfo = null;
        try {
            mmsTypeInfo = messageDao.getMMS(mContext, new String[]{ "thread_id", "type" }, null, null);
            if(mmsTypeInfo == null)
                type = null;
        } catch (Exception e) {
            type = null;
        }
        try {
            if(mmsTypeInfo == null) {
                // Fall back to the msg_box column when "type" is not available
                try {
                    mmsTypeInfo = messageDao.getMMS(mContext, new String[]{ "thread_id", "msg_box" }, null, null);
                    if(mmsTypeInfo != null)
                        type = "msg_box";
                } catch (Exception e) {
                    // no usable MMS column; handled by the null check below
                }
            }
            if(mmsTypeInfo != null) {
                return type;
            } else {
                throw new TextAtException(400, "NOT_SUPPORT_DEVICE");
            }
        } finally {
            cursorClose(mmsTypeInfo);
        }
    }

    /**
     * True when the part query returns a cursor and false when it returns null; an exception
     * becomes TextAtException(400).
     */
    public boolean isMMSPartInfo(Context mContext) throws TextAtException {

        boolean isMMSPart = false;
        Cursor mmsPartInfo = null;
        try {
            mmsPartInfo = getMMSPartInfo(mContext, null);
            if(mmsPartInfo != null)
                isMMSPart = true;
            else
                isMMSPart = false;
        } catch (Exception e) {
            throw new TextAtException(400, "NOT_SUPPORT_DEVICE");
        } finally {
            cursorClose(mmsPartInfo);
        }
        return isMMSPart;
    }

    public Cursor getSMSFieldInfo(Context mContext) {

        String[] proj = {"thread_id", "type", "date", "body", "address"};
        return messageDao.getSMS(mContext, proj, null, null);
    }

    public Cursor getSMSInfo(Context mContext) {

        String[] proj = {"thread_id", "address", "MAX(date)" };
        // Appended to the selection to group rows per conversation
        String extra = "1) GROUP BY (" + "thread_id" + "), (" + "address" ;
        // extra goes where a selection goes. It starts with "1)" and leaves the last group term
        // open, so when wrapped in parentheses it reads (1) GROUP BY (thread_id), (address). That
        // gives one row per conversation and address, with its MAX(date).
        return messageDao.getSMS(mContext, proj,  extra, null);
    }

    public Cursor getMMSInfo(Context mContext, String address) {

        // address is the column being probed ("address" or "_id"). It is both projected and used
        // as a grouping term.
        String[] proj = {"thread_id", address, "MAX(date)" };
        String extra = "1) GROUP BY (" + "thread_id" + "), (" + address ;
        return messageDao.getMMS(mContext, proj,  extra, null);
    }

    public Cursor getMMSPartInfo(Context mContext, String selection) {

        String[] proj = {"_id", "ct", "_data", "text"};
        return messageDao.getMMSPart(mContext, proj,  selection, null);
    }

    public  Cursor getSMS (Context mContext, String selection, String sortOrder) {

        String[] proj = { "thread_id", "type" , "date", "body"};
        return messageDao.getSMS(mContext, proj, selection, sortOrder);
    }

    public Cursor getMMS (Context mContext, String type, String selection, String sortOrder) {

        String[] proj = {"thread_id", "_id", type, "date"};
        return messageDao.getMMS(mContext, proj, selection, sortOrder);
    }

    public Cursor getMMSPartById (Context mContext, String id) {

        // Example: id "42" gives the selection msg_id=42.
        String selection = "msg_id" + "=" + id;
        return messageDao.getMMSPartById(mContext, id, new String[] {"msg_id", "address"}, selection);
    }

    /**
     * Null-safe and skips cursors that are already closed, so the finally blocks can pass any
     * cursor, whether it was opened or not.
     */
    public void cursorClose(Cursor cursor) {
        if(cursor != null && !cursor.isClosed())
            cursor.close();
    }
}
