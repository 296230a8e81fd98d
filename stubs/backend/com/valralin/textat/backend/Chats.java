// Stand-in for the app's backend (used by the tests and by the README's start): chat upload and
// parsing (KakaoTalk, LINE, the app's SMS lines), the analysis job the app polls, stored messages.
package com.valralin.textat.backend;

import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Raw;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.Msg;
import com.valralin.textat.backend.State.User;
import com.valralin.textat.backend.State.Your;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Chats {
    private static final List<String> MONTHS = Arrays.asList("jan", "feb", "mar", "apr", "may", "jun", "jul", "aug",
            "sep", "oct", "nov", "dec");
    private static final String AMPM = "(오전|오후|[AaPp]\\.?[Mm]\\.?)";
    /** The stamps a KakaoTalk line starts with (the formats FileService knows), then ", name : text". */
    private static final Pattern[] KAKAO = {
        Pattern.compile("^(\\d{4})년 (\\d{1,2})월 (\\d{1,2})일 " + AMPM + "? ?(\\d{1,2}):(\\d{2})"),
        Pattern.compile("^(\\d{4})[.\\-/] ?(\\d{1,2})[.\\-/] ?(\\d{1,2})\\.? ?" + AMPM + "? ?(\\d{1,2}):(\\d{2})(?::\\d{2})? ?"
                + AMPM + "?"),
        Pattern.compile("^([A-Za-z]{3})[a-z]* (\\d{1,2}), (\\d{4}),? (?:at )?(\\d{1,2}):(\\d{2}) ?" + AMPM + "?"),
        Pattern.compile("^(\\d{1,2}) ([A-Za-z]{3})[a-z]*,? (\\d{4}),? (?:at )?(\\d{1,2}):(\\d{2}) ?" + AMPM + "?"),
        Pattern.compile("^(\\d{1,2})/(\\d{1,2})/(\\d{4}),? (\\d{1,2}):(\\d{2}) ?" + AMPM + "?"),
        Pattern.compile("^(\\d{1,2}):(\\d{2}) ?" + AMPM + "?, ?(\\d{1,2}) ([A-Za-z]{3})[a-z]*,? (\\d{4})"),
    };
    private static final Pattern SPEAKER = Pattern.compile("^,? ?([^:]+?) : ?(.*)$");
    private static final Pattern LINE_DAY = Pattern.compile("^(\\d{4})[/.](\\d{1,2})[/.](\\d{1,2})\\(?[^)]*\\)?$");
    private static final Pattern LINE_MSG = Pattern.compile("^" + AMPM + "? ?(\\d{1,2}):(\\d{2}) ?" + AMPM
            + "?\\t([^\\t]*)\\t?(.*)$");
    private static final Pattern SMS = Pattern.compile("^([SR]) (\\d{4})-(\\d{2})-(\\d{2}) (\\d{2}):(\\d{2}) ?(.*)$");

    private Chats() {
    }

    static void register(BackendServer s) {
        s.on("POST", "/api/{u}/your/{y}/message/{kind}", true, Chats::upload);
        s.on("GET", "/api/{u}/your/{y}/emotion_report/analysis_status/{a}", true, r -> {
            Partners.of(r);
            State.Job j = r.server.state.jobs.get(r.v[2]);
            return j == null ? State.map("analysisStatus", "FAIL")
                    : State.map("analysisStatus", j.status, "emotionReportId", j.reportId, "review", j.review);
        });
    }

    /** A parsed chat: its messages and the speakers seen (name → is the user). */
    static final class Chat {
        final List<Msg> msgs = new ArrayList<>();
        final Set<String> speakers = new LinkedHashSet<>();
    }

    /**
     * Stores the chat and starts its analysis. Refuses a group chat, an empty conversation, a file
     * already analysed for the same range, and a period the user can't pay (ceil(days/30) carrots).
     */
    private static Object upload(Req r) {
        State st = r.server.state;
        User u = r.user;
        Your y = Partners.of(r);
        byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (file == null || file.length == 0) {
            throw new Fail(400, "upload fail");
        }
        String text = new String(file, StandardCharsets.UTF_8).replace("\uFEFF", "").replace("\r", "");
        List<Msg> msgs;
        switch (r.v[2]) {
            case "kakaotalkfile":
                // A file that is not a KakaoTalk export (no "... 카카오톡 대화" header line) is refused.
                if (!text.contains("카카오톡 대화") && !text.contains("KakaoTalk Chats")) {
                    throw new Fail(400, "upload fail");
                }
                msgs = speakers(kakao(text), text, u, y);
                break;
            case "linefile":
                msgs = speakers(line(text), text, u, y);
                break;
            case "androidsms":
                msgs = sms(text);
                break;
            default:
                throw new Fail(400, "NOT_SUPPORT");
        }
        String from = r.p("from", ""), to = r.p("to", "");
        boolean period = !from.isEmpty() && !to.isEmpty();
        LocalDate last = msgs.isEmpty() ? LocalDate.now() : msgs.get(msgs.size() - 1).day();
        LocalDate f = period ? State.date(from) : last.minusDays(29);
        LocalDate t = period ? State.date(to) : last;
        if (f == null || t == null || f.isAfter(t)) {
            throw new Fail(400, "upload fail");
        }
        if (period && !State.passActive(u)) {
            long days = t.toEpochDay() - f.toEpochDay() + 1;
            if (u.carrotCount < (days + 29) / 30) {
                throw new Fail(400, "carrotfalse");
            }
        }
        String key = State.sha256(file) + "|" + from + "|" + to;
        String done = y.analysed.get(key);
        if (done != null && st.reports.containsKey(done)) {
            throw new Fail(400, "{\"alreadyAnalyzed\":\"" + done + "\"}");
        }
        boolean any = false;
        for (Msg m : msgs) {
            any |= !m.day().isBefore(f) && !m.day().isAfter(t);
        }
        if (!any) {
            throw new Fail(400, "zeroconversationfalse");
        }
        merge(y, msgs);
        State.Job job = new State.Job();
        String jobId = st.id("a");
        st.jobs.put(jobId, job);
        String type = period ? "PERIOD" : "RECENT";
        r.server.jobs.submit(() -> {
            synchronized (st) {
                job.status = "ING";
            }
            try {
                synchronized (st) {
                    State.Report rep = Reports.analyse(st, u, y, type, f, t);
                    y.analysed.put(key, rep.id);
                    job.reportId = rep.id;
                    if (!u.reviewAsked && st.reportsOf(u.id, null).size() >= 2) {
                        u.reviewAsked = true;
                        job.review = "텍스텟 분석이 도움이 되셨나요? 리뷰로 응원해주세요!";
                    }
                    job.status = "END";
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                synchronized (st) {
                    job.status = "FAIL";
                }
            }
        });
        // The app reads analysisStatusId at the top level of this multipart reply.
        return Raw.json("{\"result\":\"" + jobId + "\",\"analysisStatusId\":\"" + jobId + "\"}");
    }

    /** A new upload replaces the stored messages of the time span it covers. */
    private static void merge(Your y, List<Msg> msgs) {
        if (!msgs.isEmpty()) {
            LocalDateTime a = msgs.get(0).t, b = msgs.get(msgs.size() - 1).t;
            y.msgs.removeIf(m -> !m.t.isBefore(a) && !m.t.isAfter(b));
            y.msgs.addAll(msgs);
            y.msgs.sort((m1, m2) -> m1.t.compareTo(m2.t));
        }
        y.userMessageCount = 0;
        y.yourMessageCount = 0;
        for (Msg m : y.msgs) {
            if (m.send) {
                y.userMessageCount++;
            } else {
                y.yourMessageCount++;
            }
        }
    }

    // ---- parsing -------------------------------------------------------------------------------

    private static int hour(String ampm, int h) {
        if (ampm == null) {
            return h;
        }
        boolean pm = ampm.startsWith("오후") || ampm.toLowerCase().startsWith("p");
        return h % 12 + (pm ? 12 : 0);
    }

    /** KakaoTalk lines "<stamp>, <name> : <text>"; other lines continue the message before. */
    static Chat kakao(String text) {
        Chat c = new Chat();
        String[] lines = text.split("\n");
        for (int n = 1; n < lines.length; n++) {
            String line = lines[n];
            LocalDateTime t = null;
            int end = 0;
            for (int k = 0; k < KAKAO.length && t == null; k++) {
                Matcher m = KAKAO[k].matcher(line);
                if (m.find()) {
                    t = stamp(k, m);
                    end = m.end();
                }
            }
            Matcher sp = t == null ? null : SPEAKER.matcher(line.substring(end));
            if (sp != null && sp.matches()) {
                c.speakers.add(sp.group(1).trim());
                c.msgs.add(new Msg(t, false, sp.group(1).trim() + "\u0000" + sp.group(2)));
            } else if (t == null && !c.msgs.isEmpty() && !line.trim().isEmpty()) {
                Msg p = c.msgs.remove(c.msgs.size() - 1);
                c.msgs.add(new Msg(p.t, false, p.text + " " + line.trim()));
            }
        }
        return c;
    }

    private static LocalDateTime stamp(int k, Matcher m) {
        try {
            switch (k) {
                case 0:
                    return LocalDateTime.of(num(m, 1), num(m, 2), num(m, 3), hour(m.group(4), num(m, 5)), num(m, 6));
                case 1:
                    return LocalDateTime.of(num(m, 1), num(m, 2), num(m, 3),
                            hour(m.group(4) != null ? m.group(4) : m.group(7), num(m, 5)), num(m, 6));
                case 2:
                    return LocalDateTime.of(num(m, 3), month(m.group(1)), num(m, 2), hour(m.group(6), num(m, 4)),
                            num(m, 5));
                case 3:
                    return LocalDateTime.of(num(m, 3), month(m.group(2)), num(m, 1), hour(m.group(6), num(m, 4)),
                            num(m, 5));
                case 4:
                    return LocalDateTime.of(num(m, 3), num(m, 2), num(m, 1), hour(m.group(6), num(m, 4)), num(m, 5));
                default:
                    return LocalDateTime.of(num(m, 6), month(m.group(5)), num(m, 4), hour(m.group(3), num(m, 1)),
                            num(m, 2));
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int num(Matcher m, int g) {
        return Integer.parseInt(m.group(g));
    }

    private static int month(String s) {
        return MONTHS.indexOf(s.toLowerCase()) + 1;
    }

    /** LINE backup: a day header "2024/01/05(금)", then "오후 3:21\tname\ttext" lines. */
    static Chat line(String text) {
        Chat c = new Chat();
        LocalDate day = null;
        for (String line : text.split("\n")) {
            Matcher d = LINE_DAY.matcher(line.trim());
            Matcher m = LINE_MSG.matcher(line);
            if (d.matches()) {
                try {
                    day = LocalDate.of(num(d, 1), num(d, 2), num(d, 3));
                } catch (RuntimeException e) {
                    day = null;
                }
            } else if (day != null && m.matches() && !m.group(5).isEmpty()) {
                int h = hour(m.group(1) != null ? m.group(1) : m.group(4), num(m, 2));
                c.speakers.add(m.group(5).trim());
                c.msgs.add(new Msg(day.atTime(h % 24, num(m, 3)), false, m.group(5).trim() + "\u0000" + m.group(6)));
            } else if (!c.msgs.isEmpty() && !line.trim().isEmpty() && day != null) {
                Msg p = c.msgs.remove(c.msgs.size() - 1);
                c.msgs.add(new Msg(p.t, false, p.text + " " + line.trim()));
            }
        }
        return c;
    }

    /**
     * Decides who is the user in a named chat: the partner is the one the header names ("X 님과
     * 카카오톡 대화", "[LINE] X와의 대화", "... with X"), else the one with the partner's nickname;
     * the other speaker is the user. More than two speakers is a group chat.
     */
    private static List<Msg> speakers(Chat c, String text, User u, Your y) {
        if (c.speakers.size() > 2) {
            throw new Fail(400, "group message");
        }
        String head = text.split("\n", 2)[0].trim();
        String partner = null;
        for (String s : c.speakers) {
            if (head.contains(s) && !s.equals(u.nickname)) {
                partner = s;
            }
        }
        for (String s : c.speakers) {
            if (partner == null && (s.equals(y.nickname) || !s.equals(u.nickname) && c.speakers.size() == 1)) {
                partner = s;
            }
        }
        if (partner == null) {
            for (String s : c.speakers) {
                if (!s.equals(u.nickname)) {
                    partner = s;
                    break;
                }
            }
        }
        List<Msg> out = new ArrayList<>();
        for (Msg m : c.msgs) {
            String[] nt = m.text.split("\u0000", 2);
            out.add(new Msg(m.t, !nt[0].equals(partner), nt[1].trim()));
        }
        out.sort((a, b) -> a.t.compareTo(b.t));
        return out;
    }

    /** The app's SMS lines "S|R yyyy-MM-dd HH:mm body" (PatternSMS); S is the user. */
    static List<Msg> sms(String text) {
        List<Msg> out = new ArrayList<>();
        for (String line : text.split("\n")) {
            Matcher m = SMS.matcher(line);
            if (m.matches()) {
                try {
                    out.add(new Msg(LocalDateTime.of(num(m, 2), num(m, 3), num(m, 4), num(m, 5), num(m, 6)),
                            m.group(1).equals("S"), m.group(7).trim()));
                } catch (RuntimeException ignored) {
                    // not a date: skip the line
                }
            }
        }
        out.sort((a, b) -> a.t.compareTo(b.t));
        return out;
    }
}
