// Stand-in for the app's backend (used by the tests and by the README's start): the worry postbox
// (letters and green-light polls to other users, replies, votes, likes, withdrawals, TEXTAT letters).
package com.valralin.textat.backend;

import com.google.gson.JsonObject;
import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Raw;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.Letter;
import com.valralin.textat.backend.State.User;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Letters {
    private static final Map<String, Object> LETTER_PRICE = State.map("3", 1, "5", 2, "10", 3);
    private static final Map<String, Object> GREEN_PRICE = State.map("50", 1, "100", 2, "200", 3, "500", 5);

    private Letters() {
    }

    static void register(BackendServer s) {
        String b = "/api/{u}/worrypostbox";
        s.on("GET", b, true, Letters::list);
        s.on("POST", b + "/letter", true, Letters::send);
        s.on("POST", b + "/letter/attachment", true, Letters::send);
        s.on("GET", b + "/letter/emotion_report", true, r -> Reports.page(r.server.state.reportsOf(r.user.id, null),
                r.i("index", 0), 5, Reports::summary));
        s.on("GET", b + "/letter/textat/{id}/{time}", true, r -> {
            Letter l = copy(r);
            l.modified = false;
            render(r.server.state, l);
            return State.map("letter", l, "worryPostbox", postbox(r.server.state, r.user));
        });
        s.on("POST", b + "/letter/{id}/reply", true, Letters::reply);
        s.on("GET", b + "/letter/{id}/replies", true, r -> State.map("replies",
                comments(r.server.state, orig(r.server.state, copy(r)), r.p("createTime"))));
        s.on("POST", b + "/letter/{id}/green_light", true, Letters::vote);
        s.on("POST", b + "/letter/{id}/like", true, Letters::like);
        s.on("POST", b + "/letter/{id}/like_count", true, r -> rate(r, true));
        s.on("POST", b + "/letter/{id}/dislike_count", true, r -> rate(r, false));
        s.on("GET", b + "/letter/{id}/emotion_report", true, Letters::report);
        s.on("POST", b + "/letter/{id}/delete", true, Letters::delete);
        s.on("POST", b + "/letter/{id}/demolition", true, Letters::demolish);
        s.on("GET", b + "/letter/{id}/attachment/{name}", true, r -> {
            byte[] img = orig(r.server.state, copy(r)).files.get(r.v[2]);
            if (img == null) {
                throw new Fail(404, "notfound");
            }
            return new Raw("image/jpeg", img);
        });
        s.on("GET", b + "/letter/{id}", true, Letters::get);
        s.on("GET", "/letter/welcome", false, r -> Raw.html("<!DOCTYPE HTML><html><head><meta charset=\"utf-8\">"
                + "</head><body><h3>텍스텟에 오신 것을 환영해요</h3><p>상대를 추가하고 대화를 올리면 감정 보고서를 받을 수 "
                + "있어요. 고민이 있다면 고민 편지나 그린라이트를 보내 보세요.</p></body></html>"));
    }

    /** The TEXTAT letter every new user finds in the postbox; its body is the page's URL. */
    static void welcome(BackendServer s, User u) {
        Letter l = new Letter();
        l.id = s.state.id("l");
        l.type = "TEXTAT";
        l.subType = "LETTER";
        l.status = "OPEN";
        l.nickname = "텍스텟";
        l.subject = "텍스텟에 오신 것을 환영해요";
        l.body = s.base + "/letter/welcome";
        l.createTime = State.now17();
        l.owner = u.id;
        l.modified = true;
        l.likes = new ArrayList<>();
        s.state.letters.put(l.id, l);
    }

    static int newCount(State st, User u) {
        Map<String, Object> p = postbox(st, u);
        return (Integer) p.get("newSendCount") + (Integer) p.get("newRecvCount");
    }

    private static Map<String, Object> postbox(State st, User u) {
        int send = 0, recv = 0;
        for (Letter l : st.letters.values()) {
            if (u.id.equals(l.owner) && !l.reply && l.modified) {
                if ("SEND".equals(l.type)) {
                    send++;
                } else {
                    recv++;
                }
            }
        }
        return State.map("id", "p" + u.id, "userId", u.id, "priority", 0, "newSendCount", send, "newRecvCount", recv);
    }

    private static Map<String, Object> price(User u) {
        long since = u.lastFreeGreenLight == null ? 7
                : ChronoUnit.DAYS.between(State.date(u.lastFreeGreenLight), LocalDate.now());
        return State.map("firstWrite", u.firstWrite, "freeGreenLight", (int) Math.max(0, 7 - since),
                "default", LETTER_PRICE, "greenLight", GREEN_PRICE);
    }

    /** The viewer's own letter (copy, original or TEXTAT letter) of path variable 2, or letterfalse. */
    private static Letter copy(Req r) {
        Letter l = r.server.state.letters.get(r.v[1]);
        if (l == null || l.reply || !r.user.id.equals(l.owner)) {
            throw new Fail(400, "letterfalse");
        }
        return l;
    }

    private static Letter orig(State st, Letter l) {
        return l.original == null ? l : st.letters.get(l.original);
    }

    private static List<Letter> copies(State st, Letter o) {
        List<Letter> l = new ArrayList<>();
        for (Letter c : st.letters.values()) {
            if (o.id.equals(c.original) && !c.reply) {
                l.add(c);
            }
        }
        return l;
    }

    /** Sets the list text "to": first line who, second line the state. */
    private static Letter render(State st, Letter l) {
        Letter o = orig(st, l);
        boolean green = "GREENLIGHT".equals(l.subType);
        if ("TEXTAT".equals(l.type)) {
            l.to = "텍스텟 팀";
        } else if (l == o) {
            l.to = green ? "투표 " + o.replyCount + "/" + o.maxReplyCount : o.sentTo + "명에게 보낸 편지\n"
                    + ("DEMOLITION".equals(o.status) ? "회수함" : "답장 " + o.replyCount + "개");
        } else {
            l.to = green ? (l.greenLight == null ? "투표 대기" : "투표 완료") : o.nickname + "님의 편지\n"
                    + ("OPEN".equals(l.status) ? "답장 대기" : "COMPLETE".equals(l.status) ? "답장 완료"
                    : "CLOSE".equals(l.status) ? "마감" : "회수됨");
        }
        return l;
    }

    private static Object list(Req r) {
        State st = r.server.state;
        boolean sent = "SEND".equals(r.p("type"));
        List<Letter> mine = new ArrayList<>();
        for (Letter l : st.letters.values()) {
            if (r.user.id.equals(l.owner) && !l.reply && sent == "SEND".equals(l.type)) {
                mine.add(0, render(st, l));
            }
        }
        return State.map("price", price(r.user), "worryPostbox", postbox(st, r.user),
                "letters", Reports.page(mine, r.i("index", 0), 10, l -> l));
    }

    /**
     * Does the user belong to the group code (job A|a|b|c, relation A|f|l, sex A|m|f)? A code of
     * three is read by position; a shorter one (unchecked parts left out) by its letters.
     */
    private static boolean inGroup(State st, User u, String group) {
        String g = group == null ? "" : group;
        char job = 'A', rel = 'A', sex = 'A';
        if (g.length() == 3) {
            job = g.charAt(0);
            rel = g.charAt(1);
            sex = g.charAt(2);
        } else {
            for (int i = 0; i < g.length(); i++) {
                char c = g.charAt(i);
                if ("abc".indexOf(c) >= 0) {
                    job = c;
                } else if (c == 'l' || c == 'f' && i + 1 < g.length()) {
                    rel = c;
                } else if (c == 'm' || c == 'f') {
                    sex = c;
                }
            }
        }
        return (job == 'A' || Arrays.asList("STUDENT", "COLLEGIAN", "CIVILIAN").get(job - 'a').equals(u.job))
                && (rel == 'A' || st.yoursOf(u.id).isEmpty() || rel == relation(st, u).charAt(0))
                && (sex == 'A' || (sex == 'm') == "MALE".equals(u.sex));
    }

    /** The user's relation letter for green-light counters: l if the first partner is a lover, else f. */
    private static String relation(State st, User u) {
        List<State.Your> ys = st.yoursOf(u.id);
        return !ys.isEmpty() && "LOVER".equals(ys.get(0).emotionHistory.get(0).relation) ? "l" : "f";
    }

    /** W2/W3: pays the stamp (first letter and the weekly 10-vote stamp are free) and delivers. */
    private static Object send(Req r) {
        State st = r.server.state;
        User u = r.user;
        String subject = r.p("subject", ""), body = r.p("body", "");
        if (subject.trim().isEmpty()) {
            throw new Fail(400, "subjectfalse");
        }
        if (subject.length() > 140) {
            throw new Fail(400, "subjectlengthfalse");
        }
        if (body.trim().isEmpty()) {
            throw new Fail(400, "bodyfalse");
        }
        if (body.length() > 3000) {
            throw new Fail(400, "bodylengthfalse");
        }
        boolean green = "true".equals(r.p("greenLight"));
        int max = r.i("maxReplyCount", 0);
        Object cost = green ? (max == 10 ? Integer.valueOf(0) : GREEN_PRICE.get(String.valueOf(max)))
                : u.firstWrite ? Integer.valueOf(0) : LETTER_PRICE.get(String.valueOf(max));
        if (cost == null || !green && !LETTER_PRICE.containsKey(String.valueOf(max))) {
            throw new Fail(400, "maxreplycountfalse");
        }
        if (green && max == 10 && (Integer) price(u).get("freeGreenLight") > 0) {
            throw new Fail(400, "carrotfalse");
        }
        State.pay(u, (Integer) cost);
        if (green && max == 10) {
            u.lastFreeGreenLight = State.today();
        } else if (!green) {
            u.firstWrite = false;
        }
        Letter o = new Letter();
        o.id = st.id("l");
        o.type = "SEND";
        o.subType = green ? "GREENLIGHT" : "LETTER";
        o.status = "OPEN";
        o.nickname = r.p("nickname", "").isEmpty() ? "익명" : r.p("nickname");
        o.sex = u.sex;
        o.avatar = u.avatar;
        o.subject = subject;
        o.body = body;
        o.createTime = State.now17();
        o.maxReplyCount = max;
        o.hideMessage = "true".equals(r.p("hideMessage"));
        o.group = green ? null : r.p("group", "");
        String rep = r.p("emotionReportId", "");
        State.Report report = st.reports.get(rep);
        o.emotionReportId = report != null && report.userId.equals(u.id) ? rep : null;
        o.greenLightAnswer = green ? r.p("greenLightAnswer") : null;
        o.redLightAnswer = green ? r.p("redLightAnswer") : null;
        o.owner = u.id;
        o.likes = new ArrayList<>();
        o.files.putAll(r.files);
        o.attachment = r.files.isEmpty() ? null : new ArrayList<>(r.files.keySet());
        if (green) {
            o.greenLight = State.map();
            for (String key : new String[] {"aff", "afm", "alf", "alm", "bff", "bfm", "blf", "blm", "cff", "cfm",
                "clf", "clm"}) {
                for (String vote : new String[] {"Y", "N", "D"}) {
                    o.greenLight.put(key + vote, 0);
                }
            }
        }
        st.letters.put(o.id, o);
        // The users of the group who were active last get the letter first.
        List<User> users = st.liveUsers();
        Collections.reverse(users);
        users.sort(Comparator.comparing((User x) -> x.lastLoginTime == null ? "" : x.lastLoginTime).reversed());
        int sent = 0;
        for (User to : users) {
            if (sent < max && to != u && !to.dormant && (green || inGroup(st, to, o.group))) {
                Letter c = BackendServer.GSON.fromJson(BackendServer.GSON.toJson(o), Letter.class);
                c.id = st.id("l");
                c.type = "RECV";
                c.greenLight = null;
                c.owner = to.id;
                c.original = o.id;
                c.modified = true;
                st.letters.put(c.id, c);
                sent++;
            }
        }
        o.sentTo = sent;
        return State.map("user", u);
    }

    private static Letter newReply(State st, User u, Letter o, String body, boolean anonymous) {
        Letter re = new Letter();
        re.id = st.id("l");
        re.reply = true;
        re.subType = o.subType;
        re.status = "OPEN";
        re.nickname = anonymous ? "익명" : u.nickname;
        re.sex = u.sex;
        re.avatar = u.avatar;
        re.body = body;
        re.createTime = State.now17();
        re.owner = u.id;
        re.original = o.id;
        st.letters.put(re.id, re);
        if (!u.id.equals(o.owner)) {
            o.modified = true;
        }
        return re;
    }

    private static List<Letter> replies(State st, Letter o, String by) {
        List<Letter> l = new ArrayList<>();
        for (Letter re : st.letters.values()) {
            if (re.reply && o.id.equals(re.original) && (by == null || by.equals(re.owner))) {
                l.add(re);
            }
        }
        return l;
    }

    /** Green-light comments, newest first, 20 a page, older than the createTime cursor. */
    private static List<Letter> comments(State st, Letter o, String before) {
        List<Letter> all = replies(st, o, null), l = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && l.size() < 20; i--) {
            if (before == null || before.isEmpty() || all.get(i).createTime.compareTo(before) < 0) {
                l.add(all.get(i));
            }
        }
        return l;
    }

    private static Letter best(State st, Letter o) {
        Letter best = null;
        for (Letter re : replies(st, o, null)) {
            best = re.likeCount > 0 && (best == null || re.likeCount > best.likeCount) ? re : best;
        }
        return best;
    }

    /** A letter is full when it has its replies (votes) or every copy is answered; open copies close. */
    private static void closeIfFull(State st, Letter o) {
        boolean open = false;
        for (Letter c : copies(st, o)) {
            open |= "OPEN".equals(c.status);
        }
        if (o.replyCount >= o.maxReplyCount || !open) {
            o.status = "CLOSE";
            for (Letter c : copies(st, o)) {
                if ("OPEN".equals(c.status)) {
                    c.status = "CLOSE";
                    c.modified = true;
                }
            }
        }
    }

    /** W11: the viewer's copy, the original, the replies the viewer may read. */
    private static Object get(Req r) {
        State st = r.server.state;
        Letter c = copy(r), o = orig(st, c);
        c.modified = false;
        boolean green = "GREENLIGHT".equals(o.subType);
        Map<String, Object> m = State.map("letter", render(st, c), "sendLetter", render(st, o),
                "worryPostbox", postbox(st, r.user),
                "replies", green ? comments(st, o, null) : replies(st, o, c == o ? null : r.user.id),
                "replyMinCount", 10, "replyMaxCount", 500, "bestReply", green ? best(st, o) : null);
        return m;
    }

    /** W5: a reply to a received letter (10..500 chars, rewarded), or a comment under a green light. */
    private static Object reply(Req r) {
        State st = r.server.state;
        Letter c = copy(r), o = orig(st, c);
        String body = r.p("body", "").trim();
        if ("GREENLIGHT".equals(o.subType)) {
            if (body.isEmpty() || body.length() > 140 || c != o && c.greenLight == null) {
                throw new Fail(400, "letterfalse");
            }
            Letter re = newReply(st, r.user, o, body, false);
            re.greenLight = State.map("select", c == o || c.greenLight == null ? "" : c.greenLight.get("select"));
            o.greenLightReplyCount++;
            return State.map("reply", re);
        }
        if (c == o || !"OPEN".equals(c.status) || "DEMOLITION".equals(o.status)) {
            throw new Fail(400, "letterfalse");
        }
        if (body.isEmpty()) {
            throw new Fail(400, "bodyfalse");
        }
        if (body.length() < 10 || body.length() > 500) {
            throw new Fail(400, "bodylengthfalse");
        }
        Letter re = newReply(st, r.user, o, body, "true".equals(r.p("hideNickname")));
        c.status = "COMPLETE";
        o.replyCount++;
        closeIfFull(st, o);
        State.addPieces(r.user, 1);
        return State.map("to", render(st, c).to, "user", r.user, "replies", Arrays.asList(re),
                "reward", "따뜻한 답장 고마워요! 당근 조각 1개를 드렸어요.");
    }

    /** W7: a vote Y|N|D counted under the voter's job, relation and sex. */
    private static Object vote(Req r) {
        State st = r.server.state;
        User u = r.user;
        Letter c = copy(r), o = orig(st, c);
        String v = r.p("greenLight", "");
        if (c == o || !"GREENLIGHT".equals(o.subType) || !"OPEN".equals(c.status) || c.greenLight != null
                || !v.matches("[YND]")) {
            throw new Fail(400, "letterfalse");
        }
        String key = "abc".charAt(Math.max(0, Arrays.asList("STUDENT", "COLLEGIAN", "CIVILIAN").indexOf(u.job)))
                + relation(st, u) + ("MALE".equals(u.sex) ? "m" : "f") + v;
        o.greenLight.put(key, (Integer) o.greenLight.get(key) + 1);
        c.greenLight = State.map("select", v);
        c.status = "COMPLETE";
        o.replyCount++;
        o.modified = true;
        closeIfFull(st, o);
        return State.map("greenLight", o.greenLight, "replies", comments(st, o, null), "bestReply", best(st, o));
    }

    private static Letter replyOf(Req r) {
        Letter re = r.server.state.letters.get(r.v[1]);
        if (re == null || !re.reply) {
            throw new Fail(400, "letterfalse");
        }
        return re;
    }

    /** W8: the sender likes a reply; the replier gets a carrot; all liked on a closed letter → resend. */
    private static Object like(Req r) {
        State st = r.server.state;
        Letter re = replyOf(r), o = st.letters.get(re.original);
        if (!r.user.id.equals(o.owner)) {
            throw new Fail(400, "letterfalse");
        }
        if (!"COMPLETE".equals(re.status)) {
            re.status = "COMPLETE";
            User by = st.users.get(re.owner);
            if (by != null) {
                State.addCarrots(by, 1);
            }
        }
        boolean all = true;
        for (Letter x : replies(st, o, null)) {
            all &= "COMPLETE".equals(x.status);
        }
        return all && "CLOSE".equals(o.status) ? State.map("resend", State.map("question",
                "모든 답장을 확인했어요. 같은 고민을 다른 사람들에게 다시 물어볼까요?", "okButton", "다시 보내기",
                "noButton", "괜찮아요")) : State.map();
    }

    /** W9/W10: one rating per reply and viewer, kept in the viewer's likes. */
    private static Object rate(Req r, boolean up) {
        State st = r.server.state;
        Letter re = replyOf(r), o = st.letters.get(re.original), mine = null;
        for (Letter l : st.letters.values()) {
            if (!l.reply && r.user.id.equals(l.owner) && (l == o || o.id.equals(l.original))) {
                mine = l;
            }
        }
        if (mine == null || mine.likes.contains(re.id) || "CLOSE".equals(mine.status)
                || "DEMOLITION".equals(mine.status)) {
            throw new Fail(400, "letterfalse");
        }
        mine.likes.add(re.id);
        if (up) {
            re.likeCount++;
        } else {
            re.dislikeCount++;
        }
        return "ok";
    }

    /** W14: the attached report of the original, with the owner's public user fields. */
    private static Object report(Req r) {
        State st = r.server.state;
        Letter o = orig(st, copy(r));
        State.Report rep = o.emotionReportId == null ? null : st.reports.get(o.emotionReportId);
        if (rep == null) {
            throw new Fail(400, "emotionreportfalse");
        }
        JsonObject owner = BackendServer.GSON.toJsonTree(st.users.get(rep.userId)).getAsJsonObject();
        owner.remove("password");
        owner.remove("email");
        owner.remove("inviteId");
        return Reports.emotionDoc(rep, owner, st.yours.get(rep.yourId), o.hideMessage && !o.owner.equals(r.user.id));
    }

    /** W15: removes a received or TEXTAT letter, or a sent one that was withdrawn. */
    private static Object delete(Req r) {
        Letter c = copy(r);
        if ("SEND".equals(c.type) && !"DEMOLITION".equals(c.status)) {
            throw new Fail(400, "letterfalse");
        }
        r.server.state.letters.remove(c.id);
        return "ok";
    }

    /** W16: the sender withdraws a letter for a carrot; every copy becomes DEMOLITION. */
    private static Object demolish(Req r) {
        State st = r.server.state;
        Letter o = copy(r);
        if (!"SEND".equals(o.type) || "DEMOLITION".equals(o.status)) {
            throw new Fail(400, "letterfalse");
        }
        State.pay(r.user, 1);
        o.status = "DEMOLITION";
        for (Letter c : copies(st, o)) {
            c.status = "DEMOLITION";
            c.modified = true;
        }
        return "ok";
    }
}
