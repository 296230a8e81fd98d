package com.valralin.textat.business.file;

import com.valralin.textat.model.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 라인 관련 대화 파일을 분석하기 위한 클래스.
 */
public class PatternLine {
    /**
     * Kept across calls, so repeated searches on the same instance accumulate entries.
     */
    private final ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();

    private static final int SUPPORT_LANGUAGE = 1;

    /**
     * 디렉토리 하위에서 라인 대화 파일 찾기
     *
     * @param defaultPath 라인 대화 파일들이 있는 디렉토리.
     * @return 대화의 언어 타입 정보가 포함되어 있는 파일 리스트
     */
    public ArrayList<FileInfo> searchFile(final String defaultPath) {
        final File defaultDir = new File(defaultPath);
        if (!defaultDir.exists()) {
            return fileList;
        }

        for (final String fileName : defaultDir.list()) {
            // Only files whose names start with this prefix are treated as exports.
            if (fileName.startsWith("textat_line_")) {
                // 라인 대화 파일이 있는 경우 등록
                FileInfo fileInfo = patternMatcher(defaultPath + "/" + fileName,
                        defaultPath + "/" + fileName
                );
                if (fileInfo != null) {
                    fileList.add(fileInfo);
                }
            }
        }

        return fileList;
    }

    /**
     * 라인 방법에 맞게 파일을 파싱
     *
     * @param filePath : 원본 파일명
     * @param parentFilePath : 파일이 아닌 부모 디렉토리 명.
     */
    public FileInfo patternMatcher(final String filePath,
                                   final String parentFilePath
    ) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath)), 8192);

            // The first two lines become the header text; with fewer lines, the missing ones are
            // appended as the text "null".
            String firstLine = reader.readLine();
            String secondLine = reader.readLine();

            StringBuilder sb = new StringBuilder();
            sb.append(firstLine).append("\n").append(secondLine);

            // Always flagged supported; no language check is made.
            return new FileInfo(FileInfo.Type.LINE,
                    filePath,
                    sb.toString(),
                    parentFilePath,
                    SUPPORT_LANGUAGE
            );
        } catch (Exception e) {
            // ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // Ignore
                }
            }
        }

        return null;
    }
}
