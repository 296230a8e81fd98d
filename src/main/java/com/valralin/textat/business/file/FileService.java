/*
 * Finds the earliest and latest timestamps in a chat export text file. getFirstDateInFile reads
 * forward line by line and getLastDateInFile walks backward from the end, and both stop at the
 * first line that yields a date. For FileInfo.Type.LINE files a whole-line date header gives the
 * day and the line below it gives the time. Other files are tried against five line patterns in
 * turn. Matches become yyyyMMddHHmm strings passed through DateUtil.getProperDate, whose result is
 * returned.
 */
package com.valralin.textat.business.file;

import com.valralin.textat.model.FileInfo;
import com.valralin.textat.util.DateUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileService {

	/**
	 * Matches a whole line of a four-digit year, month and day separated by slashes, then a
	 * weekday in parentheses, in English or Korean, full or one syllable.
	 */
	private static final Pattern datePattern = Pattern.compile("^(\\d{4})/(\\d{1,2})/(\\d{1,2})\\((?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday|월요일|화요일|수요일|목요일|금요일|토요일|일요일|월|화|수|목|금|토|일)\\)$");
	/**
	 * Year, month and day separated by dashes, dots or Korean unit characters, optionally followed
	 * by a time with an AM/PM marker before or after it; a leading time with a comma and an S or R
	 * prefix may come first. E.g. "2010-05-28 오후 3:05" gives groups 2010, 5 and 28.
	 */
	private static final Pattern linePattern1 = Pattern.compile("^(?:(?:오전|오후)?[\\s]?(?:\\d{1,2}):(?:\\d{1,2})(?:오전|오후)?,)?(?:S|R)?[\\s]?(\\d{4})[-년\\.][\\s]?(\\d{1,2})[-월\\.][\\s]?(\\d{1,2})[일\\.]?([\\s]?(?:오전|오후|[aApP]\\.?[mM]\\.?)?[\\s]?(\\d{1,2}):(\\d{1,2}))?[\\s]?(?:오전|오후|[aApP]\\.?[mM]\\.?)?");	///date(yyyy-mm-dd hh시), date(yyyy-mm-dd am/pm hh시)
	/**
	 * Matches e.g. "3:05PM, 28 May 2010", giving groups 28, May and 2010.
	 */
	private static final Pattern linePattern2 = Pattern.compile("^(?:\\d{1,2}):(?:\\d{1,2})(?:[aApP]\\.?[mM]\\.?)?,[\\s]?(\\d{1,2})[\\s]?(January|February|March|April|May|June|July|August|September|October|November|December)[\\s]?(\\d{4})");	//date, month, year(day)
	/**
	 * Matches e.g. "28 May, 2010 3:05 pm".
	 */
	private static final Pattern linePattern3 = Pattern.compile("^(\\d{1,2})[\\s-]?(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[,]?[\\s-]?(\\d{4})[\\s]?(?:\\d{1,2}):(?:\\d{1,2})[\\s]?(?:[aApP]\\.?[mM]\\.?)?");				//date, month, year(hour)
	/**
	 * Matches e.g. "May 28, 2010, 3:05 pm", giving groups May, 28 and 2010.
	 */
	private static final Pattern linePattern4 = Pattern.compile("^(Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec)[\\s]?(\\d{1,2}),[\\s]?(\\d{4})[,]?[\\s]?(?:\\d{1,2}):(?:\\d{1,2})[\\s]?(?:[aApP]\\.?[mM]\\.?)?");					//month, date, year(hour)
	/**
	 * Matches e.g. "05/28/2010 3:05 am".
	 */
	private static final Pattern linePattern5 = Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4})[\\s]?(\\d{1,2}):(\\d{1,2})[\\s]?([aApP]\\.?[mM]\\.?)?");																//date, month, year

	//파일의 첫날짜를 구한다.(일자 보다 작은 쪽 date)
	public static String getFirstDateInFile(FileInfo selectedFile) throws Exception{      
		String path = selectedFile.getPath();
		
		BufferedReader in = null;

		String line = null;  
		String utf8EncodedBuffer = null;
		
		// The reader uses the platform's default charset and an 8192-character buffer.
		try{          
			//읽을 파일을 이용하여 통로를 만든다.
			in = new BufferedReader(new InputStreamReader(new FileInputStream(path)), 8192);

			//데이터를 읽을 때마다 작업한다.
			while((line=in.readLine())!=null){   
				// A LINE header consumes the line after it as its time source. If the header is
				// the last line, the loop ends and the eight-digit date is returned as it is.
				if(selectedFile.getType() == FileInfo.Type.LINE) {
					utf8EncodedBuffer = getMaxMinDateForLine(line);
					if(utf8EncodedBuffer != null) {
						//라인 파일인 경우 다음 라인에서 시간을 찾는다.
						String nextLine = in.readLine();
						if(nextLine == null) {
							continue;
						}
						utf8EncodedBuffer = utf8EncodedBuffer + findHourSec(nextLine);
						utf8EncodedBuffer = DateUtil.getProperDate(utf8EncodedBuffer);
					}
				} else {
					utf8EncodedBuffer = getMaxMinDate(line);
				}

				// Lines that match nothing leave null and scanning goes on; a file with no match
				// returns null.
				if(utf8EncodedBuffer != null && utf8EncodedBuffer.length() != 0) {
					break;
				}
			}	
		} 
		catch(Exception ex){
			// Any failure while reading is rethrown as a new Exception with no message or cause.
			throw new Exception();
		} 
		finally {
			//통로가 열려 있으면 닫는다.
			if(in != null){
				try{
					in.close();
				}catch(Exception ex2){}
			}
		}

		return utf8EncodedBuffer;      
	}

	//파일의 마지막 날짜를 구한다.(일자 보다 큰 쪽 date)
	public static String getLastDateInFile(FileInfo selectedFile) throws Exception{

		// The file is opened outside the try, so a missing file throws from here; once open, the
		// finally block closes it.
		RandomAccessFile file = new RandomAccessFile(selectedFile.getPath(), "r");
		try {
		long filePointer = file.length();

		String line = null;
		String nextLine = null;
		String utf8EncodedBuffer = null;

		//파일동안 루프, 라인비교
		while(filePointer>0){
			// Steps back one byte at a time from filePointer. When the byte before it is a line
			// break, the text after that break is the line. Each step seeks and reads through a
			// new reader on the same file descriptor.
			int readByte = 0;
			//뒤에서부터 한 바이트씩 거슬러 올라가며 줄바꿈을 찾는다.
			while(true){
				if(filePointer<=0||readByte==-1){
					line = null;
					// No break precedes the first line, so at offset 0 it is read from the start
					// of the file.
					if(filePointer == 0){
						file.seek(0);
						line = new BufferedReader(new InputStreamReader(new FileInputStream(file.getFD())), 8192).readLine();
					}
					break;
				}
				file.seek(filePointer - 1);
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file.getFD())), 8192);
				readByte = in.read();
				// When the last byte of the file is a break, readLine finds nothing after it and
				// returns null, so no line is checked in that step.
				if(readByte == '\n' || readByte == '\r'){
					line = in.readLine();
					break;                    
				}
				filePointer--;
			}

			// For LINE files nextLine holds the line read in the previous step, the one just below
			// in the file. A header found with nothing below it is discarded and the scan
			// continues upward.
			if(line != null){
				if(selectedFile.getType() == FileInfo.Type.LINE) {
					utf8EncodedBuffer = getMaxMinDateForLine(line);
					if(utf8EncodedBuffer != null && nextLine == null) {
						utf8EncodedBuffer = null;
					} else if(utf8EncodedBuffer != null) {
						// As in getFirstDateInFile, the time is searched in the line after the
						// header, read just before it on the way up.
						utf8EncodedBuffer = utf8EncodedBuffer + findHourSec(nextLine);
						utf8EncodedBuffer = DateUtil.getProperDate(utf8EncodedBuffer);
					}
					nextLine = line;
				} else {
					utf8EncodedBuffer = getMaxMinDate(line);
				}
			}

			if(utf8EncodedBuffer != null && utf8EncodedBuffer.length() != 0) {
				break;
			}

			// Moving past the position just after the break makes the next search start at the
			// byte before it; e.g. for "a\nb" the steps read "b" and then "a".
			filePointer--;
		}               

		return utf8EncodedBuffer;
		} finally {
			file.close();
		}
	}

	/**
	 * Builds yyyyMMdd with zero-padded month and day, e.g. "2021/3/5(Friday)" gives "20210305";
	 * any other line gives null.
	 */
	private static String getMaxMinDateForLine(String lineStr) {
		//라인 파일에서 첫번째 Group 행에서만 날자를 찾는다.
		Matcher m = datePattern.matcher(lineStr);
		if(m.matches()){
			int year = Integer.parseInt(m.group(1));
			int month = Integer.parseInt(m.group(2));
			int date = Integer.parseInt(m.group(3));

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", month);
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			return yearStr + monthStr + dateStr;
		}

		return null;
	}

	/**
	 * 
	 * @param lineStr 행 데이터
	 */
	private static String getMaxMinDate(String lineStr){
		/**
		 * 메시지 형태별로 확인한다.
		 * date(yyyy-mm-dd)
		 */
		Matcher m = linePattern1.matcher(lineStr);
		// Patterns are tried in order and the first one found decides. If its match has no time,
		// or an unrecognised month name, the result is null without trying the later patterns.
		if(m.find()){
			int year = Integer.parseInt(m.group(1));
			int month = Integer.parseInt(m.group(2));
			int date = Integer.parseInt(m.group(3));

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", month);
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			// Only the matched text is searched for the time, e.g. "2010-05-28 오후 3:05" gives
			// "1505", so getProperDate receives "201005281505".
			String hourSec = findHourSec(m.group(0));
			if(hourSec.equals("NOT_MATCH")) {
				return null;
			}

			hourSec = yearStr + monthStr + dateStr + hourSec;
			hourSec = DateUtil.getProperDate(hourSec);
			return hourSec;
		}

		/**
		 * 메시지 형태별로 확인한다.
		 * date(hh:mm pm, 28 May 2010)
		 */
		m = linePattern2.matcher(lineStr);
		if(m.find()){
			int year = Integer.parseInt(m.group(3));
			// The code treats the result of DateUtil.getMonthStringToInt as zero-based, adding 1
			// below, and a negative result as an unrecognised name. E.g. "3:05PM, 28 May 2010"
			// gives year 2010, day 28 and time "1505".
			int month = DateUtil.getMonthStringToInt(m.group(2));
			int date = Integer.parseInt(m.group(1));

			if(month < 0) {
				return null;
			}

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", (month+1));
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			String hourSec = findHourSec(m.group(0));
			if(hourSec.equals("NOT_MATCH")) {
				return null;
			}

			hourSec = yearStr + monthStr + dateStr + hourSec;
			hourSec = DateUtil.getProperDate(hourSec);
			return hourSec;
		}

		/**
		 * 메시지 형태별로 확인한다.
		 * date(28 May, 2010 hh:mm pm)
		 */
		m = linePattern3.matcher(lineStr);
		if(m.find()){
			int year = Integer.parseInt(m.group(3));
			int month = DateUtil.getMonthStringToInt(m.group(2));
			int date = Integer.parseInt(m.group(1));

			if(month < 0){
				return null;
			}

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", (month+1));
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			String hourSec = findHourSec(m.group(0));
			if(hourSec.equals("NOT_MATCH")) {
				return null;
			}

			hourSec = yearStr + monthStr + dateStr + hourSec;
			hourSec = DateUtil.getProperDate(hourSec);
			return hourSec;
		}

		/**
		 * 메시지 형태별로 확인한다.
		 * date(May 28, 2010 hh:mm pm) : , 을 붙여주는 이후로 날짜 및 시간포멧
		 */
		m = linePattern4.matcher(lineStr);
		// Same steps with the month name first, e.g. "May 28, 2010, 3:05 pm" gives day 28, year
		// 2010 and time "1505".
		if(m.find()){
			int year = Integer.parseInt(m.group(3));
			int month = DateUtil.getMonthStringToInt(m.group(1));
			int date = Integer.parseInt(m.group(2));

			if(month < 0){
				return null;
			}

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", (month+1));
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			String hourSec = findHourSec(m.group(0));
			if(hourSec.equals("NOT_MATCH")) {
				return null;
			}

			hourSec = yearStr + monthStr + dateStr + hourSec;
			hourSec = DateUtil.getProperDate(hourSec);
			return hourSec;
		}

		/**
		 * 메시지 형태별로 확인한다.
		 * date(05/28/2010 hh:mm am) : 2번째 원소가 day가 아닌가?
		 */
		m = linePattern5.matcher(lineStr);
		if(m.find()){
			int year = Integer.parseInt(m.group(3));
			int month = DateUtil.getMonthStringToInt(m.group(2));
			int date = Integer.parseInt(m.group(1));

			if(month < 0){
				return null;
			}

			String yearStr = year + "";
			String monthStr = String.format(Locale.getDefault(), "%02d", (month+1));
			String dateStr = String.format(Locale.getDefault(), "%02d", date);

			String hourSec = findHourSec(m.group(0));
			if(hourSec.equals("NOT_MATCH")) {
				return null;
			}

			hourSec = yearStr + monthStr + dateStr + hourSec;
			hourSec = DateUtil.getProperDate(hourSec);
			return hourSec;
		}

		return null;
	}

	/**
	 * Takes the first h:m in the string and adds 12 when a PM marker appears anywhere in it,
	 * except for hour 12; e.g. "오후 3:05" gives "1505" and "12:30 PM" gives "1230". Hour 12 with
	 * an AM marker next to the time is midnight, e.g. "오전 12:30" gives "0030".
	 */
	private static String findHourSec(String lineStr) {
		//시간 찾기
		Matcher timeMatcher = Pattern.compile("(\\d{1,2}):(\\d{1,2})").matcher(lineStr);
		if(timeMatcher.find()){

			int hour = Integer.parseInt(timeMatcher.group(1));
			int sec  = Integer.parseInt(timeMatcher.group(2));

			Matcher ampmMatcher = Pattern.compile("(오후|[pP]\\.?[mM]\\.?)").matcher(lineStr);
			if(ampmMatcher.find()) {	//오후이면서 hour가 12가 아닌 경우 12를 더해줌
				if(!(hour == 12)) {
					hour += 12;
				}
			} else if(hour == 12 && (Pattern.compile("(?<![a-zA-Z])(오전|[aA]\\.?[mM]\\.?) ?$").matcher(lineStr.substring(0, timeMatcher.start())).find()
					|| Pattern.compile("^ ?(오전|[aA]\\.?[mM]\\.?)(?![a-zA-Z])").matcher(lineStr.substring(timeMatcher.end())).find())) {
				hour = 0;
			}
			// Hour and minutes are zero-padded to two digits each, e.g. "9:5" with no marker gives
			// "0905".
			String hourStr = String.format(Locale.getDefault(), "%02d", hour);
			String secStr  = String.format(Locale.getDefault(), "%02d", sec);
			return hourStr + secStr;
		}

		// Without any h:m this sentinel is returned instead of a time, and getMaxMinDate turns it
		// into null.
		return "NOT_MATCH";
	}
}
