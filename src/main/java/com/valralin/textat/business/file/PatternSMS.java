/*
 * Gathers the device's SMS and MMS conversations through MessageService and turns one chosen
 * conversation into a plain-text file. getMessage resets fileMap, fills it with searchSMS and then
 * searchMMS keyed by thread_id, keeps the entry with the newest date per thread, and returns the
 * entries sorted. getMessageInfo looks up each sender in the Contacts provider to attach a contact
 * id and display name. smsFileConvert merges a thread's SMS and MMS cursors in ascending date
 * order and writes each message as a line of direction marker, 12-hour time and newline-free text.
 * The constructor runs initSMS, which sets the MMS field names that searchMMS and getMMSRaw depend
 * on.
 */
package com.valralin.textat.business.file;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.valralin.textat.R;
import com.valralin.textat.TextAt;
import com.valralin.textat.TextAtException;
import com.valralin.textat.business.MessageService;
import com.valralin.textat.controller.core.TextAtConst;
import com.valralin.textat.model.FileInfo;
import com.valralin.textat.util.DateUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS 파일 패턴을 통한 데이터 정재 및 형식 클래스
 */
public class PatternSMS {

    /**
     * Keyed by thread_id and rebuilt by every getMessage call; it is null until then, so
     * doSortList cannot run first.
     */
    private HashMap<String, FileInfo> fileMap;
    /**
     * Name of the MMS column that carries the sender, as reported by messageService; searchMMS
     * acts only on the values "_id" and "address" and skips rows for anything else.
     */
    private String address;
    /**
     * Column name read as the message direction for MMS rows; it is passed to getMMS and read
     * again in getMMSRaw.
     */
    private String type;
    private final MessageService messageService;
    private final Context context;
    private final int isSupport;

    public int isSupportSMS() {
        return isSupport;
    }

    public PatternSMS(Context context) {
        // The context must be an Activity whose Application is TextAt, or these casts throw
        // ClassCastException.
        this.messageService = ((TextAt)((Activity)context).getApplication()).getMessageService();
        this.context = context;
        this.isSupport = initSMS();
    }

    /**
     * Starts from SMS_NOT_SUPPORT_FIELD and reaches SMS_OK only when both field lookups succeed
     * and isMMSPartInfo is true. A TextAtException whose message is "NOT_SUPPORT_DEVICE" gives
     * SMS_NOT_SUPPORT_DEVICE, and any other TextAtException leaves the default.
     */
    public int initSMS() {
        int support = TextAtConst.SMS_NOT_SUPPORT_FIELD;

        try {
            this.address = this.messageService.getSupportField(this.context);
            this.type = this.messageService.getSupportType(this.context);

            if(!this.messageService.isMMSPartInfo(this.context)) {
                support = TextAtConst.SMS_NOT_SUPPORT_FIELD;
            } else {
                // MMS 데이타 지원 단말
                support = TextAtConst.SMS_OK;
            }
        } catch(TextAtException e) {
            if(e.getMessage().equals("NOT_SUPPORT_DEVICE")) {
                support = TextAtConst.SMS_NOT_SUPPORT_DEVICE;
            }
        }

        return support;
    }

    /**
     * Message 수집 진행
     */
    public ArrayList<FileInfo> getMessage() {
        // A fresh map keeps threads from an earlier scan out of this result.
        fileMap = new HashMap<String, FileInfo>();

        // SMS runs first so MMS rows replace an SMS entry only when strictly newer; an exception
        // escaping searchSMS also skips searchMMS, and the partial map is still returned.
        try {

            // SMS 메시지 정보 수집
            this.searchSMS();

            // MMS 메시지 정보 수집
            this.searchMMS();

        } catch(Exception e) {
        }

        return doSortList();
    }

    public ArrayList<FileInfo> doSortList() {

        ArrayList<FileInfo> arrayList = new ArrayList<>(fileMap.values());

        try {
            // Sorting relies on FileInfo's own Comparable order; if it throws, the unsorted list
            // is returned.
            Collections.sort(arrayList);
        } catch(Exception ignored) {}

        return arrayList;
    }

