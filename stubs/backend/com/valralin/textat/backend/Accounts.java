// Stand-in for the app's backend (used by the tests and by the README's start): accounts, login and
// session, e-mail verification and password reset mails, attendance, and the /api/util calls.
package com.valralin.textat.backend;

import com.valralin.textat.backend.BackendServer.Fail;
import com.valralin.textat.backend.BackendServer.Raw;
import com.valralin.textat.backend.BackendServer.Req;
import com.valralin.textat.backend.State.User;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;

final class Accounts {
    private static final String PASSWORD = "^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[!@#$%^&*])(?=\\S+$).{8,24}$";

    private Accounts() {
    }

    static void register(BackendServer s) {
        s.on("POST", "/login", false, Accounts::login);
        s.on("POST", "/activate", false, Accounts::activate);
        s.on("POST", "/api/account", false, Accounts::signUp);
        s.on("POST", "/api/verification", false, Accounts::requestMail);
        s.on("GET", "/api/verification", false, r -> {
            String[] v = r.server.state.verifications.get(r.p("key", "-"));
            if (v == null) {
                return "false";
            }
            v[1] = "true";
            return "true";
        });
        s.on("POST", "/api/util/check_signup", false, r -> {
            checkNew(r.server.state, r.p("email"), r.p("nickname"), r.p("inviteId"), null);
            return "ok";
        });
        s.on("POST", "/api/util/check_email", false, r -> {
            checkNew(r.server.state, r.p("email"), null, null, null);
            return "ok";
        });
        s.on("POST", "/api/util/search_pw", false, Accounts::resetPassword);
        s.on("GET", "/api/util/version", false, r -> State.map("version", r.server.latestVersion,
                "updateUrl", "market://details?id=com.valralin.textat"));
        s.on("POST", "/api/util/check_avatar", true, Accounts::avatarEvent);
        s.on("POST", "/api/util/review", true, r -> {
            r.user.review = r.p("review", "false");
            return "ok";
        });
        s.on("GET", "/event/valentine", false, r -> Raw.html("<!DOCTYPE HTML><html><head><meta charset=\"utf-8\">"
                + "</head><body><h3>발렌타인 아바타 이벤트</h3><p>애인 관계의 상대를 분석하면 이벤트 아바타 4종이 열려요.</p>"
                + "</body></html>"));
        s.on("GET", "/policy/underage/delete_info", true, r -> {
            LocalDate from = r.user.underAgeDate == null ? LocalDate.now() : State.date(r.user.underAgeDate);
            return from.plusDays(30).format(State.D8);
        });
        s.on("POST", "/api/me/reagree", true, r -> {
            r.user.birthdate = r.p("birthdate", r.user.birthdate);
            r.user.privacyPolicyAgreeTime = State.now14();
            return "ok";
        });
        s.on("POST", "/api/me/age_gate", true, r -> {
            r.user.serviceAvailableAge = Boolean.valueOf(r.p("pass", "false"));
            r.user.underAgeDate = r.user.serviceAvailableAge ? null : State.today();
            return "ok";
        });
        s.on("POST", "/api/me/push_token", true, r -> {
            r.user.pushToken = r.p("token");
            return "ok";
        });
        s.on("GET", "/api/{u}", true, r -> r.user);
        s.on("POST", "/api/{u}/update", true, Accounts::update);
        s.on("GET", "/api/{u}/home", true, Accounts::home);
        s.on("POST", "/api/{u}/delete", true, r -> {
            r.user.seceded = true;
            r.user.secedeReason = r.p("reason", "");
            r.server.state.sessions.values().removeIf(id -> id.equals(r.user.id));
            return "ok";
        });
        s.on("POST", "/api/{u}/push", true, r -> {
            r.user.push = Boolean.valueOf(r.p("push", "true"));
            return "ok";
        });
    }

