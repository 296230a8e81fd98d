/*
 * Holds the app's shared constants: on/off flags, numeric codes for SMS support, menus, charts and
 * stores, policy page URLs, resource-id tables for images and strings, and the enums that pick
 * report, menu and answer types. Every field is static and is set once when the class is first
 * loaded, so values built at that moment, such as the random cacheId in each policy URL and the
 * external storage path, stay fixed for the life of the process. Many arrays are parallel tables
 * read with one shared index, so their lengths and order must change together. LockState adds a
 * process-wide singleton that pairs an in-memory lock flag with a passcode kept in shared
 * preferences.
 */
package com.valralin.textat.controller.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.valralin.textat.R;

import java.util.UUID;

/**
 * Holds nothing but static members and nested enums, so callers read them as TextAtConst.NAME
 * without creating an instance.
 */
public class TextAtConst {

    /**
     * 서비스 환경 설정
     * - mobile
     * DEBUG: 디버그 모드 여부 (on, off)
     */
    public static final boolean DEBUG = false;

    /**
     * GCM 설정
     * - mobile
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * The three SMS codes are distinct, and SMS_OK is the only positive one, so a result above
     * zero means support was found.
     */
    public static final int SMS_NOT_SUPPORT_DEVICE = -1;
    public static final int SMS_NOT_SUPPORT_FIELD = 0;
    public static final int SMS_OK = 1;

    // Analytic 플러그인 ID
    public static final String ANALYTIC_APPID = "YOUR_ANALYTICS_APP_ID";

    /**
     * 보유 당근 수 및 받을 당근 개수
     * -mobile
     * MAX_CARROT : 최대 당근 갯수, MAX_CARROT_PIECE : 최대 조각난 당근 갯수, CARROT_PER_DAY : 하루 뿌려줄 당근 갯수
     */
    public static final int MAX_CARROT_COUNT = 999;
    /**
     * Upper bound on carrot pieces; homeCarrotMultiple has one image for each count from 1 up to
     * this value.
     */
    public static final int MAX_CARROT_PIECE_COUNT = 5;
    /**
     * With 30 per day and a cap of 999, 33 daily grants fit under the cap (33 × 30 = 990) and a
     * 34th would pass it.
     */
    public static final int CARROT_PER_DAY = 30;

    /**
     * 신규 사용자 체크
     * - mobile
     */
    public static final int FIRST_USER_STEP_0 = 0;
    /**
     * Onboarding steps count up 0, 1, 2, so a later step always has a larger value.
     */
    public static final int FIRST_USER_STEP_1 = 1;
    public static final int FIRST_USER_STEP_2 = 2;

    //STORE_CATEGORY
    public static final int STORE_MARKET = 0;
    /**
     * Store categories are numbered from 0, so they can be used directly as list or tab positions.
     */
    public static final int STORE_REWARD = 1;


    //Report CHART NAME
    public static final int CHART_LEFT = 0;
    public static final int CHART_MID = 1;
    public static final int CHART_RIGHT = 2;
    /**
     * CHART_ALL is -1, so it can never clash with a real chart position from 0 to 2.
     */
    public static final int CHART_ALL = -1;

    /**
     * Report Option Menu 항목 - Report
     * - mobile
     */
    public static final int OPTMENU_MODIFYYOUR = 0;
    public static final int OPTMENU_DELYOUR = 1;

    /**
     * Report Option Menu 항목 - 대화 업로드
     * - mobile
     */
    public static final int OPTSUBMENU_KAKAOUPLOAD = 3;
    /**
     * Report menu ids 0–1, upload ids 3–4 and period ids 5–8 do not overlap, so every item in
     * these groups has its own value.
     */
    public static final int OPTSUBMENU_SMSUPLOAD = 4;

    /**
     * Report Option Menu 항목 - 영역선택
     * - mobile
     */
    public static final int OPTMENU_ONE_WEEK = 5;
    public static final int OPTMENU_ONE_MONTH = 6;
    public static final int OPTMENU_THREE_MONTH = 7;
    /**
     * The custom period takes the next value after the three fixed spans of one week, one month
     * and three months.
     */
    public static final int OPTMENU_CUSTOM_TIME = 8;

