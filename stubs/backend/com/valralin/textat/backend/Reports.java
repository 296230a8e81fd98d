// Stand-in for the app's backend (used by the tests and by the README's start): the emotion reports
// computed from the stored messages, and the report calls.
//
// The emotion scoring itself (love / like / intimacy, 0..100), which no package here can do, is a
// plain rule on those figures, for each side toward the other:
//   love     = 35 * (share of talk days this side spoke first) + 25 * min(1, 10 * affection ratio)
//              + 20 * speed + 20 * min(1, 2 * message share)
//   like     = 40 * speed + 30 * min(1, 2 * message share) + 30 * min(1, 3 * laugh ratio)
//   intimacy = 40 * (talk days / days) + 30 * min(1, messages a talk day / 60)
//              + 30 * min(1, 2 * length share)
// where speed = 1 / (1 + median reply seconds / 600), or 0.3 with no replies.
package com.valralin.textat.backend;

import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Raw;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.Msg;
import com.valralin.textat.backend.State.Report;
import com.valralin.textat.backend.State.User;
import com.valralin.textat.backend.State.Your;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Reports {
    static final String[] TYPES = {"EMOTION", "REPLYTIME", "FIRSTTALK", "COUNSEL"};
    private static final String[] POS = {"ALL", "SPECIAL", "EMOTICON", "VERV", "NOUN", "ADVERB", "ADJECTIVE", "ETC"};
    private static final Pattern TOKEN = Pattern.compile(
            "\\([가-힣A-Za-z]{1,6}\\)|[가-힣A-Za-z0-9]+|[ㄱ-ㅣ]+|[^\\s가-힣A-Za-z0-9ㄱ-ㅣ]+");
    private static final String[] LOVE = {"사랑", "좋아", "보고싶", "보고 싶", "설레", "귀여", "예뻐", "예쁘", "멋있",
        "자기", "애기", "여보", "뽀뽀", "안아", "♥", "♡", "❤", "(하트)"};
    private static final String[] CLOSE = {"ㅋㅋ", "ㅎㅎ", "우리", "같이", "함께", "너랑", "나랑", "고마", "미안", "힘내",
        "걱정", "괜찮", "조심", "잘자", "잘 자", "굿밤"};
    private static final String[] ADVERBS = {"진짜", "정말", "너무", "완전", "많이", "빨리", "조금", "좀", "아주", "항상",
        "자주", "그냥", "계속", "다시", "벌써", "아직", "이미", "같이", "혼자", "매우", "엄청", "되게", "제일", "꼭", "또"};
    private static final String[] ADJECTIVES = {"좋", "예쁘", "예뻐", "싫", "귀여", "귀엽", "멋", "착", "크", "작", "많", "적",
        "재밌", "재미있", "맛있", "맛없", "행복", "슬프", "슬퍼", "아프", "아파", "기쁘", "피곤", "배고", "춥", "추워", "덥",
        "더워", "괜찮", "이쁘", "이뻐"};
    private static final Pattern VERB = Pattern.compile(".*(다|요|어|아|지|니|냐|자|고|서|는데|했|해|할|함|음|네|래|게|까|야)$");
    private static final Pattern PARTICLE = Pattern.compile("(은|는|이|가|을|를|에|도|랑|한테|에서|으로|로|의|와|과|만)$");
    private static final List<String> STOP = Arrays.asList("오늘", "내일", "어제", "지금", "그거", "이거", "저거", "우리",
        "나도", "너도", "그래", "근데", "그럼", "이제", "진짜", "정말", "너무", "사진", "이모티콘", "무슨", "이번", "다음");
    private static final String[][] THEMES = {
        {"음식", "밥", "먹", "맛있", "커피", "배고", "치킨", "술", "카페", "점심", "저녁", "아침밥"},
        {"약속", "만나", "언제", "약속", "몇시", "주말", "데이트", "보자"},
        {"감정", "사랑", "좋아", "보고싶", "행복", "슬퍼", "화나", "미안", "고마", "속상"},
        {"일/학교", "회사", "학교", "수업", "과제", "시험", "출근", "퇴근", "알바", "업무", "공부"},
        {"취미", "영화", "게임", "노래", "운동", "여행", "드라마", "책", "음악"},
        {"일상", "집", "잠", "자야", "피곤", "날씨", "씻", "일어"},
        {"연락", "전화", "톡", "문자", "연락", "카톡"},
        {"쇼핑", "돈", "쇼핑", "옷", "선물", "구매", "택배"},
    };
    /** The badge catalogue: {name, content} of badges 1..31. */
    static final String[][] BADGES = {
        {"수다쟁이", "대화한 날마다 평균 100개 넘게 이야기했어요"},
        {"칼답러", "내 답장 시간이 1분 안쪽이에요"},
        {"칼답 받는 사람", "상대의 답장 시간이 1분 안쪽이에요"},
        {"선톡왕", "대화한 날의 70% 넘게 내가 먼저 말을 걸었어요"},
        {"선톡 받는 사람", "대화한 날의 70% 넘게 상대가 먼저 말을 걸었어요"},
        {"올빼미", "새벽(0~5시) 대화가 20%를 넘어요"},
        {"아침형 인간", "아침(5~9시) 대화가 20%를 넘어요"},
        {"주말 데이트", "주말 대화가 40%를 넘어요"},
        {"개근상", "7일 연속으로 대화했어요"},
        {"한 달 개근", "30일 연속으로 대화했어요"},
        {"장문 전문가", "내 메시지가 평균 30자를 넘어요"},
        {"단답형", "내 메시지가 평균 5자 이하예요"},
        {"웃음 폭탄", "메시지의 30% 넘게 웃음(ㅋㅋ, ㅎㅎ)이 들어 있어요"},
        {"이모티콘 장인", "내 메시지의 20% 넘게 이모티콘을 썼어요"},
        {"질문 박사", "내 메시지의 20% 넘게 물음표가 있어요"},
        {"사랑꾼", "내 메시지의 5% 넘게 애정 표현이에요"},
        {"사랑 받는 사람", "상대 메시지의 5% 넘게 애정 표현이에요"},
        {"균형 잡힌 대화", "서로 주고받은 메시지 수가 비슷해요(45~55%)"},
        {"일방통행", "한쪽의 메시지가 70%를 넘어요"},
        {"사진 작가", "사진을 10장 넘게 주고받았어요"},
        {"하루 천 마디", "하루에 500개 넘게 대화한 날이 있어요"},
        {"꾸준한 사이", "기간의 80% 넘는 날에 대화했어요"},
        {"뜸한 사이", "기간의 30%도 안 되는 날에만 대화했어요"},
        {"밀당 고수", "나는 1시간 넘게, 상대는 10분 안에 답장해요"},
        {"답장 기다리는 중", "상대의 답장 시간이 1시간을 넘어요"},
        {"하트 뿅뿅", "상대의 애정도가 80을 넘어요"},
        {"베프 인증", "상대의 친밀도가 80을 넘어요"},
        {"호감 상승", "상대의 호감도가 지난 보고서보다 10 넘게 올랐어요"},
        {"대화 풍년", "메시지를 1000개 넘게 주고받았어요"},
        {"첫 분석", "이 상대와의 첫 번째 분석을 마쳤어요"},
        {"꾸준한 기록", "이 상대와 다섯 번 넘게 분석했어요"},
    };
    private static final String[] GRADES = {"아주 좋아요", "좋아요", "괜찮아요", "보통이에요", "노력이 필요해요", "위험해요"};
    private static final String[] WEEK = {"월요일", "화요일", "수요일", "목요일", "금요일", "토요일", "일요일"};

    private Reports() {
    }

    static void register(BackendServer s) {
        String base = "/api/{u}/your/{y}/emotion_report";
        s.on("GET", base + "/report", true, r -> page(r.server.state.reportsOf(r.user.id, Partners.of(r).id),
                r.i("index", 0), 10, Reports::listItem));
        s.on("GET", base + "/report/{r}/counsel/{n}", true, Reports::counsel);
        s.on("GET", base + "/report/{r}/firsttalk/recommendtime", true, Reports::recommend);
        s.on("GET", base + "/report/{r}/{type}", true, Reports::report);
        s.on("GET", base + "/{r}", true, r -> emotionDoc(own(r), r.user, Partners.of(r), false));
    }

    static <T> List<Object> page(List<T> all, int index, int size, Function<T, Object> f) {
        List<Object> l = new ArrayList<>();
        for (int i = Math.max(0, index) * size; i < all.size() && l.size() < size; i++) {
            l.add(f.apply(all.get(i)));
        }
        return l;
    }

    /** The report of path variable 2, of this user and partner, or 400 emotionreportfalse. */
    private static Report own(Req r) {
        Report rep = r.server.state.reports.get(r.v[2]);
        if (rep == null || !rep.userId.equals(r.user.id) || !rep.yourId.equals(Partners.of(r).id)) {
            throw new Fail(400, "emotionreportfalse");
        }
        return rep;
    }

    /** The EmotionReport fields of a report (W4). */
    static Map<String, Object> summary(Report r) {
        return State.map("id", r.id, "type", r.type, "createTime", r.createTime, "yourId", r.yourId,
                "userId", r.userId, "from", r.from, "to", r.to, "sendMessageCount", r.send, "recvMessageCount", r.recv);
    }

    /** A YourReport of the report list (E6), one ReportDetails per report type. */
    private static Object listItem(Report r) {
        Map<String, Object> m = summary(r);
        m.put("needCarrot", r.needCarrot);
        List<Object> details = new ArrayList<>();
        for (String type : r.status.keySet()) {
            details.add(State.map("id", "LOVEBOOK".equals(type) ? r.loveBook : r.id, "type", type,
                    "status", r.status.get(type), "subject", "LOVEBOOK".equals(type) ? Extras.episodeSubject(r.loveBook)
                            : null));
        }
        m.put("reportDetails", details);
        return m;
    }

    /** Opening a CARROT report costs the report's needCarrot; then it is OPEN. */
    private static void open(Req r, Report rep, String type) {
        String s = rep.status.get(type);
        if ("CARROT".equals(s)) {
            State.pay(r.user, rep.needCarrot);
        }
        if (!"FREE".equals(s)) {
            rep.status.put(type, "OPEN");
        }
    }

    private static Object report(Req r) {
        Report rep = own(r);
        switch (r.v[3]) {
            case "emotion":
                open(r, rep, "EMOTION");
                return emotionDoc(rep, r.user, Partners.of(r), false);
            case "replytime":
                open(r, rep, "REPLYTIME");
                return rep.replyTime;
            case "firsttalk":
                open(r, rep, "FIRSTTALK");
                return firstTalkDoc(rep);
            case "counsel":
                open(r, rep, "COUNSEL");
                Map<String, Object> m = summaryCounts(rep);
                List<Object> l = new ArrayList<>();
                for (Map<String, Object> c : rep.counsels) {
                    l.add(counselView(rep, c));
                }
                m.put("counsels", l);
                m.put("lowEval", rep.lowEval);
                return m;
            case "lovebook":
                String[] ids = rep.loveBook.split("/");
                if ("CARROT".equals(rep.status.get("LOVEBOOK")) && !Extras.episodeFree(r.user, ids[0], ids[1])) {
                    State.pay(r.user, 1);
                }
                r.user.episodes.add(rep.loveBook);
                rep.status.put("LOVEBOOK", "OPEN");
                return Raw.html(Extras.episodeHtml(ids[0], ids[1]));
            default:
                throw new Fail(404, "notfound");
        }
    }

    private static Map<String, Object> summaryCounts(Report rep) {
        return State.map("id", rep.id, "sendMessageCount", rep.send, "recvMessageCount", rep.recv,
                "createTime", rep.createTime, "from", rep.from, "to", rep.to);
    }

    private static Map<String, Object> counselView(Report rep, Map<String, Object> c) {
        Map<String, Object> v = new LinkedHashMap<>(c);
        if (!rep.counselOpen.contains((Integer) c.get("number"))) {
            v.remove("description");
        }
        return v;
    }

    /** E7: opens one counsel for a carrot (NEW → OPEN, RENEW → REOPEN). */
    private static Object counsel(Req r) {
        Report rep = own(r);
        for (Map<String, Object> c : rep.counsels) {
            if (String.valueOf(c.get("number")).equals(r.v[3])) {
                Integer no = (Integer) c.get("number");
                if (!rep.counselOpen.contains(no)) {
                    State.pay(r.user, 1);
                    rep.counselOpen.add(no);
                    c.put("status", "RENEW".equals(c.get("status")) ? "REOPEN" : "OPEN");
                }
                return counselView(rep, c);
            }
        }
        throw new Fail(400, "counselfalse");
    }

    /** The first-talk report; the recommended time shows only once bought, until its due date. */
    private static Object firstTalkDoc(Report rep) {
        if (rep.recStatus.endsWith("OPEN") && rep.recDue.compareTo(State.today()) < 0) {
            rep.recStatus = "RENEW";
        }
        Map<String, Object> m = new LinkedHashMap<>(rep.firstTalk);
        m.put("recommendFirstTalkTimeStatus", rep.recStatus);
        m.put("recommendFirstTalkTimeDueDate", rep.recDue);
        if (rep.recStatus.endsWith("OPEN")) {
            m.putAll(rep.recommend);
        }
        return m;
    }

    /** E8: buys the recommended first-talk time for a carrot, valid for 7 days. */
    private static Object recommend(Req r) {
        Report rep = own(r);
        firstTalkDoc(rep);
        Map<String, Object> m = new LinkedHashMap<>(rep.recommend);
        if (!rep.recStatus.endsWith("OPEN")) {
            State.pay(r.user, 1);
            rep.recStatus = "RENEW".equals(rep.recStatus) ? "REOPEN" : "OPEN";
            rep.recDue = State.date(State.today()).plusDays(7).format(State.D8);
            m.put("recommendFirstTalkTimeMission", State.map("subject", "추천 시간 미션", "description",
                    rep.recommend.get("recommendFirstTalkTimeWeek") + " " + rep.recommend.get("recommendFirstTalkTime")
                            + "에 먼저 말을 걸어보세요", "status", "NONE", "type", "FASTREPLY"));
            m.put("recommendFirstTalkTimeMissionPopup", "미션이 시작됐어요! 추천 시간에 먼저 말을 걸어보세요.");
        }
        m.put("recommendFirstTalkTimeStatus", rep.recStatus);
        m.put("recommendFirstTalkTimeDueDate", rep.recDue);
        return m;
    }

    /** The emotion report document with its owner and partner (E2, E5, W14); hide drops the texts. */
    static Map<String, Object> emotionDoc(Report rep, Object user, Your your, boolean hide) {
        Map<String, Object> m = new LinkedHashMap<>(rep.emotion);
        if (hide) {
            Map<?, ?> rel = new LinkedHashMap<>((Map<?, ?>) m.get("relation"));
            rel.remove("textEmotion");
            rel.remove("highestTextEmotion");
            m.put("relation", rel);
        }
        m.put("user", user);
        m.put("your", your);
        return m;
    }

    // ---- analysis ------------------------------------------------------------------------------

    /** The figures of a list of messages; index 0 is the user (S), 1 the partner (R). */
    static final class Fig {
        final int[] n = new int[2], first = new int[2];
        final long[] chars = new long[2], reply = {-1, -1}, ftReply = {-1, -1};
        final double[] laugh = new double[2], emo = new double[2], question = new double[2], love = new double[2];
        final List<List<Long>> replies = Arrays.asList(new ArrayList<>(), new ArrayList<>());
        final TreeMap<LocalDate, String> firstBy = new TreeMap<>();
        final TreeMap<LocalDate, Integer> perDay = new TreeMap<>();
        int days, night, morning, weekend, photos, streak;
        final double[][] v = new double[2][3];

        Fig(List<Msg> msgs, int days) {
            this.days = Math.max(1, days);
            List<List<Long>> ft = Arrays.asList(new ArrayList<>(), new ArrayList<>());
            Msg prev = null, dayFirst = null;
            boolean answered = false;
            int run = 0;
            for (Msg m : msgs) {
                int s = m.send ? 0 : 1;
                n[s]++;
                chars[s] += m.text.length();
                laugh[s] += has(m.text, "ㅋㅋ", "ㅎㅎ") ? 1 : 0;
                emo[s] += has(m.text, "ㅠㅠ", "ㅜㅜ", "^^", "이모티콘", "(하트)", "♥") ? 1 : 0;
                question[s] += m.text.contains("?") ? 1 : 0;
                love[s] += has(m.text, LOVE) ? 1 : 0;
                int h = m.t.getHour();
                night += h < 5 ? 1 : 0;
                morning += h >= 5 && h < 9 ? 1 : 0;
                weekend += m.day().getDayOfWeek().getValue() >= 6 ? 1 : 0;
                photos += m.text.contains("사진") && m.text.length() <= 6 ? 1 : 0;
                perDay.merge(m.day(), 1, Integer::sum);
                if (prev == null || !prev.day().equals(m.day())) {
                    run = prev != null && prev.day().plusDays(1).equals(m.day()) ? run + 1 : 1;
                    streak = Math.max(streak, run);
                    first[s]++;
                    firstBy.put(m.day(), m.send ? "SEND" : "RECV");
                    dayFirst = m;
                    answered = false;
                } else if (!answered && m.send != dayFirst.send) {
                    answered = true;
                    ft.get(s).add(Duration.between(dayFirst.t, m.t).getSeconds());
                }
                if (prev != null && prev.send != m.send) {
                    long gap = Duration.between(prev.t, m.t).getSeconds();
                    if (gap <= 6 * 3600) {
                        replies.get(s).add(gap);
                    }
                }
                prev = m;
            }
            int total = n[0] + n[1];
            for (int s = 0; s < 2; s++) {
                List<Long> l = replies.get(s);
                Collections.sort(l);
                reply[s] = l.isEmpty() ? -1 : l.get(l.size() / 2);
                long sum = 0;
                for (long x : ft.get(s)) {
                    sum += x;
                }
                ftReply[s] = ft.get(s).isEmpty() ? -1 : sum / ft.get(s).size();
                int ns = Math.max(1, n[s]);
                laugh[s] /= ns;
                emo[s] /= ns;
                question[s] /= ns;
                love[s] /= ns;
            }
            int active = Math.max(1, perDay.size());
            for (int s = 0; s < 2; s++) {
                double share = total == 0 ? 0 : n[s] / (double) total;
                double speed = reply[s] < 0 ? 0.3 : 1 / (1 + reply[s] / 600.0);
                double firstShare = first[s] / (double) active;
                double len = chars[s] / (double) Math.max(1, n[s]), other = chars[1 - s] / (double) Math.max(1, n[1 - s]);
                double lenShare = len + other == 0 ? 0 : len / (len + other);
                v[s][0] = score(35 * firstShare + 25 * Math.min(1, 10 * love[s]) + 20 * speed + 20 * Math.min(1, 2 * share));
                v[s][1] = score(40 * speed + 30 * Math.min(1, 2 * share) + 30 * Math.min(1, 3 * laugh[s]));
                v[s][2] = score(40 * Math.min(1, perDay.size() / (double) this.days)
                        + 30 * Math.min(1, total / (double) active / 60) + 30 * Math.min(1, 2 * lenShare));
            }
        }

        int active() {
            return perDay.size();
        }

        double avgLen(int s) {
            return n[s] == 0 ? 0 : chars[s] / (double) n[s];
        }

        double share(int s) {
            return n[0] + n[1] == 0 ? 0 : n[s] / (double) (n[0] + n[1]);
        }

        double firstRate(int s) {
            return perDay.isEmpty() ? 0 : 100.0 * first[s] / perDay.size();
        }
    }

    private static double score(double v) {
        return State.round1(Math.max(0, Math.min(100, v)));
    }

    static boolean has(String text, String... marks) {
        for (String m : marks) {
            if (text.contains(m)) {
                return true;
            }
        }
        return false;
    }

    /** Analyses the partner's stored messages of [f, t] into a new report. */
    static Report analyse(State st, User u, Your y, String type, LocalDate f, LocalDate t) {
        List<Msg> w = new ArrayList<>();
        for (Msg m : y.msgs) {
            if (!m.day().isBefore(f) && !m.day().isAfter(t)) {
                w.add(m);
            }
        }
        List<Report> before = st.reportsOf(u.id, y.id);
        Report prev = before.isEmpty() ? null : before.get(0);
        int days = (int) (t.toEpochDay() - f.toEpochDay() + 1);
        Fig fig = new Fig(w, days);
        String relation = y.emotionHistory.get(0).relation;
        Report rep = new Report();
        rep.id = st.id("r");
        rep.userId = u.id;
        rep.yourId = y.id;
        rep.type = type;
        rep.createTime = State.now14();
        rep.from = f.format(State.D8);
        rep.to = t.format(State.D8);
        rep.send = fig.n[0];
        rep.recv = fig.n[1];
        rep.needCarrot = "PERIOD".equals(type) ? (days + 29) / 30 : 1;
        rep.userV = fig.v[0];
        rep.yourV = fig.v[1];
        rep.userLen = fig.avgLen(0);
        rep.yourLen = fig.avgLen(1);
        rep.lowEval = w.size() < 30 || fig.active() < 3;
        boolean free = State.passActive(u);
        for (String k : TYPES) {
            rep.status.put(k, free ? "FREE" : k.equals("EMOTION") && prev == null ? "FIRST" : "CARROT");
        }
        rep.loveBook = Extras.episodeFor(relation, before.size());
        rep.status.put("LOVEBOOK", "CARROT");
        badges(rep, fig, prev, before.size() + 1);

        Map<String, Object> relationDoc = State.map(
                "speechBubble", "상대: \"" + favourite(w, false) + "\"\n나: \"" + favourite(w, true) + "\"",
                "yourEmotionStatus", status(fig.v[1][0], relation),
                "userFinalValue", values(fig.v[0]));
        Map<String, Object> yourFinal = values(fig.v[1]);
        yourFinal.put("lowEval", rep.lowEval);
        relationDoc.put("yourFinalValue", yourFinal);
        if (prev != null) {
            relationDoc.put("userUpDownValue", values(delta(fig.v[0], prev.userV)));
            relationDoc.put("yourUpDownValue", values(delta(fig.v[1], prev.yourV)));
        }
        String[] periods = {"daily", "weekly", "monthly"};
        Map<String, Object> conversation = new LinkedHashMap<>();
        for (int g = 0; g < 3; g++) {
            List<Object> hist = new ArrayList<>(), conv = new ArrayList<>();
            for (Map.Entry<String, List<Msg>> b : buckets(w, g).entrySet()) {
                Fig bf = new Fig(b.getValue(), g == 0 ? 1 : g == 1 ? 7 : 30);
                String label = b.getKey().substring(b.getKey().indexOf('|') + 1);
                hist.add(0, State.map("analysisDate", label, "userValue", values(bf.v[0]), "yourValue", values(bf.v[1])));
                conv.add(0, State.map("analysisDate", label, "user", State.map("count", bf.n[0], "length", bf.chars[0]),
                        "your", State.map("count", bf.n[1], "length", bf.chars[1])));
            }
            relationDoc.put(periods[g] + "EmotionHistory", hist);
            conversation.put(periods[g] + "Conversation", conv);
        }
        List<Msg> all = y.msgs;
        relationDoc.put("textEmotion", State.map("textEmotionForLove", textRank(w, LOVE),
                "textEmotionForIntimacy", textRank(w, CLOSE)));
        relationDoc.put("highestTextEmotion", State.map("textEmotionForLove", textRank(all, LOVE),
                "textEmotionForIntimacy", textRank(all, CLOSE)));

        List<Map<String, Integer>> others = grams(othersMsgs(st, y));
        Map<String, Object> contents = new LinkedHashMap<>();
        for (int s = 0; s < 2; s++) {
            List<Msg> side = new ArrayList<>();
            for (Msg m : w) {
                if (m.send == (s == 0)) {
                    side.add(m);
                }
            }
            List<String> interest = new ArrayList<>();
            Object pattern = interest(side, interest, prev == null ? null : s == 0 ? prev.userInterest : prev.yourInterest);
            if (s == 0) {
                rep.userInterest = interest;
            } else {
                rep.yourInterest = interest;
            }
            contents.put(s == 0 ? "user" : "your", State.map("detailThemeCount", themes(side),
                    "detailPatternCount", patterns(side, others), "interestPattern", pattern));
        }
        List<Object> badgeDoc = new ArrayList<>();
        for (int b : rep.badges) {
            badgeDoc.add(Arrays.asList(b, BADGES[b - 1][0], BADGES[b - 1][1]));
        }
        rep.emotion = State.map("id", rep.id, "userId", u.id, "yourId", y.id, "type", type, "createTime",
                rep.createTime, "from", rep.from, "to", rep.to, "sendMessageCount", rep.send, "recvMessageCount",
                rep.recv, "relation", relationDoc, "contents", contents, "conversation", conversation, "badge", badgeDoc);

        rep.replyTime = replyTime(rep, fig, prev);
        rep.firstTalk = firstTalk(rep, fig, prev, f, t);
        rep.recommend = recommendTime(w, y.nickname);
        rep.recStatus = prev != null && prev.recStatus.endsWith("OPEN") ? "RENEW" : "NEW";
        rep.recDue = t.plusDays(7).format(State.D8);
        rep.counsels = counsels(fig, prev);

        st.reports.put(rep.id, rep);
        y.emotionReportCount++;
        State.Emotion e = new State.Emotion();
        e.relation = relation;
        e.poll = y.lastPoll;
        e.createTime = rep.createTime;
        e.love = fig.v[1][0];
        e.like = fig.v[1][1];
        e.intimacy = fig.v[1][2];
        y.emotionHistory.add(0, e);
        return rep;
    }

    private static List<Msg> othersMsgs(State st, Your y) {
        List<Msg> l = new ArrayList<>();
        for (Your o : st.yours.values()) {
            if (o != y) {
                l.addAll(o.msgs);
            }
        }
        return l;
    }

    private static Map<String, Object> values(double[] v) {
        return State.map("love", v[0], "like", v[1], "intimacy", v[2]);
    }

    private static double[] delta(double[] a, double[] b) {
        return new double[] {State.round1(a[0] - b[0]), State.round1(a[1] - b[1]), State.round1(a[2] - b[2])};
    }

    private static String status(double love, String relation) {
        boolean lover = "LOVER".equals(relation);
        return love >= 80 ? (lover ? "당신에게 푹 빠져 있어요" : "당신을 가장 편한 친구로 여겨요")
                : love >= 60 ? "당신을 많이 좋아하고 있어요" : love >= 40 ? "당신에게 관심을 두고 있어요"
                : love >= 20 ? "아직은 조심스러운 사이예요" : "조금 더 다가가 볼까요?";
    }

    /** The side's most frequent message of 2 to 30 characters. */
    private static String favourite(List<Msg> w, boolean send) {
        Map<String, Integer> c = new HashMap<>();
        String any = "...";
        for (Msg m : w) {
            if (m.send == send) {
                any = m.text;
                if (m.text.length() >= 2 && m.text.length() <= 30) {
                    c.merge(m.text, 1, Integer::sum);
                }
            }
        }
        String best = top(c, 1).isEmpty() ? any : top(c, 1).get(0);
        best = best.replace(": ", ":").replace("\"", "'");
        return best.length() > 30 ? best.substring(0, 30) : best;
    }

    static List<String> top(Map<String, Integer> c, int k) {
        List<Map.Entry<String, Integer>> l = new ArrayList<>(c.entrySet());
        l.sort((a, b) -> !b.getValue().equals(a.getValue()) ? Integer.compare(b.getValue(), a.getValue())
                : a.getKey().compareTo(b.getKey()));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.size() && i < k; i++) {
            out.add(l.get(i).getKey());
        }
        return out;
    }

    /** Buckets by day (g 0), week (1) or month (2); keys "<sortable>|<label>". */
    private static TreeMap<String, List<Msg>> buckets(List<Msg> w, int g) {
        TreeMap<String, List<Msg>> b = new TreeMap<>();
        for (Msg m : w) {
            LocalDate d = m.day();
            String key = g == 0 ? d + "|" + d.format(DateTimeFormatter.ofPattern("M/d"))
                    : g == 1 ? d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)) + "|"
                    + d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("M/d~"))
                    : YearMonth.from(d) + "|" + YearMonth.from(d).format(DateTimeFormatter.ofPattern("yy.MM"));
            b.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
        }
        return b;
    }

    /** The partner's five messages with the most marks, each with the user's answer after it. */
    private static List<Object> textRank(List<Msg> w, String[] marks) {
        List<Object[]> scored = new ArrayList<>();
        for (int i = 0; i < w.size(); i++) {
            Msg m = w.get(i);
            int sc = 0;
            for (String k : marks) {
                sc += m.text.contains(k) ? 1 : 0;
            }
            if (!m.send && sc > 0) {
                String answer = "";
                for (int j = i + 1; j < w.size() && Duration.between(m.t, w.get(j).t).toHours() < 6; j++) {
                    if (w.get(j).send) {
                        answer = w.get(j).text;
                        break;
                    }
                }
                scored.add(new Object[] {sc, m.text, answer});
            }
        }
        scored.sort((a, b) -> (Integer) b[0] != (int) (Integer) a[0] ? Integer.compare((Integer) b[0], (Integer) a[0])
                : Integer.compare(((String) b[1]).length(), ((String) a[1]).length()));
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < scored.size() && i < 5; i++) {
            l.add(State.map("recvText", scored.get(i)[1], "sendText", scored.get(i)[2]));
        }
        return l;
    }

    static List<String> tokens(String text) {
        List<String> l = new ArrayList<>();
        Matcher m = TOKEN.matcher(text);
        while (m.find()) {
            l.add(m.group());
        }
        return l;
    }

    /** A rule-based word class (no morpheme analyser here): by marks, word lists and endings. */
    static String wordClass(String t) {
        if (t.matches("\\(.+\\)|[ㄱ-ㅣ]+") || !t.matches(".*[가-힣A-Za-z0-9!?.,~…].*")) {
            return "EMOTICON";
        }
        if (t.matches("[!?.,~…]+")) {
            return "SPECIAL";
        }
        if (!t.matches(".*[가-힣].*")) {
            return t.matches("[^A-Za-z0-9]+") ? "EMOTICON" : "ETC";
        }
        if (Arrays.asList(ADVERBS).contains(t) || t.length() > 1 && t.endsWith("히")) {
            return "ADVERB";
        }
        for (String a : ADJECTIVES) {
            if (t.startsWith(a) && t.length() > a.length()) {
                return "ADJECTIVE";
            }
        }
        return VERB.matcher(t).matches() && t.length() > 1 ? "VERV" : "NOUN";
    }

    private static List<Map<String, Integer>> grams(List<Msg> msgs) {
        List<Map<String, Integer>> g = Arrays.asList(new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
        for (Msg m : msgs) {
            List<String> t = tokens(m.text);
            for (int n = 1; n <= 3; n++) {
                for (int i = 0; i + n <= t.size(); i++) {
                    String e = String.join(" ", t.subList(i, i + n));
                    g.get(n).merge(e, 1, Integer::sum);
                    g.get(0).merge(e, 1, Integer::sum);
                }
            }
        }
        return g;
    }

    /**
     * detailPatternCount: for all expressions ("0"), single words ("1"), two ("2") and three
     * ("3"), the top five of each word class, with how much more (%) this side uses it than the
     * other stored chats do (0 = no comparison).
     */
    private static Map<String, Object> patterns(List<Msg> side, List<Map<String, Integer>> others) {
        List<Map<String, Integer>> g = grams(side);
        Map<String, Object> out = new LinkedHashMap<>();
        for (int n = 0; n <= 3; n++) {
            Map<String, Integer> c = g.get(n), o = others.get(n);
            long total = sum(c), otherTotal = sum(o);
            Map<String, Object> byClass = new LinkedHashMap<>();
            for (String pos : POS) {
                Map<String, Integer> sel = new HashMap<>();
                for (Map.Entry<String, Integer> e : c.entrySet()) {
                    String[] words = e.getKey().split(" ");
                    if (pos.equals("ALL") || wordClass(words[words.length - 1]).equals(pos)) {
                        sel.put(e.getKey(), e.getValue());
                    }
                }
                List<Object> rows = new ArrayList<>();
                for (String e : top(sel, 5)) {
                    double p = c.get(e) / (double) total;
                    double q = otherTotal == 0 ? 0 : o.getOrDefault(e, 0) / (double) otherTotal;
                    rows.add(Arrays.asList(e, q > 0 && p > q ? State.round1((p / q - 1) * 100) : 0.0));
                }
                byClass.put(pos, rows);
            }
            out.put(String.valueOf(n), byClass);
        }
        return out;
    }

    private static long sum(Map<String, Integer> c) {
        long s = 0;
        for (int v : c.values()) {
            s += v;
        }
        return s;
    }

    /**
     * Each theme's share of the side's themed messages in whole percent, adding up to 100 (the
     * largest remainders round up); a message counts for a theme when a word starts with one of
     * its keys. A side with no theme word gets "기타" at 100.
     */
    private static List<Object> themes(List<Msg> side) {
        Map<String, Integer> c = new HashMap<>();
        for (Msg m : side) {
            for (String[] th : THEMES) {
                outer:
                for (String w : tokens(m.text)) {
                    for (int k = 1; k < th.length; k++) {
                        if (w.startsWith(th[k])) {
                            c.merge(th[0], 1, Integer::sum);
                            break outer;
                        }
                    }
                }
            }
        }
        List<Object> l = new ArrayList<>();
        if (c.isEmpty()) {
            l.add(Arrays.asList("기타", 100));
            return l;
        }
        long total = sum(c);
        List<String> order = top(c, 8);
        Map<String, Integer> pct = new HashMap<>();
        int left = 100;
        for (String th : order) {
            pct.put(th, (int) (c.get(th) * 100L / total));
            left -= pct.get(th);
        }
        List<String> byRest = new ArrayList<>(order);
        byRest.sort((a, b) -> Long.compare(c.get(b) * 100L % total, c.get(a) * 100L % total));
        for (int i = 0; i < left; i++) {
            pct.merge(byRest.get(i), 1, Integer::sum);
        }
        for (String th : order) {
            l.add(Arrays.asList(th, pct.get(th)));
        }
        return l;
    }

    /** The five most used nouns: [noun, rank change vs the last report ("new", "-", n), text]. */
    private static List<Object> interest(List<Msg> side, List<String> into, List<String> before) {
        Map<String, Integer> c = new HashMap<>();
        for (Msg m : side) {
            for (String w : tokens(m.text)) {
                String n = PARTICLE.matcher(w).replaceAll("");
                if (n.length() >= 2 && n.matches("[가-힣]+") && wordClass(n).equals("NOUN") && !STOP.contains(n)) {
                    c.merge(n, 1, Integer::sum);
                }
            }
        }
        into.addAll(top(c, 5));
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < into.size(); i++) {
            String n = into.get(i);
            int was = before == null ? -1 : before.indexOf(n);
            l.add(Arrays.asList(n, was < 0 ? "new" : was == i ? "-" : String.valueOf(was - i),
                    "'" + n + "' 이야기를 " + c.get(n) + "번 했어요"));
        }
        return l;
    }

    private static void badges(Report rep, Fig f, Report prev, int count) {
        int total = f.n[0] + f.n[1];
        double perActive = total / (double) Math.max(1, f.active());
        boolean[] got = {
            perActive >= 100, f.reply[0] >= 0 && f.reply[0] <= 60, f.reply[1] >= 0 && f.reply[1] <= 60,
            f.firstRate(0) >= 70, f.firstRate(1) >= 70, f.night >= 0.2 * total, f.morning >= 0.2 * total,
            f.weekend >= 0.4 * total, f.streak >= 7, f.streak >= 30, f.avgLen(0) >= 30,
            f.n[0] > 0 && f.avgLen(0) <= 5, (f.laugh[0] * f.n[0] + f.laugh[1] * f.n[1]) >= 0.3 * total,
            f.emo[0] >= 0.2, f.question[0] >= 0.2, f.love[0] >= 0.05, f.love[1] >= 0.05,
            f.share(0) >= 0.45 && f.share(0) <= 0.55, f.share(0) > 0.7 || f.share(1) > 0.7, f.photos > 10,
            !f.perDay.isEmpty() && Collections.max(f.perDay.values()) > 500, f.active() >= 0.8 * f.days, f.active() < 0.3 * f.days,
            f.reply[0] > 3600 && f.reply[1] >= 0 && f.reply[1] <= 600, f.reply[1] > 3600, f.v[1][0] > 80,
            f.v[1][2] > 80, prev != null && f.v[1][1] - prev.yourV[1] > 10, total > 1000, count == 1, count > 5,
        };
        for (int i = 0; i < got.length; i++) {
            if (got[i]) {
                rep.badges.add(i + 1);
            }
        }
    }

    // ---- reply time, first talk, counsel -------------------------------------------------------

    static String fmt(long sec) {
        return sec < 60 ? sec + "초" : sec < 3600 ? sec / 60 + "분" : sec / 3600 + "시간" + (sec % 3600 / 60 > 0
                ? " " + sec % 3600 / 60 + "분" : "");
    }

    /** A gauge position 0..50 (RangeSeekBar's scale) on a log scale up to a day. */
    private static int pos(long sec) {
        return (int) Math.round(50 * Math.min(1, Math.log10(1 + Math.max(0, sec)) / Math.log10(1 + 86400)));
    }

    private static String level(long sec) {
        return sec < 0 ? "기록 없음" : sec <= 60 ? "매우 빠름" : sec <= 300 ? "빠름" : sec <= 1800 ? "보통"
                : sec <= 3600 ? "느림" : "매우 느림";
    }

    private static String grade(long sec) {
        return sec <= 60 ? "VERYGOOD" : sec <= 600 ? "GOOD" : sec <= 3600 ? "BAD" : "VERYBAD";
    }

    private static Map<String, Object> note(int no, String status, String subject, String description) {
        return State.map("no", no, "status", status, "subject", subject, "description", description);
    }

    private static Map<String, Object> mission(String subject, String description, String status, String type) {
        return State.map("subject", subject, "description", description, "status", status, "type", type);
    }

    /** The reply-time report; the green zone is the partner's own pace (half to twice it). */
    private static Map<String, Object> replyTime(Report rep, Fig f, Report prev) {
        Map<String, Object> m = summaryCounts(rep);
        long mine = Math.max(0, f.reply[0]), theirs = Math.max(0, f.reply[1]);
        m.put("userReplyTime", (int) mine);
        m.put("yourReplyTime", (int) theirs);
        m.put("userReplyTimePosition", pos(mine));
        m.put("yourReplyTimePosition", pos(theirs));
        m.put("userReplyTimeLevel", level(f.reply[0]));
        m.put("yourReplyTimeLevel", level(f.reply[1]));
        long pace = Math.max(60, theirs);
        m.put("lowReplyTimeGreenzonePosition", pos(pace / 2));
        m.put("highReplyTimeGreenzonePosition", pos(pace * 2));
        m.put("replyTimeGreenzone", fmt(pace / 2) + " ~ " + fmt(pace * 2));
        m.put("replyTimeGreenzoneDescription", "상대의 답장 속도(" + fmt(theirs) + ")와 비슷하게 답하면 대화가 편안해져요");
        long ftPace = Math.max(60, Math.max(f.ftReply[0], f.ftReply[1]));
        for (int s = 0; s < 2; s++) {
            if (f.ftReply[s] >= 0) {
                String who = s == 0 ? "user" : "your";
                m.put(who + "FirstTalkReplyTime", (int) f.ftReply[s]);
                m.put(who + "FirstTalkReplyTimeLevel", level(f.ftReply[s]));
                m.put(who + "FirstTalkReplyTimePosition", pos(f.ftReply[s]));
            }
        }
        m.put("lowFirstTalkReplyTimeGreenzonePosition", pos(ftPace / 2));
        m.put("highFirstTalkReplyTimeGreenzonePosition", pos(ftPace * 2));
        m.put("firstTalkReplyTimeGreenzone", fmt(ftPace / 2) + " ~ " + fmt(ftPace * 2));
        m.put("firstTalkReplyTimeGreenzoneDescription", "먼저 말을 걸어온 상대에게는 " + fmt(ftPace * 2) + " 안에 답해 주세요");
        List<Object> notes = new ArrayList<>();
        notes.add(note(1, grade(mine), "내 답장 속도", "내 답장 시간은 평균 " + fmt(mine) + "(" + level(f.reply[0]) + ")이에요"));
        notes.add(note(2, grade(theirs), "상대 답장 속도", "상대의 답장 시간은 평균 " + fmt(theirs) + "(" + level(f.reply[1])
                + ")이에요"));
        rep.replyTarget = pace * 2;
        List<Object> pre = new ArrayList<>();
        if (prev != null) {
            long was = Math.max(0, (Integer) prev.replyTime.get("userReplyTime"));
            notes.add(note(3, mine <= was ? "GOOD" : "BAD", "답장 속도 변화", "지난 보고서보다 " + fmt(Math.abs(was - mine))
                    + (mine <= was ? " 빨라졌어요" : " 느려졌어요")));
            pre.add(mission("답장 미션", "답장 시간을 " + fmt(prev.replyTarget) + " 안으로 맞추기",
                    mine <= prev.replyTarget ? "SUCCESS" : "FAIL", "REPLYTIME"));
        }
        if (f.ftReply[0] >= 0) {
            notes.add(note(5, grade(f.ftReply[0]), "선톡 답장", "상대가 먼저 말을 걸면 평균 " + fmt(f.ftReply[0]) + " 뒤에 답했어요"));
        }
        m.put("notifications", notes);
        m.put("preMissions", pre);
        m.put("missions", Collections.singletonList(mission("답장 미션", "다음 분석까지 답장 시간을 "
                + fmt(rep.replyTarget) + " 안으로 맞춰보세요", "NONE", "REPLYTIME")));
        return m;
    }

    /** The first-talk report: who spoke first each day, rates, talk days a month, missions. */
    private static Map<String, Object> firstTalk(Report rep, Fig f, Report prev, LocalDate from, LocalDate to) {
        Map<String, Object> m = summaryCounts(rep);
        float mine = (float) State.round1(f.firstRate(0)), theirs = (float) State.round1(f.firstRate(1));
        m.put("userFirstTalkRate", mine);
        m.put("yourFirstTalkRate", theirs);
        m.put("userFirstTalkRateLevel", rateLevel(mine));
        m.put("yourFirstTalkRateLevel", rateLevel(theirs));
        m.put("userFirstTalkRatePosition", Math.round(mine / 2));
        m.put("lowFirstTalkRateGreenzonePosition", 20);
        m.put("highFirstTalkRateGreenzonePosition", 30);
        m.put("firstTalkRateGreenzone", "40% ~ 60%");
        m.put("firstTalkRateGreenzoneDescription", "서로 번갈아 먼저 말을 거는 사이가 가장 건강해요");
        // the days with a first talk (talk days) in 30 days, on RangeSeekBar's 1..30 day scale
        int perMonth = (int) Math.round(f.active() * 30.0 / f.days);
        m.put("firstTalkFrequency", perMonth);
        m.put("firstTalkFrequencyLevels", new int[] {5, 10, 15, 20});
        m.put("firstTalkFrequencyLevel", "30일 중 " + perMonth + "일");
        m.put("firstTalkFrequencyDescription", perMonth >= 20 ? "거의 매일 대화를 시작하고 있어요"
                : perMonth >= 10 ? "자주 대화를 나누고 있어요" : "대화를 시작하는 날이 적은 편이에요");
        TreeMap<String, String> days = new TreeMap<>();
        for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) {
            days.put(d.format(State.D8), f.firstBy.getOrDefault(d, "NONE"));
        }
        m.put("firstTalks", days);
        List<Object> notes = new ArrayList<>();
        notes.add(note(1, mine >= 50 ? "VERYGOOD" : mine >= 30 ? "GOOD" : mine >= 15 ? "BAD" : "VERYBAD",
                "내 선톡 비율", "대화한 날의 " + Math.round(mine) + "%는 내가 먼저 말을 걸었어요"));
        notes.add(note(4, theirs >= 30 ? "GOOD" : "BAD", "상대 선톡 비율", "대화한 날의 " + Math.round(theirs)
                + "%는 상대가 먼저 말을 걸었어요"));
        rep.firstTarget = f.first[0] + 1;
        List<Object> pre = new ArrayList<>();
        if (prev != null) {
            float was = ((Number) prev.firstTalk.get("userFirstTalkRate")).floatValue();
            notes.add(1, note(2, mine >= was ? "GOOD" : "BAD", "선톡 변화", "지난 보고서보다 내 선톡 비율이 "
                    + Math.round(Math.abs(mine - was)) + "%p " + (mine >= was ? "올랐어요" : "내렸어요")));
            pre.add(mission("선톡 미션", "먼저 " + prev.firstTarget + "번 말 걸기",
                    f.first[0] >= prev.firstTarget ? "SUCCESS" : "FAIL", "FASTREPLY"));
        }
        m.put("notifications", notes);
        m.put("preMissions", pre);
        m.put("missions", Collections.singletonList(mission("선톡 미션", "다음 분석까지 먼저 " + rep.firstTarget
                + "번 말을 걸어보세요", "NONE", "FASTREPLY")));
        return m;
    }

    private static String rateLevel(float rate) {
        return rate >= 60 ? "많음" : rate >= 40 ? "적당함" : rate >= 20 ? "적음" : "매우 적음";
    }

    /** The weekday and hour the partner talks most, with the reasons from the messages. */
    private static Map<String, Object> recommendTime(List<Msg> w, String nickname) {
        int[] byDay = new int[7], byHour = new int[24];
        long[] replySum = new long[24];
        int[] replyN = new int[24];
        Msg prev = null;
        for (Msg m : w) {
            if (!m.send) {
                byDay[m.t.getDayOfWeek().getValue() - 1]++;
                byHour[m.t.getHour()]++;
                if (prev != null && prev.send && Duration.between(prev.t, m.t).toHours() < 6) {
                    replySum[m.t.getHour()] += Duration.between(prev.t, m.t).getSeconds();
                    replyN[m.t.getHour()]++;
                }
            }
            prev = m;
        }
        int d = argmax(byDay), h = argmax(byHour);
        String time = (h < 12 ? "오전 " : "오후 ") + (h % 12 == 0 ? 12 : h % 12) + "시";
        List<String> reasons = new ArrayList<>();
        reasons.add(nickname + "님은 " + WEEK[d] + "에 가장 많이 대화했어요(" + byDay[d] + "개)");
        reasons.add(time + "에 보낸 메시지가 가장 많았어요(" + byHour[h] + "개)");
        if (replyN[h] > 0) {
            reasons.add("이 시간대 평균 답장 시간은 " + fmt(replySum[h] / replyN[h]) + "이에요");
        }
        return State.map("recommendFirstTalkTime", time, "recommendFirstTalkTimeWeek", WEEK[d],
                "recommendFirstTalkTimeReasons", reasons);
    }

    private static int argmax(int[] a) {
        int best = 0;
        for (int i = 1; i < a.length; i++) {
            best = a[i] > a[best] ? i : best;
        }
        return best;
    }

    /** Five counsels graded 1 (best) to 6 from the figures; locked until bought (E7). */
    private static List<Map<String, Object>> counsels(Fig f, Report prev) {
        long mine = Math.max(0, f.reply[0]), theirs = Math.max(0, f.reply[1]);
        double firstShare = f.firstRate(0), share = f.share(0) * 100;
        double lenShare = f.avgLen(0) + f.avgLen(1) == 0 ? 50 : 100 * f.avgLen(0) / (f.avgLen(0) + f.avgLen(1));
        double[] score = {100 / (1 + mine / 600.0), 100 - Math.abs(firstShare - 50) * 2, 100 - Math.abs(share - 50) * 2,
            100 - Math.abs(lenShare - 50) * 2, Math.min(100, f.love[0] * 1000)};
        String[] subject = {"답장 속도", "선톡 균형", "대화량 균형", "대화 길이", "애정 표현"};
        String[] says = {
            "내 답장 시간은 평균 " + fmt(mine) + ", 상대는 " + fmt(theirs) + "이에요. ",
            "대화한 날의 " + Math.round(firstShare) + "%는 내가 먼저 말을 걸었어요. ",
            "주고받은 메시지의 " + Math.round(share) + "%가 내 메시지예요. ",
            "내 메시지는 평균 " + Math.round(f.avgLen(0)) + "자, 상대는 " + Math.round(f.avgLen(1)) + "자예요. ",
            "내 메시지의 " + State.round1(f.love[0] * 100) + "%에 애정 표현이 들어 있어요. ",
        };
        List<Map<String, Object>> l = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int g = Math.min(6, 1 + (int) ((100 - Math.max(0, score[i])) / 17));
            String advice = g <= 2 ? "지금처럼만 해 주세요." : g <= 4 ? "조금만 더 신경 쓰면 훨씬 좋아질 거예요."
                    : "상대의 입장에서 한 번 더 생각해 보세요.";
            boolean was = prev != null && prev.counselOpen.contains(i + 1);
            l.add(State.map("number", i + 1, "subject", subject[i], "description", says[i] + advice,
                    "status", was ? "RENEW" : "NEW", "grade", g, "gradeDescription", GRADES[g - 1]));
        }
        return l;
    }
}