    public void searchSMS() throws Exception {

        // Each row is expected to be one thread with an aggregated "MAX(date)" column.
        Cursor c= this.messageService.getSMSInfo(this.context);

        try {

            // checkeCursor has already closed an empty cursor; the finally block still hands it to
            // cursorClose.
            if(!checkeCursor(c)) {
                return;
            }

            if(c.moveToFirst()) {

                do {

                    try {

                        // A row lacking any of these columns is skipped; continue in a do-while
                        // still reaches moveToNext.
                        if(isNullColumnIndex(c, "thread_id", "address", "MAX(date)")) {
                            continue;
                        }

                        String thread_id = c.getString(c.getColumnIndex("thread_id"));
                        String address = c.getString(c.getColumnIndex("address"));
                        // Padding to 13 digits makes second-based and millisecond-based dates
                        // comparable as longs.
                        String SMS_date_unix = convertDateTo13From9(c.getString(c.getColumnIndex("MAX(date)")));

                        if(!fileMap.containsKey(thread_id)) {
                            fileMap.put(thread_id, getMessageInfo(thread_id, address, SMS_date_unix));
                        } else {
                            // Only a strictly later date replaces the entry, so on a tie the
                            // earlier-read row is kept.
                            if(Long.valueOf(fileMap.get(thread_id).getUnixDate()) < Long.valueOf(SMS_date_unix)) {
                                fileMap.put(thread_id, getMessageInfo(thread_id, address, SMS_date_unix));
                            }
                        }


                    } catch(Exception e) {

                    }

                } while(c.moveToNext());
            }

        } finally {
            this.messageService.cursorClose(c);
        }
    }

    private void searchMMS() throws Exception {

        Cursor cursor = this.messageService.getMMSInfo(this.context, this.address);

        try {

            if(!checkeCursor(cursor)) {
                return;
            }

            if(cursor.moveToFirst()) {
                do {
                    try {
                        if(isNullColumnIndex(cursor, "thread_id", "MAX(date)")) {
                            continue;
                        }

                        String thread_id = cursor.getString(cursor.getColumnIndex("thread_id"));
                        String date_unix = convertDateTo13From9(cursor.getString(cursor.getColumnIndex("MAX(date)")));
                        String address = "";


                        // ID값을 통해서 PART에서 address를 선별한다.
                        if(this.address.equals("_id")) {

                            if(!isNullColumnIndex(cursor, "_id")) {
                                address = this.getAddress(thread_id, cursor.getString(cursor.getColumnIndex("_id")));
                            } else {
                                continue;
                            }

                        } else if(this.address.equals("address")) {

                            if(!isNullColumnIndex(cursor, "address")) {
                                address = cursor.getString(cursor.getColumnIndex("address"));
                            } else {
                                continue;
                            }

                        } else {
                            continue;
                        }

                        // 쓰레드 정보를 기준으로 최신 정보 획득하여 문자열로 변환하여 데이타를 저장함
                        if(!fileMap.containsKey(thread_id)) {
                            fileMap.put(thread_id, getMessageInfo(thread_id, address, date_unix));
                        } else {
                            // Same newest-wins rule as searchSMS, comparing against entries SMS
                            // may already have placed.
                            if(Long.valueOf(fileMap.get(thread_id).getUnixDate()) < Long.valueOf(date_unix)) {
                                fileMap.put(thread_id, getMessageInfo(thread_id, address, date_unix));
                            }
                        }

                    } catch (Exception e) {
                    }
                } while(cursor.moveToNext());
            }

        } finally {
            this.messageService.cursorClose(cursor);
        }
    }

    // PART 정보에서 숫자로 이루어진 address(전화번호)를 찾아 반환함
    // address가 숫자가 아닌 String으로 이루어져 있을때는 무시함
    private String getAddress(String thread_id, String _id) throws Exception {

        // _id를 통해서 address에 접근한다.
        Cursor cursor = this.messageService.getMMSPartById(this.context, _id);

        // Starts as NOT_REGISTER and is only ever given non-null values, so it is never null
        // below.
        String resultAddress = "NOT_REGISTER";

        try {

            if(!checkeCursor(cursor)) {
                return "NOT_REGISTER";
            }

            // 여러개가 나와도 상관없음 final값을 불러와야함
            if(cursor.moveToFirst()) {
                // Every numeric address overwrites the result, so the last numeric row wins.
                do {

                    try {
                        if(isNullColumnIndex(cursor, "address")) {
                            continue;
                        }

                        String address = cursor.getString(cursor.getColumnIndex("address"));

                        if(address != null && address.length() != 0) {
                            try {
                                // 숫자인지 아닌지 판단
                                Long.parseLong(address.replace("-",""));
                                resultAddress = address;
                            } catch (NumberFormatException e) {
                                // resultAddress is never null here, so a non-numeric address is
                                // always skipped.
                                if(resultAddress != null) {
                                    continue;
                                }
                                resultAddress = address;
                            }
                        }
                    } catch(Exception e) {

                    }

                } while(cursor.moveToNext());
            }
        } finally {
            this.messageService.cursorClose(cursor);
        }

        if(resultAddress != null) {
            return resultAddress;
        } else {
            return "NOT_REGISTER";
        }

    }