    /**
     * 텍스트엣 주요 POLICY
     * - mobile
     */
    public static final String POLICY_PRIVACY = "https://privacy.example/policy/privacy.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");
    /**
     * Each policy URL appends its own random UUID with the hyphens removed (32 hex digits) as
     * cacheId; because the field is static final, the id stays fixed while the process lives and
     * is only drawn again when the class loads in a new process.
     */
    public static final String POLICY_TERMS_OF_SERVICE = "https://privacy.example/policy/tos.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");
    public static final String POLICY_UNDER_AGE_SERVICE_LIMIT = "https://privacy.example/policy/underage/detail.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");

    /**
     * 회원가입 약관
     * - mobile
     */
    public static final String SIGN_UP_AGREEMENT_PRIVACY_POLICY = "https://privacy.example/policy/registration/privacy_summary.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");
    /**
     * Each signup agreement URL draws a separate UUID, so no two of these constants share a
     * cacheId, even within one process.
     */
    public static final String SIGN_UP_AGREEMENT_OPTIONAL_PRIVACY_POLICY = "https://privacy.example/policy/registration/optional_privacy_summary.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");
    public static final String SIGN_UP_AGREEMENT_AGE_GATE = "https://privacy.example/policy/registration/underage.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");
    public static final String SIGN_UP_AGREEMENT_MARKETING = "https://privacy.example/policy/registration/marketing.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");

    /**
     * 약관 업데이트
     * - mobile
     */
    public static final String UPDATE_POLICY_AGREEMENT = "https://privacy.example/policy/privacy_summary.html?cacheId=" + UUID.randomUUID().toString().replaceAll("-", "");

    /**
     * Facebook 앱 ID
     * - mobile
     */
    public static final String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Inapp Version
     * - mobile
     */
    public static final String INAPP_VERSION = "v3";

    /**
     * 자신과의 대화 분석 콘텐츠 필터
     * - Report Maker
     */
    public static final String[] contentCountItems = {"전체 길이", "1단어", "2단어", "3단어 이상"};
    /**
     * contentCountList holds the value for the label at the same index in contentCountItems; both
     * have 4 entries, and index 3 stands for three or more words.
     */
    public static final String[] contentCountList = {"0", "1", "2", "3"};
    public static final String[] contentTypeItems = {"전체 품사", "특수기호", "이모티콘", "동사", "명사", "부사", "형용사", "기타"};
    /**
     * contentTypeList is parallel to contentTypeItems, with 8 entries each: index 0 pairs the
     * all-parts label with ALL, and index 7 pairs the last label with ETC.
     */
    public static final String[] contentTypeList = {"ALL", "SPECIAL", "EMOTICON", "VERV", "NOUN", "ADVERB", "ADJECTIVE", "ETC"};

    /**
     * 카카오톡 Intent / File Provider
     * - mobile
     */
    public static final String FILE_PROVIDER_URI = "file_provider_uri";
    public static final String FROM_FILE_PROVIDER = "from_file_provider";

    /**
     * YOUR 옵션 메뉴
     * - mobile
     */
    public enum YourOptionMenu {
        /**
         * Enum ordinals follow declaration order, 0 to 2, so reordering these constants changes
         * any stored or compared ordinal.
         */
        YOUR_CONFIG,
        CONV_UPLOAD,
        SELECT_REPORT;
    }

    /**
     * Five report kinds; values() returns them in this order, so adding or moving one shifts the
     * later ordinals.
     */
    public enum ReportType {
        EMOTION,
        REPLYTIME,
        FIRSTTALK,
        COUNSEL,
        LOVEBOOK;
    }

    /**
     * Four sources a report can be loaded from, kept as distinct constants.
     */
    public enum ReportLoadType {
        REPOSITORY,
        LETTER,
        UPLOAD,
        SAMPLE;
    }

    /**
     * Two views of first-talk data, a rate and a frequency.
     */
    public enum FirstTalkType {
        FIRSTTALKRATE,
        FIRSTTALKFREQUENCY;
    }

    /**
     * Two reply-time measures, one general and one limited to first talks.
     */
    public enum ReplyTimeType {
        REPLYTIME,
        FIRSTTALKREPLYTIME;
    }

    /**
     * Indexed by emotion: 0 love, 1 like, 2 intimacy, the same order as ARRAY_EMOTION_HISTORY.
     */
    public static final int[] arcchartTitle = {R.string.love_emotion_analyze, R.string.like_emotion_analyze, R.string.intimacy_emotion_analyze };
    /**
     * Holds the history titles, one per emotion index from 0 to 2.
     */
    public static final int[] linechartTitle = {R.string.love_history_analyze, R.string.like_history_analyze, R.string.intimacy_history_analyze};

    /**
     * Holds the same three string ids as linechartTitle in the same order, paired by index with
     * the keys in ARRAY_EMOTION_HISTORY.
     */
    public static final int[] ARRAY_EMOTION_HISTORY_TITLE = {R.string.love_history_analyze, R.string.like_history_analyze, R.string.intimacy_history_analyze};
    public static final String[] ARRAY_EMOTION_HISTORY = {"love", "like", "intimacy"};
    /**
     * Period keys run daily, weekly, monthly at indexes 0 to 2; with the three emotion keys this
     * gives 3 × 3 key pairs.
     */
    public static final String[] ARRAY_EMOTION_HISTORY_PERIOD = {"dailyEmotionHistory", "weeklyEmotionHistory", "monthlyEmotionHistory"};

    /**
     * The two conversation titles pair by index with ARRAY_CONVERSATION: 0 is count and 1 is
     * length.
     */
    public static final int[] ARRAY_CONVERSATION_TITLE = {R.string.text_count, R.string.text_length};
    public static final String[] ARRAY_CONVERSATION = {"count", "length"};
    /**
     * Uses the same daily, weekly, monthly order as ARRAY_EMOTION_HISTORY_PERIOD, so one period
     * index works for both tables.
     */
    public static final String[] ARRAY_CONVERSATION_PERIOD = {"dailyConversation", "weeklyConversation", "monthlyConversation"};

    /**
     * Guide/Splash 인터페이스
     * - Report Maker
     */
    public static final int splashImg[] = {
            R.drawable.textat_animation_0,
            R.drawable.textat_animation_1,
            R.drawable.textat_animation_2,
            R.drawable.textat_animation_3,
            R.drawable.textat_animation_4,
            R.drawable.textat_animation_5,
            R.drawable.textat_animation_6,
            R.drawable.textat_animation_7,
            R.drawable.textat_animation_8,
            R.drawable.textat_animation_9,
            R.drawable.textat_animation_10,
            R.drawable.textat_animation_11,
            R.drawable.textat_animation_12,
            R.drawable.textat_animation_13,
            R.drawable.textat_animation_14,
            R.drawable.textat_animation_15,
            R.drawable.textat_animation_15,
            R.drawable.textat_animation_16,
            R.drawable.textat_animation_17,
            R.drawable.textat_animation_18,
            R.drawable.textat_animation_19,
            R.drawable.textat_animation_20,
            R.drawable.textat_animation_21,
            R.drawable.textat_animation_22,
            R.drawable.textat_animation_23,
            R.drawable.textat_animation_24,
            R.drawable.textat_animation_25
    };
    /**
     * 21 entries, and indexes 0 and 1 both hold avatar m01, so index n from 1 to 12 is regular
     * avatar n and indexes 13 to 20 are event avatars 1 to 8 (index 13 gives event m01).
     */
    public static final int avatarMaleImg[] = {
            R.drawable.avatar_m01_img,
            R.drawable.avatar_m01_img,
            R.drawable.avatar_m02_img,
            R.drawable.avatar_m03_img,
            R.drawable.avatar_m04_img,
            R.drawable.avatar_m05_img,
            R.drawable.avatar_m06_img,
            R.drawable.avatar_m07_img,
            R.drawable.avatar_m08_img,
            R.drawable.avatar_m09_img,
            R.drawable.avatar_m10_img,
            R.drawable.avatar_m11_img,
            R.drawable.avatar_m12_img,
            R.drawable.avatar_event_m01_img,
            R.drawable.avatar_event_m02_img,
            R.drawable.avatar_event_m03_img,
            R.drawable.avatar_event_m04_img,
            R.drawable.avatar_event_m05_img,
            R.drawable.avatar_event_m06_img,
            R.drawable.avatar_event_m07_img,
            R.drawable.avatar_event_m08_img
    };
    /**
     * Laid out exactly like avatarMaleImg, so one index picks the same slot for either gender.
     */
    public static final int avatarFemaleImg[] = {
            R.drawable.avatar_f01_img,
            R.drawable.avatar_f01_img,
            R.drawable.avatar_f02_img,
            R.drawable.avatar_f03_img,
            R.drawable.avatar_f04_img,
            R.drawable.avatar_f05_img,
            R.drawable.avatar_f06_img,
            R.drawable.avatar_f07_img,
            R.drawable.avatar_f08_img,
            R.drawable.avatar_f09_img,
            R.drawable.avatar_f10_img,
            R.drawable.avatar_f11_img,
            R.drawable.avatar_f12_img,
            R.drawable.avatar_event_f01_img,
            R.drawable.avatar_event_f02_img,
            R.drawable.avatar_event_f03_img,
            R.drawable.avatar_event_f04_img,
            R.drawable.avatar_event_f05_img,
            R.drawable.avatar_event_f06_img,
            R.drawable.avatar_event_f07_img,
            R.drawable.avatar_event_f08_img
    };

    /**
     * 31 badges, where index i holds badge number i + 1: index 0 gives badge_img01 and index 30
     * gives badge_img31.
     */
    public static final int badgeImg[] = {
            R.drawable.badge_img01,
            R.drawable.badge_img02,
            R.drawable.badge_img03,
            R.drawable.badge_img04,
            R.drawable.badge_img05,
            R.drawable.badge_img06,
            R.drawable.badge_img07,
            R.drawable.badge_img08,
            R.drawable.badge_img09,
            R.drawable.badge_img10,
            R.drawable.badge_img11,
            R.drawable.badge_img12,
            R.drawable.badge_img13,
            R.drawable.badge_img14,
            R.drawable.badge_img15,
            R.drawable.badge_img16,
            R.drawable.badge_img17,
            R.drawable.badge_img18,
            R.drawable.badge_img19,
            R.drawable.badge_img20,
            R.drawable.badge_img21,
            R.drawable.badge_img22,
            R.drawable.badge_img23,
            R.drawable.badge_img24,
            R.drawable.badge_img25,
            R.drawable.badge_img26,
            R.drawable.badge_img27,
            R.drawable.badge_img28,
            R.drawable.badge_img29,
            R.drawable.badge_img30,
            R.drawable.badge_img31
    };

    /**
     * Parallel to badgeImg and badgeSmallImg, with the same 31 entries in the same order, so one
     * badge index picks the large and small forms of one badge.
     */
    public static final int badgeLargeImg[] = {
            R.drawable.badge_limg01,
            R.drawable.badge_limg02,
            R.drawable.badge_limg03,
            R.drawable.badge_limg04,
            R.drawable.badge_limg05,
            R.drawable.badge_limg06,
            R.drawable.badge_limg07,
            R.drawable.badge_limg08,
            R.drawable.badge_limg09,
            R.drawable.badge_limg10,
            R.drawable.badge_limg11,
            R.drawable.badge_limg12,
            R.drawable.badge_limg13,
            R.drawable.badge_limg14,
            R.drawable.badge_limg15,
            R.drawable.badge_limg16,
            R.drawable.badge_limg17,
            R.drawable.badge_limg18,
            R.drawable.badge_limg19,
            R.drawable.badge_limg20,
            R.drawable.badge_limg21,
            R.drawable.badge_limg22,
            R.drawable.badge_limg23,
            R.drawable.badge_limg24,
            R.drawable.badge_limg25,
            R.drawable.badge_limg26,
            R.drawable.badge_limg27,
            R.drawable.badge_limg28,
            R.drawable.badge_limg29,
            R.drawable.badge_limg30,
            R.drawable.badge_limg31
    };

    /**
     * Small forms, again 31 entries, so the last valid index is 30.
     */
    public static final int badgeSmallImg[] = {
            R.drawable.badge_simg01,
            R.drawable.badge_simg02,
            R.drawable.badge_simg03,
            R.drawable.badge_simg04,
            R.drawable.badge_simg05,
            R.drawable.badge_simg06,
            R.drawable.badge_simg07,
            R.drawable.badge_simg08,
            R.drawable.badge_simg09,
            R.drawable.badge_simg10,
            R.drawable.badge_simg11,
            R.drawable.badge_simg12,
            R.drawable.badge_simg13,
            R.drawable.badge_simg14,
            R.drawable.badge_simg15,
            R.drawable.badge_simg16,
            R.drawable.badge_simg17,
            R.drawable.badge_simg18,
            R.drawable.badge_simg19,
            R.drawable.badge_simg20,
            R.drawable.badge_simg21,
            R.drawable.badge_simg22,
            R.drawable.badge_simg23,
            R.drawable.badge_simg24,
            R.drawable.badge_simg25,
            R.drawable.badge_simg26,
            R.drawable.badge_simg27,
            R.drawable.badge_simg28,
            R.drawable.badge_simg29,
            R.drawable.badge_simg30,
            R.drawable.badge_simg31
    };

    /**
     * Your 대화업로드 도움말 - 카카오톡
     * - mobile
     */
    public static final int[] uploadHelpPageTitleIndex = {
            R.drawable.your_report_uploadhelp_titleindex_0,
            R.drawable.your_report_uploadhelp_titleindex_1,
            R.drawable.your_report_uploadhelp_titleindex_2,
            R.drawable.your_report_uploadhelp_titleindex_3,
            R.drawable.your_report_uploadhelp_titleindex_4,
            R.drawable.your_report_uploadhelp_titleindex_5,
            R.drawable.your_report_uploadhelp_titleindex_6
    };

    /**
     * In this help set the title, image and text tables each have 6 entries, and the entries at
     * index i describe help page i; uploadHelpPageTitleIndex has 7.
     */
    public static final int[] uploadHelpKakaoTitleText = {
            R.string.input_help_kakao_title_0,
            R.string.input_help_kakao_title_1,
            R.string.input_help_kakao_title_2,
            R.string.input_help_kakao_title_3,
            R.string.input_help_kakao_title_4,
            R.string.input_help_kakao_title_5
    };

    /**
     * Index 0 is the shared start image, which also opens uploadHelpLineContentImg.
     */
    public static final int[] uploadHelpKakaoContentImg = {
            R.drawable.your_report_uploadhelp_start_img,
            R.drawable.your_report_uploadhelp_kakao0,
            R.drawable.your_report_uploadhelp_kakao1,
            R.drawable.your_report_uploadhelp_kakao2,
            R.drawable.your_report_uploadhelp_kakao3,
            R.drawable.your_report_uploadhelp_kakao4
    };

    public static final int[] uploadHelpKakaoContentText = {
            R.string.input_help_kakao_0,
            R.string.input_help_kakao_1,
            R.string.input_help_kakao_2,
            R.string.input_help_kakao_3,
            R.string.input_help_kakao_4,
            R.string.input_help_kakao_5
    };

    /**
     * Your 대화업로드 도움말 - 라인
     * - mobile
     */
    public static final int[] uploadHelpLineTitleText = {
            R.string.input_help_line_title_0,
            R.string.input_help_line_title_1,
            R.string.input_help_line_title_2,
            R.string.input_help_line_title_3,
            R.string.input_help_line_title_4,
            R.string.input_help_line_title_5,
            R.string.input_help_line_title_6
    };

    /**
     * The three tables for this help set hold 7 pages each, one more than the other set; the last
     * image is the add-report button drawable.
     */
    public static final int[] uploadHelpLineContentImg = {
            R.drawable.your_report_uploadhelp_start_img,
            R.drawable.your_report_uploadhelp_line0,
            R.drawable.your_report_uploadhelp_line1,
            R.drawable.your_report_uploadhelp_line2,
            R.drawable.your_report_uploadhelp_line3,
            R.drawable.your_report_uploadhelp_line4,
            R.drawable.frame_report_add_btn
    };

    public static final int[] uploadHelpLineContentText = {
            R.string.input_help_line_0,
            R.string.input_help_line_1,
            R.string.input_help_line_2,
            R.string.input_help_line_3,
            R.string.input_help_line_4,
            R.string.input_help_line_5,
            R.string.input_help_line_6
    };

    /**
     * 최초 접속 사용자 -> 도움말
     * - mobile
     */
    public static final int startHelpImage[] = {
            R.drawable.start_help01_img,
            R.drawable.start_help02_img,
            R.drawable.start_help03_img,
            R.drawable.start_help04_img
    };
    /**
     * startHelpImage, startHelpText and startHelpTitle are parallel with 4 pages each; by resource
     * name, index i is page i + 1.
     */
    public static final int startHelpText[] = {
            R.string.start_help_1,
            R.string.start_help_2,
            R.string.start_help_3,
            R.string.start_help_4
    };
    public static final int startHelpTitle[] = {
            R.string.start_help_title_1,
            R.string.start_help_title_2,
            R.string.start_help_title_3,
            R.string.start_help_title_4
    };
    /**
     * 자신과의 대화 콘텐츠 설정
     * - Report Maker
     */
    public static final int contentRankImg[] = {
            R.drawable.report_ranking1_img,
            R.drawable.report_ranking2_img,
            R.drawable.report_ranking3_img,
            R.drawable.report_ranking4_img,
            R.drawable.report_ranking5_img
    };

    /**
     * storeCommonIcon starts with thumb00 and then jumps to thumb04–08, while storePeriodIcon
     * holds thumb00–03, so thumb00 is in both tables.
     */
    public static final int storeCommonIcon[] = {
            R.drawable.store_thumb00_img,
            R.drawable.store_thumb04_img,
            R.drawable.store_thumb05_img,
            R.drawable.store_thumb06_img,
            R.drawable.store_thumb07_img,
            R.drawable.store_thumb08_img
    };

    /**
     * Two reward icons, indexes 0 and 1.
     */
    public static final int storeRewardIcon[] = {
            R.drawable.store_reward01_img,
            R.drawable.store_reward02_img
    };

    public static final int storePeriodIcon[] = {
            R.drawable.store_thumb00_img,
            R.drawable.store_thumb01_img,
            R.drawable.store_thumb02_img,
            R.drawable.store_thumb03_img
    };

    /**
     * Two event icons, indexes 0 and 1.
     */
    public static final int storeEventIcon[] = {
            R.drawable.store_event_thumb01_img,
            R.drawable.store_event_thumb02_img
    };

    /**
     * Index 0 holds 0 instead of a drawable, so a multiplier n from 1 to 5 reads its xn image
     * directly at index n; 0 is not a valid Android resource id.
     */
    public static final int[] homeCarrotMultiple = {
            0,
            R.drawable.home_carrot_x1_img,
            R.drawable.home_carrot_x2_img,
            R.drawable.home_carrot_x3_img,
            R.drawable.home_carrot_x4_img,
            R.drawable.home_carrot_x5_img
    };

    /**
     * Three loading frames at indexes 0 to 2.
     */
    public static final int[] loadingRabbit = {
            R.drawable.loading_rabbit01,
            R.drawable.loading_rabbit02,
            R.drawable.loading_rabbit03
    };

    /**
     * Report Maker 속성
     * - Report Maker
     */
    public static final String SDCARD_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TextAt";
    /**
     * TYPE_NAME gives the label for the TYPE key at the same index; the first three keys match
     * ARRAY_EMOTION_HISTORY and the last two hold ARRAY_CONVERSATION's keys in reverse order,
     * length before count.
     */
    public static final String[] TYPE = {"love", "like", "intimacy", "length", "count"};
    public static final String[] TYPE_NAME = {"애정도", "호감도", "친밀도", "문자길이", "문자개수"};

    /**
     * The three poll tables split the indexes 0 to 11 with no overlap and no gap, each of the 12
     * values appearing in exactly one table: 0 is intimacy, 1 like and 3 love. The fields are not
     * final, so the references can be reassigned at runtime.
     */
    public static int[] pollLove = {3, 7, 10, 11};
    public static int[] pollLike = {1, 4, 6, 9};
    public static int[] pollIntimacy = {0, 2, 5, 8};

    /**
     * Three letter stamps, indexes 0 to 2.
     */
    public static final int[] LETTER_STAMP = {
            R.drawable.letter_stamp_00,
            R.drawable.letter_stamp_01,
            R.drawable.letter_stamp_02
    };

    /**
     * Five green-light stamps, indexes 0 to 4.
     */
    public static final int[] GREENLIGHT_STAMP = {
            R.drawable.letter_stamp_g_00,
            R.drawable.letter_stamp_g_01,
            R.drawable.letter_stamp_g_02,
            R.drawable.letter_stamp_g_03,
            R.drawable.letter_stamp_g_04,
    };

    /**
     * Three answers, where DONTKNOW keeps an unknown case apart from TRUE and FALSE.
     */
    public enum GreenLightType {
        TRUE,
        FALSE,
        DONTKNOW;
    }

    // 리포트 신청 미션 포인트
    public static int[] REPORT_MISSION_BADGE = {
            R.drawable.badge_feedback01,
            R.drawable.badge_feedback02,
            R.drawable.badge_feedback03,
            R.drawable.badge_feedback04,
            R.drawable.badge_feedback01,
            R.drawable.badge_feedback02,
            R.drawable.badge_feedback05,
            R.drawable.badge_feedback06
    };

    /**
     * Indexes 0 to 3 hold the complete, fail, cancel and change icons, and index 4 holds 0, which
     * is not a valid resource id.
     */
    public static int[] REPLY_MISSION = {
            R.drawable.report_reply_action_complete_icon,
            R.drawable.report_reply_action_fail_icon,
            R.drawable.report_reply_action_cancel_icon,
            R.drawable.report_reply_action_change_icon,
            0
    };

    // 리포트 기반 상담 신청 미션 포인트
    public static int[] REPORT_COUNSEL_BADGE = {
            R.drawable.badge_counsel_report1,
            R.drawable.badge_counsel_report2,
            R.drawable.badge_counsel_report3,
            R.drawable.badge_counsel_report4,
            R.drawable.badge_counsel_report5,
            R.drawable.badge_counsel_report6,
    };

    /**
     * A one-constant enum used as a process-wide singleton: the JVM creates INST once when the
     * enum is first used, so every caller shares the same lockState.
     */
    public enum LockState {
        INST;

        /**
         * In-memory flag only; it starts false in every new process and is separate from the
         * stored passcode checked by isLockSetted.
         */
        private boolean lockState = false;

        /**
         * Synchronized on INST, so concurrent calls to this setter run one at a time.
         */
        public synchronized void setLockState(boolean state) {
            lockState = state;
        }

        /**
         * Returns the in-memory flag only and does not read preferences.
         */
        public boolean isLockState() {
            return lockState;
        }
        /**
         * Reads the int under APP_PASSWORD from the private TEXTAT preferences and uses 10000 when
         * the key is absent; any stored value below 10000 counts as set, so 1234 gives true while
         * a missing key or 10000 gives false. Negative values also count as set.
         */
        public boolean isLockSetted(Context context) {
            SharedPreferences sharedPreferences =  context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("APP_PASSWORD", 10000) < 10000;
        }
        /**
         * Resets the in-memory flag and removes the stored passcode, after which isLockSetted
         * returns false.
         */
        public void clearLockSet(Context context) {
            lockState = false;
            SharedPreferences sharedPreferences =  context.getSharedPreferences("TEXTAT", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("APP_PASSWORD");
            // apply changes the in-memory preferences at once and writes to disk in the
            // background, so an isLockSetted call right after this already sees the key gone.
            editor.apply();
        }

    }

    /**
     * Number of emotion report entries per page.
     */
    public static final int EMOTION_REPORT_PAGE_SIZE = 15;
}
