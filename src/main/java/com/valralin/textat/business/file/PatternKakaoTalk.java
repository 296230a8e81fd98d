/*
 * Finds KakaoTalk chat exports. searchFile walks the immediate subdirectories of a base folder,
 * skips any that contain textat.done, and asks patternMatcher to inspect each folder's
 * KakaoTalkChats.txt. patternMatcher reads the first non-empty line and wraps the path, that line
 * and the folder in a FileInfo, flagged by whether the line carries a recognized header. Results
 * collect in one instance list, so repeated searchFile calls on the same object append to earlier
 * results.
 */
package com.valralin.textat.business.file;

import com.valralin.textat.model.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 카카오톡 관련 대화 파일을 분석하기 위한 클래스.
 */
public class PatternKakaoTalk {
    /**
     * Returned by searchFile and never reset.
     */
    private final ArrayList<FileInfo> fileList = new ArrayList<>();

    /**
     * Language flag passed to FileInfo: 1 when the header line matches, 0 otherwise.
     */
    private static final int SUPPORT_LANGUAGE = 1;
    private static final int NOT_SUPPORT_LANGUAGE = 0;

    /**
     * 디렉토리 하위에서 카카오톡 파일을 찾음
     *
     * @param defaultPath : KakaoTalk이 있는 디렉토리 or 카카오톡 디렉토리
     * @return 파일
     */
    public ArrayList<FileInfo> searchFile(final String defaultPath) {
        final File defaultDir = new File(defaultPath);
        // A missing base directory returns the list unchanged, which is empty on the first call.
        if (!defaultDir.exists()) {
            return fileList;
        }

        final String[] firstChilds = defaultDir.list();

        for (int i = 0; i < firstChilds.length; ++i) {
            final String fullDirPath = defaultPath + "/" + firstChilds[i];
            final File secondChild = new File(fullDirPath);

            // 디렉토리가 아닐경우 패스
            if (!secondChild.isDirectory()) {
                continue;
            }

            // textat.done 파일이 있을 경우 이미 update를 완료한 디렉토리.
            if (new File(fullDirPath + "/textat.done").exists()) {
                continue;
            }

            final String targetFile = fullDirPath + "/KakaoTalkChats.txt";

            // 카카오톡 파일이 있는 경우 등록
            FileInfo fileInfo = patternMatcher(targetFile,
                    fullDirPath
            );
            // null means no readable chat file or no non-empty line, so the folder is left out.
            if (fileInfo != null) {
                fileList.add(fileInfo);
            }
        }

        return fileList;
    }

    /**
     * 카카오톡에 맞게 파일을 셋팅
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
            String line = null;
            line = reader.readLine();
            // Only the first non-empty line is examined; both branches below return, so the loop
            // only moves past blank lines.
            while (line != null) {
                if (line == null || line.length() == 0) {
                    line = reader.readLine();
                    continue;
                }

                // 지원하는 언어 처리
                if (line.contains("카카오톡 대화")
                        || line.contains("KakaoTalk Chats")) {
                    return new FileInfo(FileInfo.Type.KAKAOTALK,
                            filePath,
                            line,
                            parentFilePath,
                            SUPPORT_LANGUAGE
                    );
                }

                return new FileInfo(FileInfo.Type.KAKAOTALK,
                        filePath,
                        line,
                        parentFilePath,
                        NOT_SUPPORT_LANGUAGE
                );
            }
        } catch (Exception ex) {
            // Ignore
        } finally {
            // The reader is closed whichever way the method exits, and close failures are ignored.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                    // Ignore
                }
            }
        }

        // Reached when the file cannot be opened or read, or holds no non-empty line.
        return null;
    }
}