    private FileInfo getMessageInfo(String thread_id, String address, String date) {

        // Every thread gets the same export path, so each conversion overwrites the one file under
        // filesDir/textat.
        String path = new File(this.context.getFilesDir(), "textat/textat_sms.txt").getAbsolutePath();

        String contact_id = null;
        String name = "NOT_REGISTER";

        // Hyphens are stripped for the contact match only; the FileInfo keeps the original
        // address.
        String number = address.replaceAll("-","");

        if(address == null || address.length() == 0) {

            contact_id = null;
            name = "NOT_REGISTER";

            return new FileInfo(R.drawable.upload_sms_img, path, date, thread_id, address, contact_id, name);

        } else {

            try {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] projection = {
                        ContactsContract.CommonDataKinds.Phone.NUMBER, // 전화번호
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 연락처 아이디
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                };

                String[] args = new String[]{number};

                // Only contacts whose stored NUMBER equals the hyphen-free string exactly are
                // returned; others fall back to NOT_REGISTER.
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";

                ContentResolver contentResolver = this.context.getContentResolver();

                Cursor cursor = contentResolver.query(uri, projection, selection, args, null);

                if(!checkeCursor(cursor)) {
                    contact_id = null;
                    name = "NOT_REGISTER";
                    return new FileInfo(R.drawable.upload_sms_img, path, date, thread_id, address, contact_id, name);
                }

                if(cursor.moveToFirst()) {
                    do {
                        try {
                            if(isNullColumnIndex(cursor, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                                continue;
                            }

                            String data1 = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            data1 = data1.replaceAll("-", "");

                            if(number.equals(data1)) {
                                contact_id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                                name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                // The cursor is closed by hand because this method has no finally
                                // block.
                                cursor.close();
                                return new FileInfo(R.drawable.upload_sms_img, path, date, thread_id, address, contact_id, name);
                            } else {
                                continue;
                            }

                        } catch (Exception e) {

                        }
                    } while(cursor.moveToNext());
                }

                // 이름을 찾을 수 없을 경우 초기값으로 진행
                this.messageService.cursorClose(cursor);

            } catch(Exception e) {

            }

            // Reached when no contact row matched or the query threw; name is still NOT_REGISTER
            // on this path.
            return new FileInfo(R.drawable.upload_sms_img, path, date, thread_id, address, null, name);

        }
    }