    /** Login by typed password or by the encpassword token; opens the session (Set-Cookie). */
    private static Object login(Req r) {
        User u = r.server.state.byEmail(r.p("email"));
        boolean ok = u != null && (r.p("password") != null ? State.sha256(r.p("password")).equals(u.secret)
                : r.p("encpassword") != null && r.p("encpassword").equals(u.password));
        if (!ok) {
            throw new Fail(406, "loginfalse");
        }
        if (u.dormant) {
            throw new Fail(406, "dormant");
        }
        u.lastLoginTime = State.now14();
        BackendServer.login(r, u);
        Map<String, Object> doc = State.map("user", u);
        attend(u, doc);
        doc.put("newLetterCount", Letters.newCount(r.server.state, u));
        doc.put("newLoveBook", Extras.newLoveBook(u));
        doc.put("event", u.event);
        return doc;
    }

    /** The first login (or home) of a day gives a carrot piece; the fifth piece becomes a carrot. */
    static void attend(User u, Map<String, Object> into) {
        if (State.today().equals(u.attendance)) {
            return;
        }
        u.attendance = State.today();
        int carrots = u.carrotCount;
        State.addPieces(u, 1);
        boolean carrot = u.carrotCount > carrots;
        into.put("newCarrotByAttendance", carrot);
        into.put("newCarrotPieceByAttendance", !carrot);
        if (carrot) {
            into.put("newCarrotDescriptionByAttendance", "<출석 보상> 출석 조각 5개가 모여 당근 1개가 되었어요!");
        }
    }

    private static Object activate(Req r) {
        User u = r.server.state.byEmail(r.p("email"));
        if (u == null || !u.dormant || !State.sha256(r.p("password", "")).equals(u.secret)) {
            throw new Fail(400, "activatefalse");
        }
        u.dormant = false;
        return "ok";
    }

