// Stand-in for the app's backend (used by the tests and by the README's start): the in-memory
// store it keeps (users, sessions, mails, partners, messages, reports, letters, purchases).
package com.valralin.textat.backend;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class State {
    static final DateTimeFormatter D8 = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final DateTimeFormatter D14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    static final DateTimeFormatter D17 = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A user. Fields that Gson writes carry the app's User names; transient ones stay here. */
    static final class User {
        String id, email, password, nickname, sex, job, optIn = "N", addChannel, createTime, lastLoginTime;
        int avatar, carrotCount, maxFreeCarrotCount = 5, carrotPieceCount, inviteCount;
        long carrotModifyTime;
        String carrotPieceDate = "", purchaseType = "NONE", purchaseExpiresDate = "", inviteId;
        Boolean push, serviceAvailableAge;
        String birthdate, privacyPolicyAgreeTime;
        transient String secret, pushToken, secedeReason, attendance, underAgeDate, review, lastFreeGreenLight;
        transient boolean dormant, seceded, reviewAsked, firstWrite = true;
        transient final Set<String> events = new HashSet<>(), adActions = new HashSet<>(), episodes = new HashSet<>();
        transient final Map<String, String> bookAccess = new HashMap<>();
        transient final Map<String, Boolean> subscriptions = new HashMap<>();
        transient Map<String, Object> event;
    }

    /** One entry of a partner's emotion history (the app's Emotion). */
    static final class Emotion {
        String relation, poll, createTime;
        double love, like, intimacy;
    }

    /** A partner ("your"), with the app's Your field names. */
    static final class Your {
        String id, userId, nickname, sex, job, createTime, addChannel = "ANDROID", lastPollDate, lastPoll,
                newPollPosition, messageUploadType, firstDate;
        int avatar, userMessageCount, yourMessageCount, emotionReportCount, newPollTerm = 14;
        List<Emotion> emotionHistory = new ArrayList<>();
        transient final List<Msg> msgs = new ArrayList<>();
        transient final Map<String, String> analysed = new HashMap<>();
    }

    /** One message of an uploaded chat: send = written by the user. */
    static final class Msg {
        final LocalDateTime t;
        final boolean send;
        final String text;

        Msg(LocalDateTime t, boolean send, String text) {
            this.t = t;
            this.send = send;
            this.text = text;
        }

        /** The app's day runs from 05:00 to 05:00 (DateUtil.getProperDate). */
        LocalDate day() {
            return t.minusHours(5).toLocalDate();
        }
    }

    /** An analysis job polled by the app. */
    static final class Job {
        String status = "START", reportId, review;
    }

    /** An emotion report with its derived documents (built by Reports.analyse). */
    static final class Report {
        String id, userId, yourId, type, createTime, from, to, loveBook;
        int send, recv, needCarrot = 1;
        final Map<String, String> status = new LinkedHashMap<>();
        Map<String, Object> emotion, replyTime, firstTalk;
        List<Map<String, Object>> counsels;
        final Set<Integer> counselOpen = new HashSet<>();
        String recStatus = "NEW", recDue;
        Map<String, Object> recommend;
        boolean lowEval;
        double[] userV, yourV;
        double userLen, yourLen;
        long replyTarget;
        int firstTarget;
        final List<Integer> badges = new ArrayList<>();
        List<String> userInterest, yourInterest;
    }

    /**
     * A letter with the app's Letter field names: an original (the sender's SEND copy), a
     * recipient's RECV copy, a TEXTAT letter, or a reply.
     */
    static final class Letter {
        String id, type, subType, status, nickname, sex, subject, body, to, createTime, group,
                emotionReportId, greenLightAnswer, redLightAnswer;
        int avatar, maxReplyCount, replyCount, greenLightReplyCount, likeCount, dislikeCount;
        boolean hideMessage, modified;
        List<String> attachment, likes;
        Map<String, Object> greenLight;
        transient String owner, original;
        transient boolean reply;
        transient int sentTo;
        transient final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    /** A mail the stand-in "sent": verification or password reset. */
    static final class Mail {
        final String to, text;

        Mail(String to, String text) {
            this.to = to;
            this.text = text;
        }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String[]> verifications = new HashMap<>();
    final List<Mail> mails = new ArrayList<>();
    final Map<String, Your> yours = new LinkedHashMap<>();
    final Map<String, Job> jobs = new HashMap<>();
    final Map<String, Report> reports = new LinkedHashMap<>();
    final Map<String, Letter> letters = new LinkedHashMap<>();
    final Map<String, String> purchases = new HashMap<>();
    private long seq;

    String id(String prefix) {
        return prefix + (++seq);
    }

    static String today() {
        return LocalDate.now().format(D8);
    }

    static String now14() {
        return LocalDateTime.now().format(D14);
    }

    static String now17() {
        return LocalDateTime.now().format(D17);
    }

    static LocalDate date(String yyyyMMdd) {
        try {
            return LocalDate.parse(yyyyMMdd.substring(0, 8), D8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String token() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    static String sha256(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha256(String s) {
        return sha256(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The live (not seceded) user with this e-mail, compared without case. */
    User byEmail(String email) {
        if (email == null) {
            return null;
        }
        for (User u : users.values()) {
            if (!u.seceded && u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    List<User> liveUsers() {
        List<User> l = new ArrayList<>();
        for (User u : users.values()) {
            if (!u.seceded) {
                l.add(u);
            }
        }
        return l;
    }

    List<Your> yoursOf(String userId) {
        List<Your> l = new ArrayList<>();
        for (Your y : yours.values()) {
            if (y.userId.equals(userId)) {
                l.add(y);
            }
        }
        return l;
    }

    /** The user's reports, newest first; yourId null = of every partner. */
    List<Report> reportsOf(String userId, String yourId) {
        List<Report> l = new ArrayList<>();
        for (Report r : reports.values()) {
            if (r.userId.equals(userId) && (yourId == null || r.yourId.equals(yourId))) {
                l.add(0, r);
            }
        }
        return l;
    }

    static void touch(User u) {
        u.carrotModifyTime = System.currentTimeMillis();
    }

    static void addCarrots(User u, int n) {
        u.carrotCount = Math.min(999, u.carrotCount + n);
        touch(u);
    }

    /** Five pieces make a carrot. */
    static void addPieces(User u, int n) {
        u.carrotPieceCount += n;
        u.carrotPieceDate = today();
        addCarrots(u, u.carrotPieceCount / 5);
        u.carrotPieceCount %= 5;
    }

    /** Takes n carrots, or refuses with 400 carrotfalse. */
    static void pay(User u, int n) {
        if (u.carrotCount < n) {
            throw new BackendServer.Fail(400, "carrotfalse");
        }
        u.carrotCount -= n;
        touch(u);
    }

    /** An analysis pass (PERIOD) or membership (SUBSCRIPTION) that has not expired. */
    static boolean passActive(User u) {
        return !"NONE".equals(u.purchaseType) && u.purchaseExpiresDate.compareTo(today()) >= 0;
    }

    /** The carrot and purchase fields of a user (home "item", purchase reply). */
    static Map<String, Object> item(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("carrotCount", u.carrotCount);
        m.put("carrotModifyTime", u.carrotModifyTime);
        m.put("carrotPieceCount", u.carrotPieceCount);
        m.put("carrotPieceDate", u.carrotPieceDate);
        m.put("purchaseType", u.purchaseType);
        m.put("purchaseExpiresDate", u.purchaseExpiresDate);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