    public boolean smsFileConvert(FileInfo fileInfo) throws TextAtException {

        // 해당 정보를 가지고 파일을 제작
        FileOutputStream os = null;
        Cursor sms = null;
        Cursor mms = null;
        try {
            //파일 생성 하고 열기
            File dir = new File(this.context.getFilesDir(), "textat");
            // mkdir creates only the last level; it relies on getFilesDir already existing.
            if (! dir.isDirectory()) {
                dir.mkdir();
            }

            File file = new File(fileInfo.getPath());
            // The parent path is set to the file path itself.
            fileInfo.setParentPath(fileInfo.getPath());

            // Opening the stream truncates any earlier export at this path.
            os = new FileOutputStream(file);

            // Both cursors are ordered by ascending date so the loop below can merge them.
            sms = this.messageService.getSMS(context, "thread_id=" + fileInfo.getSmsId(), "date asc");
            mms = this.messageService.getMMS(context, type, "thread_id=" + fileInfo.getSmsId(), "date asc");

            // Thirteen nines exceed any 13-digit millisecond date, so an exhausted cursor never
            // wins the comparison.
            String smsDate = "9999999999999";
            String mmsDate = "9999999999999";

            // On an empty cursor moveToFirst leaves isAfterLast true, so that source counts as
            // finished from the start.
            sms.moveToFirst();
            mms.moveToFirst();

            while(true) {
                Cursor current = null;
                try {
                    // current is set before parsing so that a bad date makes the catch block
                    // advance that cursor. If the SMS date fails, SMS moves; if only the MMS date
                    // fails, MMS moves.
                    if(!sms.isAfterLast()) {
                        current = sms;
                        smsDate = convertDateTo13From9(sms.getString(sms.getColumnIndex("date")));
                        Long.parseLong(smsDate);
                    } else {
                        smsDate = "9999999999999";
                    }

                    if(!mms.isAfterLast()) {
                        current = mms;
                        mmsDate = convertDateTo13From9(mms.getString(mms.getColumnIndex("date")));
                        Long.parseLong(mmsDate);
                    } else {
                        mmsDate = "9999999999999";
                    }

                    if(!sms.isAfterLast() || !mms.isAfterLast()) {
                        String message = null;

                        // Ties go to SMS; for example an SMS at 1600000000000 is written before an
                        // MMS at 1600000000500.
                        if(Long.parseLong(smsDate) <= Long.parseLong(mmsDate)) {
                            current = sms;
                            message = getSMSRaw(sms);
                            sms.moveToNext();
                        } else if(Long.parseLong(smsDate) > Long.parseLong(mmsDate)) {
                            current = mms;
                            message = getMMSRaw(mms);
                            mms.moveToNext();
                        }
                        // Cleared after the cursor has advanced, so an exception in the write
                        // below does not skip a second row.
                        current = null;

                        // A null or empty result, such as a row lacking required columns, writes
                        // nothing.
                        if(message!=null && message.length() > 0) {
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            os.write(message.getBytes());
                        }

                    } else {
                        break;
                    }

                } catch(Exception e) {
                    // The row that could not be read is skipped.
                    if(current != null) {
                        current.moveToNext();
                    }
                }
            }

            os.close();

            return true;

        } catch(Exception e) {
            // Any failure is reported as code 400 "NOT_SUPPORT", and a partly written file stays
            // on disk.
            throw new TextAtException(400, "NOT_SUPPORT");
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch(IOException ignored) {}
            }
            if(mms != null) {
                this.messageService.cursorClose(mms);
            }
            if(sms != null) {
                this.messageService.cursorClose(sms);
            }
        }

    }

    /**
     * Produces "<R|S> <12-hour time> <body>\n"; for example type 1 with body "hi\nthere" becomes
     * "R <time> hi there\n". A non-numeric type throws, and smsFileConvert then skips the row.
     */
    public String getSMSRaw(Cursor cursor) {

        if(isNullColumnIndex(cursor, "type", "date", "body")) {
            return null;
        }

        String type = cursor.getString(cursor.getColumnIndex("type"));
        String date = convertDateTo13From9(cursor.getString(cursor.getColumnIndex("date")));
        String body = cursor.getString(cursor.getColumnIndex("body"));

        String formatTime = DateUtil.getTime12(date);

        // "\r\n" is tried first, so a CRLF pair becomes a single space rather than two.
        Pattern rex = Pattern.compile("(\r\n|\r|\n|\n\r)");
        Matcher m = rex.matcher(body);
        String replaceMessage;

        if(m.find()) {
            replaceMessage = m.replaceAll(" ");
        } else {
            replaceMessage = body;
        }

        String raw = convertType(Integer.parseInt(type)) + " " +formatTime + " " + replaceMessage + "\n";

        return raw;
    }

    public String getMMSRaw(Cursor cursor) {

        // The direction column is the one named by this.type, not a fixed name.
        if(isNullColumnIndex(cursor, "_id", this.type, "date")) {
            return null;
        }

        String _id = cursor.getString(cursor.getColumnIndex("_id"));
        String type = cursor.getString(cursor.getColumnIndex(this.type));
        String date = convertDateTo13From9(cursor.getString(cursor.getColumnIndex("date")));
        String body = "";

        // Parts belong to the message whose _id equals their mid value.
        String selectionPart = "mid=" + _id;

        // 메시지 텍스트 형식 데이타가 하나여야하지만 하나가 아닌 경우에 대해서도 처리를 위한 구조임 !!!
        Cursor cursorPart = this.messageService.getMMSPartInfo(context, selectionPart);

        // A null or empty part list returns null, so nothing is written for this message.
        if(!checkeCursor(cursorPart)) {
            return null;
        }

        if(cursorPart.moveToFirst()) {

            do {
                try {

                    // 파라미터가 누락되면 바로 종료
                    if(isNullColumnIndex(cursorPart, "_id", "ct")) {
                        // The part cursor is closed before each early return because there is no
                        // finally block here.
                        this.messageService.cursorClose(cursorPart);
                        return null;
                    }

                    String partID = cursorPart.getString(cursorPart.getColumnIndex("_id"));
                    String mtype = cursorPart.getString(cursorPart.getColumnIndex("ct"));
                    String data = null;

                    if ("text/plain".equals(mtype)) { // 문자 데이터 형식
                        // PART테이블에서 _data컬럼 확인용 -> getString -> 해당 메시지는 자늑적으로 null로 반환되는 경우임
                        if(cursorPart.getString(cursorPart.getColumnIndex("_data")) != null) {
                            data = getMMSText(partID);
                        } else {
                            if(isNullColumnIndex(cursorPart, "text")) {
                                this.messageService.cursorClose(cursorPart);
                                return null;
                            } else {
                                data = cursorPart.getString(cursorPart.getColumnIndex("text"));
                            }
                        }

                        Pattern rex = Pattern.compile("(\r\n|\r|\n|\n\r)");
                        Matcher m = rex.matcher(data);

                        if(m.find()) {
                            data = m.replaceAll(" ");
                        }

                    } else if ("image/jpeg".equals(mtype) || "image/bmp".equals(mtype) || "image/gif".equals(mtype) || "image/jpg".equals(mtype) || "image/png".equals(mtype)) {
                        // The listed image types become a placeholder; any other content type is
                        // left out.
                        data = "<사진>";
                    } else {
                        // 저장하지 않음
                        data = null;
                    }

                    if(data != null && data.length() > 0 ) {
                        // Every qualifying part becomes its own line with the message's marker and
                        // time. The result is "" when no part qualifies.
                        body = body + convertType(Integer.parseInt(type)) + " " + DateUtil.getTime12(date) + " " + data + "\n";
                    }

                } catch(Exception e) {

                }

            } while(cursorPart.moveToNext());
        }

        this.messageService.cursorClose(cursorPart);

        return body;
    }

    /**
     * Reads the part through the content resolver as UTF-8. readLine drops line terminators, so
     * "a\nb" comes back as "ab". On an IOException it returns whatever was read before the
     * failure.
     */
    private String getMMSText(String id) {
        Uri partURI = Uri.parse("content://mms/part/" + id);
        InputStream is = null; // 대표적인 스트림을 처리하는 클래스가 InputStream과 OutputStream
        StringBuilder sb = new StringBuilder();

        try {
            is = this.context.getContentResolver().openInputStream(partURI);

            if (is != null) {

                InputStreamReader isr = new InputStreamReader(is, StandardCharsets.UTF_8);

                // 한줄씩 읽기 위한 클래스
                BufferedReader reader = new BufferedReader(isr); // 한줄씩 읽는다.
                String temp = reader.readLine();

                while (temp != null) { // 한줄 씩 잘 읽었는지 체크
                    sb.append(temp);
                    temp = reader.readLine(); // 한줄을 읽고 temp에 넣는다.
                }
            }
            // sb 부분에 문자열을 가진다.
        } catch (IOException e) {

        } finally {
            if (is != null) { // 닫지 않으면 자원소모가 심하기 때문에..
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }

        return sb.toString();
    }

    /**
     * True as soon as any named column is absent (index -1) or null in the current row; no names
     * gives false.
     */
    private boolean isNullColumnIndex(Cursor cursor, String... param) {
        for(int g=0; g<param.length;g++) {
            int columnIndex = cursor.getColumnIndex(param[g]);

            if(columnIndex == -1 || cursor.isNull(columnIndex)) {
                return true;
            }
        }

        return false;
    }

    /**
     * False for null or a cursor with no rows; in the no-rows case the cursor is closed here.
     */
    private boolean checkeCursor(Cursor cursor) {
        // 유효성 검사
        if(cursor == null) {

            return false;

        } else {

            if(cursor.getCount() <= 0) {
                cursor.close();
                return false;
            }
        }

        return true;
    }

    /**
     * Right-pads with zeros to 13 characters; "1600000000" in seconds becomes "1600000000000" in
     * milliseconds. Strings already 13 or more characters are returned unchanged.
     */
    private String convertDateTo13From9(String date) {
        if(date.length() != 13) {
            for(int a=date.length(); a<13; a++) {
                date += "0";
            }
        }

        return date;
    }

    private String convertType(int type) {
        // Type 1 gives "R"; every other value gives "S".
        return type == 1? "R" : "S";
    }

}