    /** The checks that sign-up, check_signup and check_email share (codes of SignUpActivity). */
    private static void checkNew(State st, String email, String nickname, String inviteId, String birthdate) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(400, "emailfalse");
        }
        if (st.byEmail(email) != null) {
            throw new Fail(400, "emaildup");
        }
        if (nickname != null) {
            checkNick(st, nickname);
        }
        if (inviteId != null && !inviteId.isEmpty() && inviter(st, inviteId) == null) {
            throw new Fail(400, "inviteidfalse");
        }
        if (birthdate != null) {
            LocalDate b = birthdate.matches("\\d{8}") ? State.date(birthdate) : null;
            if (b == null || b.isAfter(LocalDate.now())) {
                throw new Fail(400, "birthdatefalse");
            }
            if (Period.between(b, LocalDate.now()).getYears() < 14) {
                throw new Fail(400, "underage");
            }
        }
    }

    /** A nickname of 1..10 letters, digits or _ that no live user has. */
    private static void checkNick(State st, String nickname) {
        if (!nickname.matches("[\\p{L}\\p{N}_]{1,10}")) {
            throw new Fail(400, "nickfalse");
        }
        for (User u : st.liveUsers()) {
            if (u.nickname.equals(nickname)) {
                throw new Fail(400, "nickdup");
            }
        }
    }

    private static User inviter(State st, String inviteId) {
        for (User u : st.liveUsers()) {
            if (u.inviteId.equalsIgnoreCase(inviteId)) {
                return u;
            }
        }
        return null;
    }

    /** Sign-up: needs a verified key for this e-mail; new users get a 7-day analysis pass. */
    private static Object signUp(Req r) {
        State st = r.server.state;
        String email = r.p("email", "").trim().toLowerCase();
        checkNew(st, email, r.p("nickname", ""), r.p("inviteId"), r.p("birthdate", ""));
        String[] v = st.verifications.get(r.p("key", "-"));
        if (v == null || !"true".equals(v[1]) || !v[0].equalsIgnoreCase(email)) {
            throw new Fail(400, "verifyfalse");
        }
        if (!r.p("password", "").matches(PASSWORD)) {
            throw new Fail(400, "passwordfalse");
        }
        User u = new User();
        u.id = st.id("u");
        u.email = email;
        u.secret = State.sha256(r.p("password"));
        u.password = State.token();
        u.nickname = r.p("nickname");
        u.sex = r.p("sex", "MALE");
        u.job = r.p("job", "STUDENT");
        u.avatar = r.i("avatar", 1);
        u.optIn = r.p("optIn", "N");
        u.addChannel = r.p("addChannel", "ANDROID");
        u.birthdate = r.p("birthdate");
        u.privacyPolicyAgreeTime = State.now14();
        u.serviceAvailableAge = true;
        u.createTime = State.now14();
        u.purchaseType = "PERIOD";
        u.purchaseExpiresDate = LocalDate.now().plusDays(6).format(State.D8);
        do {
            u.inviteId = State.token().substring(0, 6).toUpperCase();
        } while (inviter(st, u.inviteId) != null);
        String invite = r.p("inviteId", "");
        if (!invite.isEmpty()) {
            User by = inviter(st, invite);
            by.inviteCount++;
            State.addCarrots(by, 3);
        }
        st.verifications.remove(r.p("key"));
        st.users.put(u.id, u);
        Letters.welcome(r.server, u);
        return u;
    }

    /** Sends the verification mail: its link textat://verification/<key> opens SignUpActivity. */
    private static Object requestMail(Req r) {
        State st = r.server.state;
        String email = r.p("email", "").trim();
        checkNew(st, email, null, null, null);
        String key = State.sha256(r.p("nonce", "") + ":" + email.toLowerCase() + ":" + State.token());
        st.verifications.put(key, new String[] {email.toLowerCase(), "false"});
        st.mails.add(new State.Mail(email, "[텍스텟] 이메일 인증\n아래 링크를 눌러 인증을 마쳐주세요.\ntextat://verification/"
                + key));
        return key;
    }

    /** Mails a temporary password, which replaces the old one (and its encpassword token). */
    private static Object resetPassword(Req r) {
        State st = r.server.state;
        User u = st.byEmail(r.p("email"));
        if (u == null) {
            throw new Fail(400, "emailfalse");
        }
        String temp = "t" + State.token().substring(0, 8) + "!1";
        u.secret = State.sha256(temp);
        u.password = State.token();
        st.mails.add(new State.Mail(u.email, "[텍스텟] 임시 비밀번호 안내\n임시 비밀번호: " + temp
                + "\n로그인 후 비밀번호를 바꿔주세요."));
        return "ok";
    }

    private static Object update(Req r) {
        User u = r.user;
        String nick = r.p("nickname");
        if (nick != null && !nick.equals(u.nickname)) {
            checkNick(r.server.state, nick);
            u.nickname = nick;
        }
        u.job = r.p("job", u.job);
        u.avatar = r.i("avatar", u.avatar);
        u.optIn = r.p("optIn", u.optIn);
        return "ok";
    }

    private static Object home(Req r) {
        Map<String, Object> item = State.map();
        attend(r.user, item);
        item.putAll(State.item(r.user));
        return State.map("item", item, "newLetterCount", Letters.newCount(r.server.state, r.user),
                "newLoveBook", Extras.newLoveBook(r.user), "event", r.user.event);
    }

    /** Valentine avatars: COMPLETE once a LOVER partner has a report, else the event page. */
    private static Object avatarEvent(Req r) {
        State st = r.server.state;
        for (State.Your y : st.yoursOf(r.user.id)) {
            if ("LOVER".equals(y.emotionHistory.get(0).relation) && y.emotionReportCount > 0) {
                return State.map("valentineAvatar", "COMPLETE");
            }
        }
        return State.map("valentineAvatar", "POSSIBLE", "valentineAvatarUrl", r.server.base + "/event/valentine");
    }
}
