// Stand-in for the app's backend (used by the tests and by the README's start): the partners
// ("your") of a user, their polls and emotion history.
package com.valralin.textat.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.Emotion;
import com.valralin.textat.backend.State.Your;

import java.util.Map;

final class Partners {
    /** Question indices of each emotion in the 12-answer poll (TextAtConst.pollLove/Like/Intimacy). */
    private static final int[][] POLL = {{3, 7, 10, 11}, {1, 4, 6, 9}, {0, 2, 5, 8}};

    private Partners() {
    }

    static void register(BackendServer s) {
        s.on("GET", "/api/{u}/your", true, r -> r.server.state.yoursOf(r.user.id));
        s.on("POST", "/api/{u}/your/check_nickname", true, r -> {
            checkNickname(r, r.p("yourId", ""), r.p("nickname", ""));
            return "ok";
        });
        s.on("POST", "/api/{u}/your", true, Partners::add);
        s.on("POST", "/api/{u}/your/{y}/update", true, r -> {
            Your y = of(r);
            String nick = r.p("nickname", y.nickname);
            checkNickname(r, y.id, nick);
            y.nickname = nick;
            y.avatar = r.i("avatar", y.avatar);
            return "ok";
        });
        s.on("POST", "/api/{u}/your/{y}/delete", true, r -> {
            Your y = of(r);
            State st = r.server.state;
            st.yours.remove(y.id);
            st.reports.values().removeIf(rep -> rep.yourId.equals(y.id));
            return "ok";
        });
        s.on("POST", "/api/{u}/your/{y}/emotion", true, Partners::newPoll);
        s.on("POST", "/api/{u}/your/{y}/no_emotion", true, r -> {
            of(r).lastPollDate = State.today();
            return "ok";
        });
    }

    /** The user's partner named by path variable 1, or 400 "yourfalse". */
    static Your of(Req r) {
        Your y = r.server.state.yours.get(r.v[1]);
        if (y == null || !y.userId.equals(r.user.id)) {
            throw new Fail(400, "yourfalse");
        }
        return y;
    }

    private static void checkNickname(Req r, String yourId, String nickname) {
        if (nickname.trim().isEmpty() || nickname.length() > 10) {
            throw new Fail(400, "nickfalse");
        }
        for (Your o : r.server.state.yoursOf(r.user.id)) {
            if (!o.id.equals(yourId) && o.nickname.equals(nickname)) {
                throw new Fail(400, "nickdup");
            }
        }
    }

    private static Object add(Req r) {
        State st = r.server.state;
        checkNickname(r, "", r.p("nickname", ""));
        Your y = new Your();
        y.id = st.id("y");
        y.userId = r.user.id;
        y.nickname = r.p("nickname");
        y.sex = r.p("sex", "FEMALE");
        y.job = r.p("job", "STUDENT");
        y.avatar = r.i("avatar", 1);
        y.addChannel = r.p("addChannel", "ANDROID");
        y.messageUploadType = r.p("messageUploadType", "KAKAOTALK");
        y.firstDate = r.p("firstDate");
        y.createTime = State.now14();
        y.lastPoll = r.p("poll", "");
        y.emotionHistory.add(fromPoll(r.p("relation", "FRIEND"), y.lastPoll));
        pollDone(y);
        st.yours.put(y.id, y);
        return y.id;
    }

    /** Merges the re-asked answers ({"3":"5",...}) into the last poll and records a new emotion. */
    private static Object newPoll(Req r) {
        Your y = of(r);
        StringBuilder poll = new StringBuilder(y.lastPoll == null ? "" : y.lastPoll);
        while (poll.length() < 12) {
            poll.append('4');
        }
        JsonObject answers = JsonParser.parseString(r.p("newPoll", "{}")).getAsJsonObject();
        for (Map.Entry<String, com.google.gson.JsonElement> e : answers.entrySet()) {
            int i = Integer.parseInt(e.getKey());
            if (i >= 0 && i < poll.length() && !e.getValue().getAsString().isEmpty()) {
                poll.setCharAt(i, e.getValue().getAsString().charAt(0));
            }
        }
        y.lastPoll = poll.toString();
        y.emotionHistory.add(0, fromPoll(y.emotionHistory.get(0).relation, y.lastPoll));
        pollDone(y);
        return "ok";
    }

    private static void pollDone(Your y) {
        y.lastPollDate = State.today();
        int k = y.emotionHistory.size() * 2 % 12;
        y.newPollPosition = k + "_" + (k + 6);
    }

    /** Each emotion is its four answers (1..7) scaled to 0..100; a missing answer counts as 4. */
    static Emotion fromPoll(String relation, String poll) {
        Emotion e = new Emotion();
        e.relation = relation;
        e.poll = poll;
        e.createTime = State.now14();
        double[] v = new double[3];
        for (int k = 0; k < 3; k++) {
            int sum = 0;
            for (int i : POLL[k]) {
                char c = poll != null && i < poll.length() ? poll.charAt(i) : '4';
                sum += c >= '1' && c <= '7' ? c - '0' : 4;
            }
            v[k] = State.round1((sum - 4) / 24.0 * 100);
        }
        e.love = v[0];
        e.like = v[1];
        e.intimacy = v[2];
        return e;
    }
}
